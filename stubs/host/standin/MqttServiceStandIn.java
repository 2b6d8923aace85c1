package standin;

import android.os.IBinder;
import android.os.RemoteException;

import com.dorrilin.hitomservice.mqtt.IMqttCallback;
import com.dorrilin.hitomservice.mqtt.IMqttServiceV2;
import com.dorrilin.hitomservice.mqtt.MqttContants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the launcher's MQTT service (another program on the handset): the binder that
 * MqttHandler binds to. It keeps the subscribed topics and the callbacks registered per topic (a
 * null topic stands for every subscribed topic), hands each publish on a subscribed topic to those
 * callbacks as the broker would, and keeps what pubDataToServer sent to the server.
 */
public class MqttServiceStandIn extends IMqttServiceV2.Stub {
	private final Map<String, Integer> subscriptions = new HashMap<String, Integer>();
	/** callback binder -> topics it was registered for (null: all) */
	private final Map<IBinder, List<String>> topicsOf = new LinkedHashMap<IBinder, List<String>>();
	private final Map<IBinder, IMqttCallback> callbacks = new HashMap<IBinder, IMqttCallback>();
	public final List<String[]> sentToServer = new ArrayList<String[]>();

	@Override
	public synchronized void registerCallback(IMqttCallback callback, String topic) {
		IBinder key = callback.asBinder();
		callbacks.put(key, callback);
		if (!topicsOf.containsKey(key)) {
			topicsOf.put(key, new ArrayList<String>());
		}
		topicsOf.get(key).add(topic);
	}

	@Override
	public synchronized void unregisterCallback(IMqttCallback callback) {
		if (callback != null) {
			topicsOf.remove(callback.asBinder());
			callbacks.remove(callback.asBinder());
		}
	}

	public synchronized int callbackCount() {
		return callbacks.size();
	}

	@Override
	public synchronized void subscribe(String topic, int qos) {
		subscriptions.put(topic, qos);
	}

	@Override
	public synchronized void unSubscribe(String topic) {
		subscriptions.remove(topic);
	}

	@Override
	public boolean publish(String topic, byte[] data, int qos) throws RemoteException {
		List<IMqttCallback> receivers = new ArrayList<IMqttCallback>();
		synchronized (this) {
			if (subscriptions.containsKey(topic)) {
				for (Map.Entry<IBinder, List<String>> entry : topicsOf.entrySet()) {
					if (entry.getValue().contains(topic) || entry.getValue().contains(null)) {
						receivers.add(callbacks.get(entry.getKey()));
					}
				}
			}
		}
		String message = new String(data, StandardCharsets.UTF_8);
		for (IMqttCallback callback : receivers) {
			callback.messageArrived(topic, message);
		}
		return true;
	}

	@Override
	public int getConnectStatus() {
		return MqttContants.ConnectionStatus.CONNECTED;
	}

	@Override
	public synchronized boolean pubDataToServer(String data, String ad, String urlParam, int qos) {
		sentToServer.add(new String[] { data, ad, urlParam, String.valueOf(qos) });
		return true;
	}
}
