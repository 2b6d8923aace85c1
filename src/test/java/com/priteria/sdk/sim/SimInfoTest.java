/*
 * Checks that SimInfo reads the ICCID, phone number, IMEI and IMSI of a chosen SIM slot through
 * the "phone_msim" system service, and that it throws for a null context and for slot indexes
 * outside 0 and 1.
 */
package com.priteria.sdk.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.MSimTelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimInfoTest {

	@Test
	public void readsEachSlotAndRejectsBadInput() throws Exception {
		final MSimTelephonyManager msim = new MSimTelephonyManager();
		msim.setSlot(0, "8986000000000000001", "13800000001", "860000000000001", "460000000000001");
		msim.setSlot(1, "8986000000000000002", "13800000002", "860000000000002", "460000000000002");
		// Only the "phone_msim" lookup is redirected to the prepared two-slot manager; every other
		// service name still goes to the Robolectric application.
		Context handset = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return "phone_msim".equals(name) ? msim : super.getSystemService(name);
			}
		};
		assertEquals("8986000000000000001", SimInfo.getSimICCID(handset, 0));
		assertEquals("13800000002", SimInfo.getSimPhoneNumber(handset, 1));
		assertEquals("860000000000002", SimInfo.getSimIMEI(handset, 1));
		assertEquals("460000000000001", SimInfo.getSimIMSI(handset, 0));

		assertEquals("context 不能为空。",
				assertThrows(Exception.class, () -> SimInfo.getSimIMEI(null, 0)).getMessage());
		// Slot 2 is past the two valid slots 0 and 1, so it throws; -1 must throw too, though its
		// message isn't checked.
		assertEquals("index 必须为小于2的正整数。",
				assertThrows(Exception.class, () -> SimInfo.getSimICCID(handset, 2)).getMessage());
		assertThrows(Exception.class, () -> SimInfo.getSimIMSI(handset, -1));
	}
}
