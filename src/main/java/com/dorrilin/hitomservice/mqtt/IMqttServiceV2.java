/*
 * Marshals the MQTT service's seven calls over Binder. A caller gets an IMqttServiceV2 from
 * Stub.asInterface; across processes that is a Proxy, whose methods write an interface token and
 * the arguments into a Parcel and send them under a transaction code. The Proxy then reads back an
 * exception header and, for publish, getConnectStatus and pubDataToServer, one int. The service
 * side extends Stub, whose onTransact checks the token, reads the arguments in the same order and
 * calls the matching method. Changing the argument order or the code constants on one side only
 * breaks the other.
 */
package com.dorrilin.hitomservice.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Second version of the launcher's MQTT service: the six IMqttService calls plus pubDataToServer.
 * Written in the shape the aidl tool generates; Stub.asInterface gives the local object in the same
 * process and a Proxy that marshals every call across processes.
 */
public interface IMqttServiceV2 extends IMqttService {
	boolean pubDataToServer(String data, String ad, String urlParam, int qos) throws RemoteException;

	abstract class Stub extends Binder implements IMqttServiceV2 {
		private static final String DESCRIPTOR = "com.dorrilin.hitomservice.mqtt.IMqttServiceV2";
		/**
		 * Codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 6 with no gaps.
		 * onTransact's range check relies on this, with pubDataToServer as the highest.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_unSubscribe = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getConnectStatus = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_pubDataToServer = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the local object when the binder lives in this
		 * process. Otherwise it returns a Proxy that marshals every call.
		 */
		public static IMqttServiceV2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMqttServiceV2) {
				return (IMqttServiceV2) iin;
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
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the seven call codes go to Binder's default handling before any token
			// check. For example, FIRST_CALL_TRANSACTION + 7 is never read here.
			if (code < TRANSACTION_registerCallback || code > TRANSACTION_pubDataToServer) {
				return super.onTransact(code, data, reply, flags);
			}
			// Every accepted code must carry this interface's token first, so a mismatch throws
			// before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_registerCallback:
				// The callback arrives as a binder and is wrapped by
				// IMqttCallback.Stub.asInterface. A callback in this process comes back as its own
				// object, a remote one as a proxy, and a null binder as null.
				registerCallback(IMqttCallback.Stub.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_unregisterCallback:
				unregisterCallback(IMqttCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_subscribe:
				subscribe(data.readString(), data.readInt());
				reply.writeNoException();
				break;
			case TRANSACTION_unSubscribe:
				unSubscribe(data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_publish: {
				// createByteArray pairs with the Proxy's writeByteArray, which carries the length,
				// so a null payload arrives as null.
				boolean result = publish(data.readString(), data.createByteArray(), data.readInt());
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false. The Proxy treats any
				// non-zero value as true.
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_getConnectStatus: {
				int result = getConnectStatus();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			// Only TRANSACTION_pubDataToServer reaches default, because the range check above
			// leaves no other code.
			default: {
				boolean result = pubDataToServer(data.readString(), data.readString(),
						data.readString(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			}
			return true;
		}

		private static class Proxy implements IMqttServiceV2 {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends the call; the reply is read past its exception header and returned. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// Takes ownership of data. On success the caller owns the returned reply and must
				// recycle it; on failure the reply is recycled here before the exception
				// propagates.
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RuntimeException | RemoteException e) {
					reply.recycle();
					throw e;
				} finally {
					// The request parcel is released whatever happens, so callers must not touch
					// data after call.
					data.recycle();
				}
				return reply;
			}

			/**
			 * Every request begins with the token that onTransact's enforceInterface checks.
			 */
			private static Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Reads the single int result and releases the reply. The three calls that return a
			 * value use it.
			 */
			private static int readInt(Parcel reply) {
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public void registerCallback(IMqttCallback callback, String topic)
					throws RemoteException {
				Parcel data = request();
				// A null callback is sent as a null binder, which the service side turns back into
				// null.
				data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				data.writeString(topic);
				// Void calls still go through call so that a remote exception is rethrown; the
				// empty reply is then recycled.
				call(TRANSACTION_registerCallback, data).recycle();
			}

			@Override
			public void unregisterCallback(IMqttCallback callback) throws RemoteException {
				Parcel data = request();
				data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				call(TRANSACTION_unregisterCallback, data).recycle();
			}

			@Override
			public void subscribe(String topic, int qos) throws RemoteException {
				Parcel data = request();
				data.writeString(topic);
				data.writeInt(qos);
				call(TRANSACTION_subscribe, data).recycle();
			}

			@Override
			public void unSubscribe(String topic) throws RemoteException {
				Parcel data = request();
				data.writeString(topic);
				call(TRANSACTION_unSubscribe, data).recycle();
			}

			@Override
			public boolean publish(String topic, byte[] payload, int qos) throws RemoteException {
				Parcel data = request();
				data.writeString(topic);
				data.writeByteArray(payload);
				data.writeInt(qos);
				// Any non-zero reply counts as true.
				return readInt(call(TRANSACTION_publish, data)) != 0;
			}

			@Override
			public int getConnectStatus() throws RemoteException {
				// This request carries only the interface token.
				return readInt(call(TRANSACTION_getConnectStatus, request()));
			}

			@Override
			public boolean pubDataToServer(String payload, String ad, String urlParam, int qos)
					throws RemoteException {
				Parcel data = request();
				data.writeString(payload);
				data.writeString(ad);
				data.writeString(urlParam);
				data.writeInt(qos);
				return readInt(call(TRANSACTION_pubDataToServer, data)) != 0;
			}
		}
	}
}
