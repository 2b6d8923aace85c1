package com.priteria.sdk.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void testModeGivesBuiltInDataAndAddresses() {
		CoreData data = new CoreData(context, true,
				new String[] { "127.0.0.1:1", "127.0.0.1:2", "127.0.0.1:3" });
		assertEquals(CoreData.ACTIVATED, data.getStatus());
		assertEquals("999999", data.getNumber());
		assertEquals("127.0.0.1:1", data.getAccessUrl());
		assertEquals("127.0.0.1:2", data.getMqttUrl());
		assertEquals("127.0.0.1:3", data.getGPSUrl());
	}
}
