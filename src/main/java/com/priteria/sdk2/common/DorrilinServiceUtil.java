/*
 * Static checks, through ActivityManager and PackageManager, for whether a service class is
 * running, whether a package is installed, and whether the installed version of a package is lower
 * than a target. isServicePackageOlder drives the version check. It reads the target from the
 * DorrilinService.version asset. isPackageOlder then finds the package named by
 * DataConstant.SmcPackageName, and compareVersion compares its versionName numerically.
 */
package com.priteria.sdk2.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priteria.sdk.data.DataConstant;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings({"rawtypes" })
public class DorrilinServiceUtil {

	// Only the class name is compared, so a class of the same name in another package also
	// matches.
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

	// The flag adds packages uninstalled with their data kept, which therefore still count as
	// existing.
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

	// Returns true only when newVersion is strictly greater, comparing the three numeric parts in
	// order. For example, "2.0.0" vs "1.9.9" gives true, and equal versions give false.
	public static boolean compareVersion(String newVersion, String curVersion)
			throws RuntimeException {
		String[] str_newVers = newVersion.split("\\.");
		String[] str_curVers = curVersion.split("\\.");

		// Anything other than exactly three dotted parts throws, and a non-numeric part makes
		// Integer.valueOf throw NumberFormatException.
		if ((str_newVers.length != 3) || (str_curVers.length != 3))
			throw new RuntimeException("vesion format error\uff01");
			

		int[] int_newVers = { Integer.valueOf(str_newVers[0]),
				Integer.valueOf(str_newVers[1]), Integer.valueOf(str_newVers[2]) };

		int[] int_curVers = { Integer.valueOf(str_curVers[0]),
				Integer.valueOf(str_curVers[1]), Integer.valueOf(str_curVers[2]) };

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

		// An absent package falls through to true; an installed one returns compareVersion's
		// answer, so equal versions give false.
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

	public static boolean isServicePackageOlder(Context context)
			throws RuntimeException {
		try {
			InputStream inputStream = context.getAssets().open(
					"DorrilinService.version");
			// One read of at most 128 bytes, decoded with the default charset; trim removes
			// surrounding whitespace such as a final newline.
			byte[] buffer = new byte[128];
			int readLen = inputStream.read(buffer);
			inputStream.close();
			String newVersion = new String(buffer, 0, readLen);
			return isPackageOlder(context, DataConstant.SmcPackageName,
					newVersion.trim());
		} catch (IOException e) {
			// A missing asset or a read failure becomes an unchecked exception for the caller.
			throw new RuntimeException(
					"DorrilinService.version error in asserts.");
		}

	}
}
