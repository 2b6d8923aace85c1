/*
 * Runs the same checks against both ServiceUtil classes: whether a named service is running,
 * whether a package is installed, comparison of dotted version strings, and comparison of an
 * installed package's versionName against a given version. Packages are put into the shadow
 * PackageManager and running services onto the shadow ActivityManager, so each assertion depends
 * only on what the test itself set up. The version checks fix the rules that both classes follow:
 * compare part by part as numbers, require the same number of parts, and treat a missing package
 * as older.
 */
package com.priteria.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.priteria.sdk2.common.DorrilinServiceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers a package whose versionName may be null, as it is for com.example.b below.
	 */
	private void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void servicesAndPackagesAreFound() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.dorrilin.hitomservice", "com.dorrilin.hitomservice.MainService");
		// The running list holds this one entry only, so any other class name reads as not
		// running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		install("com.dorrilin.hitomservice", "1.0.0");

		assertTrue(PriteriaPgisServiceUtil.isServiceRunning(app, "com.dorrilin.hitomservice.MainService"));
		assertFalse(DorrilinServiceUtil.isServiceRunning(app, "com.other.Service"));
		assertTrue(DorrilinServiceUtil.isPackageExist(app, "com.dorrilin.hitomservice"));
		assertFalse(PriteriaPgisServiceUtil.isPackageExist(app, "com.missing"));
	}

	@Test
	public void versionsCompareByNumber() {
		// Parts compare as numbers: 10 beats 9 in the second part, so "1.10.0" is newer than
		// "1.9.3". Equal strings give false, so the method means strictly newer.
		assertTrue(PriteriaPgisServiceUtil.compareVersion("1.10.0", "1.9.3"));
		assertFalse(PriteriaPgisServiceUtil.compareVersion("1.2.3", "1.2.3"));
		assertFalse(DorrilinServiceUtil.compareVersion("1.2.3", "1.3.0"));
		assertTrue(DorrilinServiceUtil.compareVersion("2.0.0", "1.9.9"));
		// Versions with different numbers of parts throw RuntimeException, and a non-numeric part
		// such as "beta" throws NumberFormatException.
		assertThrows(RuntimeException.class, () -> PriteriaPgisServiceUtil.compareVersion("1.0", "1.0.0"));
		assertThrows(RuntimeException.class, () -> DorrilinServiceUtil.compareVersion("1.0.0", "1.0.0.1"));
		assertThrows(NumberFormatException.class, () -> PriteriaPgisServiceUtil.compareVersion("1.0.beta", "1.0.0"));
	}

	@Test
	public void installedPackagesAgainstVersions() {
		install("com.example.a", "1.10.0");
		install("com.example.b", null);
		// A package that isn't installed counts as older than any required version.
		assertTrue(PriteriaPgisServiceUtil.isPackageOlder(app, "com.missing", "1.0.0"));
		assertFalse(PriteriaPgisServiceUtil.isPackageOlder(app, "com.example.a", "1.9.0"));
		assertTrue(DorrilinServiceUtil.isPackageOlder(app, "com.example.a", "1.10.1"));
		assertTrue(DorrilinServiceUtil.isPackageOlder(app, "com.missing", "1.0.0"));
		// text order: "1.10.0" sorts before "1.9.0"
		assertTrue(PriteriaPgisServiceUtil.NewIsPackageOlder(app, "com.example.a", "1.9.0"));
		// An equal string is not older, so NewIsPackageOlder is true only when the installed text
		// sorts strictly before the given one, or when the package is missing.
		assertFalse(PriteriaPgisServiceUtil.NewIsPackageOlder(app, "com.example.a", "1.10.0"));
		assertTrue(PriteriaPgisServiceUtil.NewIsPackageOlder(app, "com.missing", "1.0.0"));

		// False only for an exact match; any other version or a missing package is different. An
		// installed package with a null versionName also reads as not different.
		assertFalse(PriteriaPgisServiceUtil.PackageVersionIsDifferent(app, "com.example.a", "1.10.0"));
		assertTrue(PriteriaPgisServiceUtil.PackageVersionIsDifferent(app, "com.example.a", "1.10.1"));
		assertTrue(PriteriaPgisServiceUtil.PackageVersionIsDifferent(app, "com.missing", "1.0.0"));
		assertFalse(PriteriaPgisServiceUtil.PackageVersionIsDifferent(app, "com.example.b", "1.0.0"));
	}

	@Test
	public void servicePackagesAgainstShippedVersions() {
		// With neither service package installed, both classes report older. After one package is
		// installed at 1.0.0 and the other at 0.9.9, only the first class stops reporting older.
		assertTrue(PriteriaPgisServiceUtil.isServicePackageOlder(app));
		assertTrue(DorrilinServiceUtil.isServicePackageOlder(app));
		install("com.priteria.hitownpgisservice", "1.0.0");
		install("com.dorrilin.hitomservice", "0.9.9");
		assertFalse(PriteriaPgisServiceUtil.isServicePackageOlder(app));
		assertTrue(DorrilinServiceUtil.isServicePackageOlder(app));
	}
}
