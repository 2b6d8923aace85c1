/*
 * Exercises CoreData and UserData, which read one user row from a content provider under the
 * userdata authority. They return built-in values in test mode and defaults when no row exists.
 * Each accepts writes only from its permitted package, sends change broadcasts to a registered
 * listener, and builds proxy URLs. row() is the shared row, provider() installs it, and
 * asPackage() reports another calling package so write permission can be tested.
 */
package com.priteria.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UserDataProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {
	private final Application app = RuntimeEnvironment.getApplication();

	public static Map<String, String> row() {
		// A LinkedHashMap keeps the fields in insertion order.
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put(CoreData.STATUS, CoreData.ACTIVATED);
		row.put(CoreData.MD, "md-1");
		row.put(CoreData.NAME, "Officer Li");
		row.put(CoreData.NUMBER, "012345");
		row.put(CoreData.UNIT, "Unit A");
		row.put(CoreData.UNITID, "440100");
		row.put(CoreData.IMEI, "860000000000001");
		row.put(CoreData.IMSI, "460000000000001");
		row.put(CoreData.TFID, "TF-1");
		row.put(CoreData.IPCONNYDJW, "127.0.0.1:8080");
		return row;
	}

	static UserDataProviderStandIn provider(Map<String, String> row) {
		UserDataProviderStandIn provider = Robolectric.setupContentProvider(
				UserDataProviderStandIn.class, "com.priteria.smc.userdata");
		provider.setRow(row);
		return provider;
	}

	/**
	 * Only getPackageName is overridden; everything else, including provider access, goes to base.
	 */
	static Context asPackage(Context base, final String packageName) {
		return new ContextWrapper(base) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}

	@Test
	public void testModeGivesBuiltInDataAndAddresses() {
		// Test mode uses the three addresses in order as access, MQTT and GPS URLs, and returns
		// built-in data such as number 999999.
		CoreData data = new CoreData(app, true,
				new String[] { "127.0.0.1:1", "127.0.0.1:2", "127.0.0.1:3" });
		assertEquals(CoreData.ACTIVATED, data.getStatus());
		assertEquals("999999", data.getNumber());
		assertEquals("127.0.0.1:1", data.getAccessUrl());
		assertEquals("127.0.0.1:2", data.getMqttUrl());
		assertEquals("127.0.0.1:3", data.getGPSUrl());
		// UserData in test mode with a null address array gives an empty access URL.
		assertEquals("", new UserData(app, true, null).getAccessUrl());
	}

	@Test
	public void readsProviderRowOrFallsBackToDefaults() {
		// No provider is registered yet, so both classes fall back to ILLEGAL status, White user
		// type and empty strings.
		CoreData none = new CoreData(app);
		UserData noUser = new UserData(app);
		assertEquals(CoreData.ILLEGAL, none.getStatus());
		assertEquals(CoreData.White, none.getUserType());
		assertEquals("", none.getName());
		// getValue returns null for a missing field, while the named getters return an empty
		// string.
		assertNull(none.getValue(CoreData.NAME));
		assertEquals(UserData.ILLEGAL, noUser.getStatus());
		assertEquals(UserData.White, noUser.getUserType());
		assertEquals("", noUser.getIMEI());

		// The provider is registered only after the first two objects, and the objects built next
		// read its row when constructed.
		provider(row());
		CoreData core = new CoreData(app);
		assertEquals("Officer Li", core.getName());
		assertEquals("012345", core.getNumber());
		assertEquals("860000000000001", core.getIMEI());
		assertEquals("127.0.0.1:8080", core.getAccessUrl());
		UserData user = new UserData(app);
		assertEquals(UserData.ACTIVATED, user.getStatus());
		assertEquals("Unit A", user.getUnit());
		assertEquals("TF-1", user.getTFID());
	}

	@Test
	public void writesBackOnlyFromTheOwningPackage() {
		UserDataProviderStandIn provider = provider(row());
		// CoreData accepts writes only from PoliceDeskPackage and UserData only from
		// SmcPackageName. Neither of these two calls is allowed, so the row is unchanged.
		new CoreData(asPackage(app, "com.other.app")).setCurrentPolice("x", "y");
		new UserData(asPackage(app, DataConstant.PoliceDeskPackage)).setDeviceType(UserData.Black);
		assertEquals(row(), provider.row());

		new CoreData(asPackage(app, DataConstant.PoliceDeskPackage)).setCurrentPolice("acc", "pwd");
		assertEquals("acc", provider.row().get(CoreData.ACCOUNT));
		assertEquals("pwd", provider.row().get(CoreData.PASSWORD));
		// Writing the account and password keeps the other fields of the row.
		assertEquals("Officer Li", provider.row().get(CoreData.NAME));

		new UserData(asPackage(app, DataConstant.SmcPackageName)).setDeviceType(UserData.Black);
		assertEquals(UserData.Black, new UserData(app).getUserType());
		// The UserData write leaves CoreData's account in place.
		assertEquals("acc", provider.row().get(CoreData.ACCOUNT));
	}

	@Test
	public void changeBroadcastsReachRegisteredListener() {
		provider(row());
		final List<String> changes = new ArrayList<String>();
		CoreData core = new CoreData(app);
		// The listener gets CoreDataChange for a CoreData write and UserDataChange for a UserData
		// write, in that order below.
		core.RegisterBroadcaster(new DataChangeInterface() {
			public void CoreDataChange() {
				changes.add("core");
			}

			public void UserDataChange() {
				changes.add("user");
			}
		});
		new CoreData(asPackage(app, DataConstant.PoliceDeskPackage)).setCurrentPolice("a", "b");
		new UserData(asPackage(app, DataConstant.SmcPackageName)).setDeviceType(UserData.Black);
		// The broadcasts are delivered only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("core", "user"), changes);

		// After unregistering, a further write adds nothing.
		core.UnRegisterBroad();
		new CoreData(asPackage(app, DataConstant.PoliceDeskPackage)).setCurrentPolice("c", "d");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, changes.size());
	}

	@Test
	public void parseChecksActivationAndJsonAndMdHold() throws Exception {
		CoreData core = new CoreData(app);
		// A status other than ACTIVATED throws, but NAME is stored before the check, as the next
		// line shows.
		assertThrows(JSONException.class,
				() -> core.parse(new JSONObject("{\"STATUS\":\"BINDED\",\"NAME\":\"n\"}")));
		assertEquals("n", core.getName());
		// A later parse with only STATUS keeps the earlier name, so parse merges fields into the
		// data and does not replace it.
		core.parse(new JSONObject("{\"STATUS\":\"ACTIVATED\"}"));
		JSONObject json = new JSONObject(core.toJsonString());
		assertEquals("n", json.getString(CoreData.NAME));
		assertEquals(CoreData.ACTIVATED, json.getString(CoreData.STATUS));

		UserData user = new UserData(app);
		// UserData without STATUS throws as well.
		assertThrows(JSONException.class, () -> user.parse(new JSONObject("{\"NAME\":\"u\"}")));
		user.parse(new JSONObject("{\"STATUS\":\"ACTIVATED\",\"UNIT\":\"x\"}"));
		assertEquals("x", new JSONObject(user.toJsonString()).getString(UserData.UNIT));

		// toMD gives 32 lowercase hex digits and a different value on each call.
		String md = CoreData.toMD();
		assertTrue(md.matches("[0-9a-f]{32}"));
		assertNotEquals(md, CoreData.toMD());
		assertTrue(UserData.toMD().matches("[0-9a-f]{32}"));
		// Checks MD5Crypto against the known digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Crypto.Md5("abc"));
	}

	@Test
	public void buildsProxyAddresses() {
		provider(row());
		CoreData core = new CoreData(app);
		String b64 = Base64.getEncoder().encodeToString("/path/to".getBytes());
		assertEquals("http://127.0.0.1:8080/connYDJW_v1/v1/proxyV5?AD=AD1&IMEI=860000000000001"
				+ "&CLIENTAD=CAD&USERLOGINID=012345&TFID=TF-1&SIMSN=460000000000001&URLPARAM=" + b64,
				core.buildProxyUrl("AD1", "CAD", "http://host:81/path/to?q=1"));
		// Text that is not a URL is encoded whole.
		assertTrue(core.buildProxyUrl("AD1", "CAD", "no url").endsWith(
				"&URLPARAM=" + Base64.getEncoder().encodeToString("no url".getBytes())));
		// This path encodes to more than 76 Base64 characters, the width at which line-wrapping
		// encoders break lines. The parameter must stay on one line and decode back to the path.
		String longPath = "/portal/modules/vehicle/inspection/records/search-by-plate.do";
		String param = core.buildProxyUrl("AD1", "CAD", "http://host:81" + longPath + "?p=1").split("&URLPARAM=")[1];
		assertFalse(param.contains("\n"));
		assertEquals(longPath, new String(Base64.getDecoder().decode(param)));

		// The web proxy URL encodes the whole address, query included, and puts it last after the
		// app code and charset.
		String longUrl = "http://intranet.example/app/index.html?page=1&size=100&order=desc&filter=open";
		String web = core.buildWebProxyUrl(longUrl, "GBK", "W1", "1");
		assertEquals("http://127.0.0.1:8080/connYDJW_v1/v1/proxyV5?iswebapp=1&webappcode=W1"
				+ "&webappchar=GBK&webappurl=" + Base64.getEncoder().encodeToString(longUrl.getBytes()), web);
		assertFalse(web.contains("\n"));
	}
}
