/*
 * Wraps a remote MQTT service reached through Android binding and forwards subscribe, publish and
 * status calls to it. The constructor registers a broadcast receiver and starts a loop on a
 * single-thread executor. That loop calls bind up to three times, 30 seconds apart, while holding
 * a partial wake lock. When the binding arrives, onServiceConnected stores the interface,
 * registers the current callback and replays subscriptions queued while unbound; a disconnect
 * clears the interface and restarts the loop. Most remote calls answer a RemoteException by
 * binding again, and unBind tears everything down.
 */
package com.dorrilin.hitomservice.mqtt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqttHandler {
	protected static final String tag = "MqttHandler";
	/**
	 * Last callback given to either setCallback; it is registered with mSecondTopic each time the
	 * service connects.
	 */
	protected IMqttCallback mCallback;
	private PowerManager pm;
	private ExecutorService mExecutorService;
	Context mContext;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every forwarding method
	 * checks it before calling.
	 */
	IMqttService mIService;
	/**
	 * Result of the last bindService call, which unBind uses to decide whether to unbind; a
	 * service disconnect does not reset it.
	 */
	boolean mServiceConnected = false;
	/**
	 * Subscriptions requested while unbound, drained in order when the service connects.
	 */
	protected ArrayList<MqttSubscribBean> mSubscriber;
	public static final String MqttAction = "com.dorrilin.hitomservice.IMqttService";
	public static final String MQTT_CONNECTED_ACTION = "com.dorrilin.hitommqtt.CONNECTED";
	protected MqttReceiver mMqttReceiver;
	/**
	 * Serializes callback registration, which can run on a caller thread through setCallback and
	 * on the main thread through onServiceConnected.
	 */
	Object mSyncLock = new Object();
	/**
	 * Sent along with the callback on registration; it stays null when the one-argument
	 * constructor is used.
	 */
	protected String mSecondTopic;

	public MqttHandler(Context in_context, String in_secondTopic) {
		this.mSecondTopic = in_secondTopic;
		BuildMqtt(in_context);
	}

	public MqttHandler(Context in_context) {
		BuildMqtt(in_context);
	}

	private void BuildMqtt(Context in_context) {
		mContext = in_context;
		mSubscriber = new ArrayList<MqttSubscribBean>();
		mMqttReceiver = new MqttReceiver();
		// 注册 接收Mqtt服务连接成功的广播消息。
		IntentFilter _interFilter = new IntentFilter();
		_interFilter.addAction(MQTT_CONNECTED_ACTION);
		mContext.registerReceiver(mMqttReceiver, _interFilter);

		pm = (PowerManager) in_context
				.getSystemService(Context.POWER_SERVICE);
		mExecutorService = Executors.newSingleThreadExecutor();
		connectService();
	}

	private void log(String msg) {
		Log.v(tag, msg);
	}

	private void log(String msg, Throwable tr) {
		Log.e(tag, msg);
	}

	public static void startService(Context in_context) {
		Intent _in = new Intent();
		_in.setAction(MqttAction);
		_in.setPackage("org.dorrilin.policelauncher6");
		in_context.startService(_in);
	}

	/**
	 * Synchronized so the connect loop and a failing remote call do not bind at the same moment;
	 * it does nothing once mIService is set.
	 */
	public synchronized void bind() {
		if (mIService == null) {
			Intent _in = new Intent();
			_in.setAction(MqttAction);
			_in.setPackage("org.dorrilin.policelauncher6");
			mServiceConnected = mContext.bindService(_in, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The callback is unregistered first, while the binder is still usable. shutdownNow also
	 * interrupts a connect loop that is sleeping; the loop then stops without binding again.
	 */
	public void unBind() {
		if (this.mIService != null) {
			try {
				this.mIService.unregisterCallback(this.mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (mServiceConnected) {
			mContext.unbindService(mServiceConnection);
		}
		mContext.unregisterReceiver(this.mMqttReceiver);
		mExecutorService.shutdownNow();
	}
	/**
	 * Stores the callback even while unbound, so onServiceConnected can register it later; a
	 * RemoteException triggers a rebind instead of reaching the caller.
	 */
	public void setCallback(IMqttCallback in_callBack) {
		this.mCallback = in_callBack;
		if(mIService != null) {
			try {
				synchronized(mSyncLock) {
					if(mCallback != null) {
						mIService.registerCallback(mCallback, mSecondTopic);
					}
				}
			} catch (RemoteException e) {
				bind();
			}
		}
	}

	/**
	 * When bound, this subscribes at once and then registers the given callback with the topic
	 * itself as the second topic. When unbound, only the topic and qos are queued, and the
	 * callback argument is not stored.
	 */
	public void subscribe(String in_topic, int in_qos,IMqttCallback in_callBack) {
		try {
			if (mIService != null) {
				mIService.subscribe(in_topic, in_qos);
				this.setCallback(in_callBack,in_topic);
			} else {
				this.mSubscriber.add(new MqttSubscribBean(in_topic, in_qos));
			}
		} catch (RemoteException e) {
			bind();
		}
	}
	/**
	 * Replaces mCallback, so after a reconnect this callback is registered again with mSecondTopic
	 * rather than with in_secondTopic.
	 */
	private void setCallback(IMqttCallback in_callBack,String in_secondTopic) {
		this.mCallback = in_callBack;
		if(mIService != null) {
			try {
				synchronized(mSyncLock) {
					if(mCallback != null) {
						mIService.registerCallback(mCallback, in_secondTopic);
					}
				}
			} catch (RemoteException e) {
				bind();
			}
		}
	}

	/**
	 * While unbound this does nothing, and unlike subscribe it queues nothing.
	 */
	public void unSubscribe(String in_topic) {
		try {
			if (mIService != null) {
				mIService.unSubscribe(in_topic);
			}
		} catch (RemoteException e) {
			bind();
		}
	}

	// 发送指定通道的data
	// 此方法主要用于数据通建立时，可以使用此方法来实现。
	public boolean publish(String in_topic, String in_data, int in_qos) {
		try {
			if (mIService == null)
				return false;
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			return mIService.publish(in_topic, in_data.getBytes(), in_qos);
		} catch (RemoteException e) {
			bind();
		}
		return false;
	}

	public boolean publish(String in_topic, byte[] in_data, int in_qos) {
		try {
			if (mIService == null)
				return false;
			return mIService.publish(in_topic, in_data, in_qos);
		} catch (RemoteException e) {
			bind();
		}
		return false;
	}
	/**
	 * Returns false when unbound, when the service does not implement IMqttServiceV2, or after a
	 * RemoteException, which also starts a rebind.
	 */
	public boolean pubDataToServer(String in_data, String in_ad,
			String in_urlParam, int in_qos) {
		try {
			if (mIService == null)
				return false;
			if(mIService instanceof IMqttServiceV2) {
				IMqttServiceV2 _service = (IMqttServiceV2)mIService;
				return _service.pubDataToServer(in_data, in_ad, in_urlParam,
						in_qos);
			}
			log("pubDataToServer->错误，未加载IMqttServiceV2");
			return false;
		} catch (RemoteException e) {
			bind();
		}
		return false;
	}

	// 获取连接状态
	public int getConnectStatus() {
		// -1 means unbound or a failed call; it matches no ConnectionStatus code.
		int _nReturn = -1;
		if(mIService != null)
			try {
				_nReturn = mIService.getConnectStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return _nReturn;
	}

	private void connectService() {
		mExecutorService.execute(new Runnable() {
			public void run() {
				int _nCount = 0;

				// The wake lock keeps the CPU awake through the 30-second sleeps; it is released
				// after the loop however the loop ends.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"MqttHandler");
				wl.acquire();
				// 使线程级别的WakeLock一直到IMqttService服务连接成功/或取消
				while (mIService == null && _nCount < 3) {
					_nCount++;
					log("IMqttService正在连接..."
							+ _nCount, null);

					bind();
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				wl.release();
			}
		});
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			log("IMqttService断开。", null);
			// Clearing the interface lets bind create a fresh binding and makes the connect loop's
			// condition true again.
			mIService = null;
			connectService();

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Taken through the V2 stub so that pubDataToServer can reach the extended interface.
			mIService = IMqttServiceV2.Stub.asInterface(service);
			log("连接IMqttService成功。");
			try {
				synchronized(mSyncLock) {
					if(mCallback != null) {
						mIService.registerCallback(mCallback, mSecondTopic);
					}
				}
				// Each queued entry is removed only after its remote subscribe returns, so a
				// RemoteException partway through leaves the rest queued for the next connection.
				Iterator<MqttSubscribBean> _it = mSubscriber.iterator();
				while (_it.hasNext()) {
					MqttSubscribBean _subBean = _it.next();
					// 订阅以前订阅过的主题
					mIService.subscribe(_subBean.topic, _subBean.qos);
					_it.remove();
				}
			} catch (RemoteException e) {
				bind();
			}

		}
	};

	private class MqttReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log("收到Mqtt连接成功广播。");
			// On the single-thread executor, a new connect run waits behind any loop already
			// running and ends at once if the service connected meanwhile.
			if (intent.getAction().equals(MQTT_CONNECTED_ACTION)) {
				if (mIService == null) {
					connectService();
				}
			}
		}

	}
}
