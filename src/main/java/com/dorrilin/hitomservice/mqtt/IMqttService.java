package com.dorrilin.hitomservice.mqtt;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The launcher's MQTT service as MqttHandler calls it. Its binder is an IMqttServiceV2.Stub, which
 * marshals these calls and pubDataToServer.
 */
public interface IMqttService extends IInterface {
	void registerCallback(IMqttCallback callback, String topic) throws RemoteException;

	void unregisterCallback(IMqttCallback callback) throws RemoteException;

	void subscribe(String topic, int qos) throws RemoteException;

	void unSubscribe(String topic) throws RemoteException;

	/**
	 * Returns whether the service accepted the message; across processes the result travels as an
	 * int, nonzero meaning true.
	 */
	boolean publish(String topic, byte[] data, int qos) throws RemoteException;

	int getConnectStatus() throws RemoteException;
}
