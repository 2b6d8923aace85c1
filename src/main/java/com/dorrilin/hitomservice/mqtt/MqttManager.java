/*
 * Keeps a static list of MqttHandlers created with a second topic. removeHandler drops a handler
 * from the list and calls its unBind.
 */
package com.dorrilin.hitomservice.mqtt;

import android.content.Context;

import java.util.ArrayList;

public class MqttManager {
	private static final ArrayList<MqttHandler> mHandlerList = new ArrayList<MqttHandler>();
	public static MqttHandler requestHandler(Context in_context,String in_topic) {
		MqttHandler _handler = new MqttHandler(in_context, in_topic);
		mHandlerList.add(_handler);
		return _handler;
	}
	public static void removeHandler(MqttHandler in_handler) {
		mHandlerList.remove(in_handler);
		in_handler.unBind();
	}
}
