/*
 * Drives MqttHandler and MqttManager under Robolectric against an in-process MQTT service object.
 * Each test offers the service binder for the handler's bind intent, asks MqttManager for a
 * handler, and then waits for the connection. The handler starts the bind from its own thread, and
 * the connection is delivered on the main looper; publish and pubDataToServer return false until
 * then. A callback records each arriving message as topic:message. The last test sends every call
 * through the two Proxy classes.
 */
package com.dorrilin.hitomservice.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MqttServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MqttHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MqttServiceStandIn service = new MqttServiceStandIn();
	private final List<String> received = new ArrayList<String>();
	/**
	 * The Stub base makes this callback a Binder, so remote() below can also wrap it. Messages are
	 * kept in arrival order.
	 */
	private final IMqttCallback callback = new IMqttCallback.Stub() {
		@Override
		public void messageArrived(String topic, String message) {
			received.add(topic + ":" + message);
		}
	};
	private MqttHandler handler;

	private static Intent serviceIntent() {
		return new Intent(MqttHandler.MqttAction).setPackage("org.dorrilin.policelauncher6");
	}

	/**
	 * Robolectric answers a bindService for this intent with the given binder.
	 */
	private void offer(IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent(),
				new ComponentName("org.dorrilin.policelauncher6", "MqttService"), binder);
	}

	/** The handler binds from its own thread; the connection arrives on the main looper. */
	private void connect() throws InterruptedException {
		// Polls up to 500 times at 10 ms (about 5 s), idling the main looper so that the queued
		// onServiceConnected can run. getConnectStatus stays -1 until a service is bound.
		for (int i = 0; i < 500 && handler.getConnectStatus() == -1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown() {
		if (handler != null) {
			MqttManager.removeHandler(handler);
		}
	}

	@Test
	public void queuedSubscriptionIsReplayedAndMessagesArrive() throws Exception {
		offer(service);
		handler = MqttManager.requestHandler(app, "alarm");
		handler.setCallback(callback);
		// This subscription is made before the connection. The messages below arrive only because
		// the handler replays it after binding.
		handler.subscribe("alarm", MqttContants.QOS_AT_LEAST_ONCE, callback);
		// Publishing before the connection returns false and is not queued, so "early" never
		// reaches the callback.
		assertFalse(handler.publish("alarm", "early", 0));
		connect();

		assertTrue(handler.publish("alarm", "hello", 0));
		assertTrue(handler.publish("alarm", "bytes".getBytes(), 0));
		// Publishing to a topic without a subscription still succeeds but reaches no callback.
		assertTrue(handler.publish("other", "not subscribed", 0));
		assertEquals(List.of("alarm:hello", "alarm:bytes"), received);

		// After unsubscribing, "after" is not delivered, so the list stays at two entries.
		handler.unSubscribe("alarm");
		handler.publish("alarm", "after", 0);
		assertEquals(2, received.size());

		// the connected broadcast does not bind again while a binder is held
		int binds = shadowOf(app).getBoundServiceConnections().size();
		app.sendBroadcast(new Intent(MqttHandler.MQTT_CONNECTED_ACTION));
		// Idling delivers the broadcast to the handler's receiver before the bindings are counted
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());

		// Removing the handler unregisters its callback from the service, unbinds once and drops
		// the connected receiver.
		MqttManager.removeHandler(handler);
		handler = null;
		assertEquals(0, service.callbackCount());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(app).getReceiversForIntent(
				new Intent(MqttHandler.MQTT_CONNECTED_ACTION)).isEmpty());
	}

	@Test
	public void statusServerDataAndServiceStart() throws Exception {
		offer(service);
		// A null topic is accepted; this handler subscribes to nothing.
		handler = MqttManager.requestHandler(app, null);
		assertEquals(-1, handler.getConnectStatus());
		// Status -1 maps to an empty reason.
		assertEquals("", MqttContants.ConnectionStatus.getStatusReason(-1));
		// The call before connecting returns false, so the first entry of sentToServer below comes
		// from the connected call.
		assertFalse(handler.pubDataToServer("data", "AD1", "param", 1));
		connect();

		int status = handler.getConnectStatus();
		assertEquals(MqttContants.ConnectionStatus.CONNECTED, status);
		assertEquals("mqtt_已连接...", MqttContants.ConnectionStatus.getStatusReason(status));
		assertTrue(handler.pubDataToServer("data", "AD1", "param", 1));
		// The service keeps each call's four arguments as strings, so qos 1 appears as "1".
		assertEquals(List.of("data", "AD1", "param", "1"), List.of(service.sentToServer.get(0)));

		// startService uses the same action and package as the bind intent.
		MqttHandler.startService(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MqttHandler.MqttAction, started.getAction());
		assertEquals("org.dorrilin.policelauncher6", started.getPackage());
	}

	@Test
	public void handlerRemovedBeforeItsConnectionDoesNotBindAgain() throws Exception {
		offer(service);
		// Stops Robolectric from calling onServiceDisconnected on unbind, so any second bind
		// counted below would come from the handler itself.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		final AtomicInteger binds = new AtomicInteger();
		// Counts every bindService made through this context.
		ContextWrapper counting = new ContextWrapper(app) {
			@Override
			public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
				binds.incrementAndGet();
				return super.bindService(intent, connection, flags);
			}
		};
		MqttHandler removed = MqttManager.requestHandler(counting, "alarm");
		// Waits up to about 5 s for the handler's thread to issue its first bind. The main looper
		// is never idled, so the connection is still undelivered when the handler is removed.
		for (int i = 0; i < 500 && binds.get() == 0; i++) {
			Thread.sleep(10);
		}
		MqttManager.removeHandler(removed);
		// Gives the handler's thread time to bind again; exactly one bind must have happened.
		Thread.sleep(300);
		assertEquals(1, binds.get());
	}

	/** A binder in another process: no local interface, every call goes through transact. */
	private static IBinder remote(final Binder local) {
		// queryLocalInterface returning null makes asInterface build a Proxy. onTransact then
		// forwards the marshalled parcels to the local object's transact, which runs its
		// Stub.onTransact.
		return new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
					throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		};
	}

	@Test
	public void callsAreMarshalledThroughProxies() throws Exception {
		IMqttServiceV2 proxy = IMqttServiceV2.Stub.asInterface(remote(service));
		// Confirms that asInterface returned a Proxy and not the service object itself.
		assertFalse(proxy instanceof MqttServiceStandIn);
		// The callback is wrapped too, so the service side receives a binder and turns it back
		// into a callback Proxy.
		IMqttCallback remoteCallback = IMqttCallback.Stub.asInterface(remote((Binder) callback));

		// A null topic is marshalled as a null string.
		proxy.registerCallback(remoteCallback, null);
		proxy.subscribe("t", 2);
		// The publish runs service Proxy, service Stub, callback Proxy, callback Stub, and ends as
		// "t:ok" in received.
		assertTrue(proxy.publish("t", new byte[] { 'o', 'k' }, 2));
		assertEquals(List.of("t:ok"), received);
		assertEquals(MqttContants.ConnectionStatus.CONNECTED, proxy.getConnectStatus());
		assertTrue(proxy.pubDataToServer("d", "a", "u", 0));
		assertEquals("a", service.sentToServer.get(0)[1]);

		// unregisterCallback sends the same callback binder, and the service is left with no
		// callbacks.
		proxy.unregisterCallback(remoteCallback);
		assertEquals(0, service.callbackCount());
		proxy.unSubscribe("t");
		proxy.publish("t", new byte[] { 'x' }, 0);
		assertEquals(1, received.size());
	}
}
