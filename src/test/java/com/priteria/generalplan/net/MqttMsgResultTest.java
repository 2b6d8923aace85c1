/*
 * Checks how MqttMsgResult parses command messages. The TYPE field chooses the command, its
 * message code and whether feedback is needed, and typed getters read the other JSON fields.
 * Parsing without TYPE and reading an absent field both throw JSONException. A result also has to
 * survive a Parcel round trip.
 */
package com.priteria.generalplan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttMsgResultTest {

	@Test
	public void parsesCommandAndItsFields() throws Exception {
		MqttMsgResult result = MqttMsgResult.parseMqttMsg(
				"{\"TYPE\":\"ACCESS_FIREWALL\",\"STATUS\":\"1\",\"ACCESSIP\":[\"10.0.0.1\",\"10.0.0.2\"],"
						+ "\"URL\":\"http://x\",\"PACKAGE\":\"a.b\",\"PWD\":\"p\"}");
		assertEquals(MqttMsgResult.TYPE_ACCESS_FIREWALL, result.getType());
		assertEquals(MqttMsgResult.MSG_ACCESS_FIREWALL, MqttMsgResult.getMessageWhat(result.getType()));
		// ACCESS_FIREWALL needs no feedback, while the GPS command below does.
		assertFalse(result.needFeedBack());
		// The STATUS value "1" reads back as STRING_IPWALL_OPEN.
		assertEquals(MqttMsgResult.STRING_IPWALL_OPEN, result.getStatus());
		assertEquals(List.of("10.0.0.1", "10.0.0.2"), result.getAccessIP());
		assertEquals("http://x", result.getURL());
		assertEquals("a.b", result.getPackage());
		assertEquals("p", result.getPassword());

		assertTrue(MqttMsgResult.parseMqttMsg("{\"TYPE\":\"GPS\"}").needFeedBack());
		// The code for TYPE_ORP_PHONE is fixed at this exact value.
		assertEquals(0x00010011, MqttMsgResult.getMessageWhat(MqttMsgResult.TYPE_ORP_PHONE));
		// An unknown type maps to 0.
		assertEquals(0, MqttMsgResult.getMessageWhat("UNKNOWN"));
	}

	@Test
	public void rejectsMessageWithoutTypeAndMissingField() throws Exception {
		assertThrows(JSONException.class, () -> MqttMsgResult.parseMqttMsg("{\"STATUS\":\"1\"}"));
		MqttMsgResult result = MqttMsgResult.parseMqttMsg("{\"TYPE\":\"WIFI\"}");
		// Fields are read when a getter runs, not at parse time. A message with only TYPE parses,
		// and getStatus then throws.
		assertThrows(JSONException.class, result::getStatus);
	}

	@Test
	public void parcelRoundTrip() throws Exception {
		MqttMsgResult result = MqttMsgResult.parseMqttMsg("{\"TYPE\":\"LOCK_SCREEN\",\"STATUS\":\"0\"}");
		Parcel parcel = Parcel.obtain();
		result.writeToParcel(parcel, 0);
		// The parcel is rewound before reading, since writing leaves the position at its end.
		parcel.setDataPosition(0);
		MqttMsgResult copy = MqttMsgResult.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(MqttMsgResult.TYPE_LOCK_SCREEN, copy.getType());
		assertEquals("0", copy.getStatus());
	}
}
