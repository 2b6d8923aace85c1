/*
 * Verifies that AppUseLogUtil.sendLog starts a service with the common-log action, aimed at one
 * fixed package, and passes the data code and a JSON record as string extras. The record joins the
 * log text with the IMEI, unit name and unit id from the user-data content provider row, and adds
 * the calling app's package name and the AD code given to sendLog. A second call checks how the
 * text is formed when no source is given.
 */
package com.priteria.sdk2.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.manager.ManagerConstant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UserDataProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppUseLogUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sendLogStartsCommonLogServiceWithRecord() throws Exception {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put(CoreData.IMEI, "860000000000001");
		row.put(CoreData.UNIT, "Unit A");
		row.put(CoreData.UNITID, "440100");
		// The record's machine id, unit and unit id come from this row, so the provider must be
		// registered before sendLog reads it.
		Robolectric.setupContentProvider(UserDataProviderStandIn.class, "com.priteria.smc.userdata")
				.setRow(row);

		AppUseLogUtil.sendLog(app, "AD9", "from", "opened page");
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ManagerConstant.COMMONLOGACTION, intent.getAction());
		assertEquals("org.dorrilin.policelauncher6", intent.getPackage());
		assertEquals(ManagerConstant.DT_CODE_APPUSEINFO, intent.getStringExtra(AppUseLogUtil.DT_CODE));
		JSONObject record = new JSONObject(intent.getStringExtra(AppUseLogUtil.LOGOBJECT));
		// A non-null source is wrapped in double braces in front of the text; the null case below
		// leaves the text as it is.
		assertEquals("{{from}}opened page", record.getString(AppUseLogUtil.USELOG));
		assertEquals("860000000000001", record.getString(AppUseLogUtil.MACHINE_ID));
		assertEquals("Unit A", record.getString(AppUseLogUtil.UNITNAME));
		assertEquals("440100", record.getString(AppUseLogUtil.UNITID));
		assertEquals(app.getPackageName(), record.getString(AppUseLogUtil.APPPACKAGE));
		assertEquals("AD9", record.getString(AppUseLogUtil.APPAD));

		AppUseLogUtil.sendLog(app, "AD9", null, "plain");
		// getNextStartedService takes the next queued intent, so this is the Intent from the
		// second sendLog.
		record = new JSONObject(shadowOf(app).getNextStartedService().getStringExtra(AppUseLogUtil.LOGOBJECT));
		assertEquals("plain", record.getString(AppUseLogUtil.USELOG));
	}
}
