/*
 * Checks AppSafeCheck's refusals under Robolectric: each one throws an exception carrying advice
 * and shows the same message in an AlertDialog. CheckDesk is tested by adding entry intent filters
 * to the package. Extends4PriteriaBase is tested with activities and an application with and
 * without the base classes. Extends4PriteriaApp is tested with and without PriteriaApplication.
 * The last test also raises a crash through the handler PriteriaApplication installs and reads the
 * record from the started service intent.
 */
package com.priteria.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.priteria.sdk2.common.AppUseLogUtil;
import com.priteria.sdk2.manager.PriteriaActivity;
import com.priteria.sdk2.manager.PriteriaApplication;
import com.priteria.sdk2.manager.PriteriaFragmentActivity;
import com.priteria.sdk2.manager.PriteriaTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSafeCheckTest {

	private static Activity activity(Class<? extends Activity> type) {
		// Builds and creates an activity, so the checks see its real package and package manager.
		return Robolectric.buildActivity(type).create().get();
	}

	/** The check throws and shows the same advice in a dialog. */
	private static void assertRefused(String advice, ThrowingRunnable check) {
		// Any exception type passes; only its message and the latest dialog are compared.
		Exception e = assertThrows(Exception.class, check::run);
		assertTrue(e.getMessage(), e.getMessage().contains(advice));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog text must contain the whole exception message.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(e.getMessage()));
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static void addFilter(Activity activity, String action, String category) {
		// Each action gets its own component named after it, so both filters can exist in the
		// package together.
		ComponentName component = new ComponentName(activity.getPackageName(), "Entry" + action);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	@Test
	public void checkDeskRefusesLauncherAndOtherDeskEntries() throws Exception {
		Activity activity = activity(PriteriaActivity.class);
		// With no extra filters the check passes.
		AppSafeCheck.CheckDesk(activity);

		// A default-category filter for the package's own ".hnisi_entra" action is refused with
		// the first advice.
		addFilter(activity, activity.getPackageName() + ".hnisi_entra", Intent.CATEGORY_DEFAULT);
		assertRefused("不允许应用出现在非安全桌面上", () -> AppSafeCheck.CheckDesk(activity));

		// Once a MAIN/LAUNCHER entry is also present, the advice changes, so the launcher check
		// wins when both filters exist.
		addFilter(activity, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		assertRefused("不允许应用出现在普通桌面上", () -> AppSafeCheck.CheckDesk(activity));
	}

	@Test
	public void baseClassesAreRequired() throws Exception {
		AppSafeCheck.Extends4PriteriaBase(activity(PriteriaActivity.class));
		AppSafeCheck.Extends4PriteriaBase(activity(PriteriaFragmentActivity.class));
		AppSafeCheck.Extends4PriteriaBase(activity(PriteriaTabActivity.class));
		// The default Robolectric application passes the check.
		AppSafeCheck.Extends4PriteriaBase(RuntimeEnvironment.getApplication());

		// Each plain platform base class is refused with advice naming a base class to extend.
		assertRefused("请继承HitownActivity类", () -> AppSafeCheck.Extends4PriteriaBase(activity(Activity.class)));
		assertRefused("请继承HitownFragmentActivity类",
				() -> AppSafeCheck.Extends4PriteriaBase(activity(FragmentActivity.class)));
		assertRefused("请继承HitownTabActivity类",
				() -> AppSafeCheck.Extends4PriteriaBase(activity(TabActivity.class)));
		// Without the Config used below, the running application is not a PriteriaApplication, so
		// the check refuses.
		assertRefused("请使用HitownApplication类",
				() -> AppSafeCheck.Extends4PriteriaApp(activity(PriteriaActivity.class)));
	}

	@Test
	@Config(application = PriteriaApplication.class)
	public void priteriaApplicationPassesAndRecordsCrashes() throws Exception {
		// The Config annotation makes Robolectric create PriteriaApplication as the application.
		PriteriaApplication app = (PriteriaApplication) RuntimeEnvironment.getApplication();
		AppSafeCheck.Extends4PriteriaApp(activity(PriteriaActivity.class));

		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		try {
			// The recording handler is installed first, so onCreate captures it as the one to pass
			// crashes on to.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
			// Calling onCreate again installs the crash handler on top of the recording one.
			app.onCreate();
			RuntimeException crash = new RuntimeException("boom");
			// Calling the handler directly sends the record synchronously without ending the test
			// thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
		} finally {
			// The original handler is restored even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ManagerConstant.COMMONLOGACTION, intent.getAction());
		assertEquals("org.dorrilin.policelauncher6", intent.getPackage());
		assertEquals(ManagerConstant.DT_CODE_APPERROR, intent.getStringExtra(ManagerConstant.DT_CODE));
		// The extra is read under AppUseLogUtil.LOGOBJECT, so that key must match
		// ManagerConstant.LOGOBJECT, which is used when sending.
		JSONObject record = new JSONObject(intent.getStringExtra(AppUseLogUtil.LOGOBJECT));
		assertTrue(record.getString(ManagerConstant.ERROR_APPINFO).contains("RuntimeException: boom"));
		assertEquals(app.getPackageName(), record.getString(ManagerConstant.APP_PACKAGE));
		// The time must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(record.getString(ManagerConstant.ERROR_TIME).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(record.has(ManagerConstant.ERROR_SYSINFO));
	}
}
