/*
 * Carries one callback, messageArrived(topic, message), across Binder. The receiving side extends
 * Stub and gets the call in onTransact. A caller holding a binder from another process gets a
 * Proxy from asInterface, which writes the interface token, topic and message into a Parcel. Both
 * sides must use the same token and the same string order, topic then message.
 */
package com.dorrilin.hitomservice.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the MQTT service calls for each message that arrives on a subscribed topic. Written in
 * the shape the aidl tool generates.
 */
public interface IMqttCallback extends IInterface {
	void messageArrived(String topic, String message) throws RemoteException;

	abstract class Stub extends Binder implements IMqttCallback {
		private static final String DESCRIPTOR = "com.dorrilin.hitomservice.mqtt.IMqttCallback";
		static final int TRANSACTION_messageArrived = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the object itself when it lives in this process.
		 * Otherwise it wraps the binder in a Proxy.
		 */
		public static IMqttCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMqttCallback) {
				return (IMqttCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// INTERFACE_TRANSACTION answers a descriptor query. Any code other than it and
			// messageArrived goes to Binder's default handling.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code == TRANSACTION_messageArrived) {
				// Rejects a parcel whose interface token is not this descriptor before either
				// string is read.
				data.enforceInterface(DESCRIPTOR);
				messageArrived(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMqttCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void messageArrived(String topic, String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(topic);
					data.writeString(message);
					// Flags 0 make a blocking two-way call. readException rethrows an exception
					// the other side wrote in place of writeNoException's header.
					mRemote.transact(TRANSACTION_messageArrived, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
