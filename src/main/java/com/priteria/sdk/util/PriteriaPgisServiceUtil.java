/*
 * Static helpers that ask Android's ActivityManager and PackageManager whether a service class is
 * running, whether a package is installed, and whether an installed package's version is behind a
 * target. The version checks look the package up in the installed list and then compare its
 * versionName with the target. They compare either as three dotted numbers, as case-insensitive
 * text, or by plain inequality through AppInfoManager. isServicePackageOlder reads the target from
 * a bundled asset and runs the numeric check against a fixed package name.
 */
package com.priteria.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priteria.sdk.manager.AppInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings({"unchecked" })
public class PriteriaPgisServiceUtil {

	// Matches only the class name, not the package, against the services the ActivityManager
	// reports; the first match returns true.
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (className.equals(runningService.get(i).service.getClassName()))
				return true;
		}
		return false;
	}

	// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such a package
	// counts as existing here.
	public static boolean isPackageExist(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfo = packageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (PackageInfo pi : packageInfo) {
			if (packageName.equals(pi.packageName))
				return true;
		}
		return false;
	}

	public static boolean compareVersion(String newVersion, String curVersion)
			throws RuntimeException {
		String[] str_newVers = newVersion.split("\\.");
		String[] str_curVers = curVersion.split("\\.");

		if ((str_newVers.length != 3) || (str_curVers.length != 3))
			throw new RuntimeException("vesion format error\uff01");

		// Integer.valueOf throws NumberFormatException on a non-numeric part such as "1.2.b".
		int[] int_newVers = { Integer.valueOf(str_newVers[0]),
				Integer.valueOf(str_newVers[1]), Integer.valueOf(str_newVers[2]) };

		int[] int_curVers = { Integer.valueOf(str_curVers[0]),
				Integer.valueOf(str_curVers[1]), Integer.valueOf(str_curVers[2]) };

		// Parts are checked in order, so "1.2.10" against "1.2.9" reaches the third check and
		// returns true, while equal versions end at false.
		if (int_newVers[0] > int_curVers[0])
			return true;
		if ((int_newVers[0] == int_curVers[0])
				&& (int_newVers[1] > int_curVers[1]))
			return true;
		if ((int_newVers[0] == int_curVers[0])
				&& (int_newVers[1] == int_curVers[1])
				&& (int_newVers[2] > int_curVers[2]))
			return true;

		return false;
	}

	public static boolean isPackageOlder(Context context, String packageName,
			String newVersion) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfo = packageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		// A package absent from the list falls through to true, so not installed is treated the
		// same as older.
		for (PackageInfo pi : packageInfo) {
			if (packageName.equals(pi.packageName)) {
				String curVersion = pi.versionName;
				if (compareVersion(newVersion, curVersion))
					return true;
				return false;
			}
		}
		// not installed
		return true;
	}
	public static boolean NewIsPackageOlder(Context context, String packageName,
			String newVersion) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfo = packageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (PackageInfo pi : packageInfo) {
			if (packageName.equals(pi.packageName)) {
				String curVersion = pi.versionName;
				// Compares the strings character by character, not by number: current "1.2.0"
				// against new "1.3.0" gives a negative result, so true is returned.
				if (curVersion.compareToIgnoreCase(newVersion)<0)
					return true;
				return false;
			}
		}
		// not installed
		return true;
	}
	public static boolean PackageVersionIsDifferent(Context context, String packageName,
			String newVersion) {
		
		AppInfoManager appInfoManager=null;
		String curVersion = null;
		// Both failure paths return true, so a package that cannot be found or whose version
		// cannot be read counts as different.
		try {
			appInfoManager=new AppInfoManager(packageName, context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return true;
		}
		try {
			curVersion = appInfoManager.getAppVersion();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		
		// Exact, case-sensitive string equality, so "1.0" and "1.0.0" differ; a null current
		// version is reported as not different.
		if (curVersion != null && !curVersion.equals(newVersion))
			return true;
		else
			return false;
	}
	public static boolean isServicePackageOlder(Context context)
			throws RuntimeException {
		try {
			InputStream inputStream = context.getAssets().open(
					"PriteriaPgisService.version");
			// One read of at most 128 bytes, decoded with the default charset; trim drops
			// surrounding whitespace such as a final newline.
			byte[] buffer = new byte[128];
			int readLen = inputStream.read(buffer);
			inputStream.close();
			String newVersion = new String(buffer, 0, readLen);
			return isPackageOlder(context, "com.priteria.hitownpgisservice",
					newVersion.trim());
		} catch (IOException e) {
			throw new RuntimeException(
					"PriteriaPgisService.version error in asserts.");
		}

	}
}
