package com.priteria.sdk.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed package information of one app.
 */
public class AppInfoManager {
	private PackageInfo mPackageInfo;

	public AppInfoManager(String packageName, Context context)
			throws PackageManager.NameNotFoundException {
		// Flags 0 fetch only the basic PackageInfo. A package that is not installed makes this
		// constructor throw NameNotFoundException.
		mPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
	}

	/** The installed versionName, null when the package declares none. */
	public String getAppVersion() {
		return mPackageInfo.versionName;
	}
}
