/*
 * Holds a command message received over MQTT as its TYPE string plus the full JSON text, and reads
 * individual fields from that text on demand. parseMqttMsg builds an instance, and getMessageWhat
 * turns a type into a numeric message code. Parcelable support carries the type and the JSON
 * between components. Each field getter parses the stored JSON again and throws JSONException when
 * its key is missing.
 */
package com.priteria.generalplan.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttMsgResult implements Parcelable {
	// 本地广播消息定义
	public static final String OPERATIONACTION = "com.priteria.generalplan.net.localoperation";
	public static final String WHATKEY = "WHATKEY";
	// 命令类型项
	public static final String TYPE = "TYPE";
	// 返回消息
	public static final String CONTENT = "CONTENT";
	// 开启GPS
	public static final String TYPE_GPS = "GPS";
	// 开启WIFI
	public static final String TYPE_WIFI = "WIFI";
	// 开启蓝牙
	public static final String TYPE_BLUETOOTH = "BLUETOOTH";
	// 开启相机
	public static final String TYPE_CAMERA = "CAMERA";
	// 锁屏
	public static final String TYPE_LOCK_SCREEN = "LOCK_SCREEN";
	// 恢复出厂设置
	public static final String TYPE_RESTORE_SETTING = "RESTORE_SETTING";
	// 截图
	public static final String TYPE_PRINT_SCREEN = "PRINT_SCREEN";
	// 获取CPU信息
	public static final String TYPE_GET_CPU_INFO = "GET_CPU_INFO";
	// 获取终端已安装应用信息
	public static final String TYPE_GET_APP_INFO = "GET_APP_INFO";
	// 接触手机
	public static final String TYPE_ORP_PHONE = "ORP_PHONE";
	// 远程安装服务器应用
	public static final String TYPE_APP_INSTALL = "APP_INSTALL";
	// 反安装终端应用
	public static final String TYPE_APP_UNINSTALL = "APP_UNINSTALL";
	// 终端保护应用
	public static final String TYPE_APP_PREVENT_UNINSTALL = "APP_PREVENT_UNINSTALL";
	// 上网白名单
	public static final String TYPE_ACCESS_FIREWALL = "ACCESS_FIREWALL";
	/**
	 * Must not be null, because needFeedBack and getMessageWhat call equals on the type.
	 */
	public String mType = "";
	public static final String VALUE_STATUS = "STATUS";
	public static final String VALUE_PWD = "PWD";
	public static final String VALUE_URL = "URL";
	public static final String VALUE_PACKAGE = "PACKAGE";
	public static final String VALUE_ACCESSIP = "ACCESSIP";
	/**
	 * Values stored under STATUS, with meanings that overlap: "1" means enable, lock screen,
	 * reboot or whitelist open. The TYPE decides which reading applies.
	 */
	public static final String STRING_ENABLE = "1";
	public static final String STRING_DISABLE = "2";
	public static final String STRING_LOCKSCREEN = "1";
	public static final String STRING_UNLOCKSCREEN = "0";
	public static final String STRING_REBOOT = "1";
	public static final String STRING_POWEROFF = "0";
	// 终端上网白名单开启
	public static final String STRING_IPWALL_OPEN = "1";
	// 终端上网白名单关闭
	public static final String STRING_IPWALL_CLOSE = "0";
	// 消息定义
	public final static int MSG_GPS = 0x00010001;
	public final static int MSG_WIFI = MSG_GPS + 1;
	public final static int MSG_BLUETOOTH = MSG_WIFI + 1;
	public final static int MSG_CAMERA = MSG_BLUETOOTH + 1;
	public final static int MSG_LOCK_SCREEN = MSG_CAMERA + 1;
	public final static int MSG_RESTORE_SETTING = MSG_LOCK_SCREEN + 1;
	public final static int MSG_PRINT_SCREEN = MSG_RESTORE_SETTING + 1;
	public final static int MSG_GET_CPU_INFO = MSG_PRINT_SCREEN + 1;
	public final static int MSG_GET_APP_INFO = MSG_GET_CPU_INFO + 1;
	/**
	 * Steps by 8 instead of 1, which leaves seven unused codes. MSG_GPS is 0x00010001, so
	 * MSG_GET_APP_INFO is 0x00010009 and MSG_ORP_PHONE is 0x00010011.
	 */
	public final static int MSG_ORP_PHONE = MSG_GET_APP_INFO + 8;
	public final static int MSG_APP_INSTALL = MSG_ORP_PHONE + 1;
	public final static int MSG_APP_UNINSTALL = MSG_APP_INSTALL + 1;
	public final static int MSG_APP_PREVENT_UNINSTALL = MSG_APP_UNINSTALL + 1;
	public final static int MSG_ACCESS_FIREWALL = MSG_APP_PREVENT_UNINSTALL + 1;
	/** 整个对像转化为JSON串 **/
	public String JsonString = "";

	public void setType(String in_type) {
		this.mType = in_type;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Only GPS, WIFI, BLUETOOTH, CAMERA and RESTORE_SETTING return true; every other type,
	 * including unknown ones, returns false.
	 */
	public boolean needFeedBack() {
		if (mType.equals(TYPE_GPS) || mType.equals(TYPE_WIFI)
				|| mType.equals(TYPE_BLUETOOTH) || mType.equals(TYPE_CAMERA)
				|| mType.equals(TYPE_RESTORE_SETTING)) {
			return true;
		} else {
			return false;
		}
	}

	public void setJSonObject(String in_JsonString) {
		this.JsonString = in_JsonString;
	}

	/**
	 * Builds a new JSONObject from JsonString on each call. The getString call throws when the key
	 * is absent and returns a non-string value such as a number as its text.
	 */
	public String getStatus() throws JSONException {
		JSONObject _jsonObject = new JSONObject(JsonString);
		return _jsonObject.getString(VALUE_STATUS);
	}

	public String getPassword() throws JSONException {
		JSONObject _jsonObject = new JSONObject(JsonString);
		return _jsonObject.getString(VALUE_PWD);
	}

	public String getURL() throws JSONException {
		JSONObject _jsonObject = new JSONObject(JsonString);
		return _jsonObject.getString(VALUE_URL);
	}

	public String getPackage() throws JSONException {
		JSONObject _jsonObject = new JSONObject(JsonString);
		return _jsonObject.getString(VALUE_PACKAGE);
	}

	/**
	 * Expects ACCESSIP to be a JSON array whose elements are read as strings. For example,
	 * ["a","b"] yields a two-item list, and an empty array yields an empty list.
	 */
	public ArrayList<String> getAccessIP() throws JSONException {
		ArrayList<String> _ips = new ArrayList<String>();
		JSONObject _jsonObject = new JSONObject(JsonString);
		JSONArray _jsonArray = _jsonObject.getJSONArray(VALUE_ACCESSIP);
		for (int i = 0; i < _jsonArray.length(); i++) {
			_ips.add(_jsonArray.getString(i));
		}
		return _ips;
	}

	/**
	 * Throws JSONException if the text is not a JSON object or lacks TYPE. The stored text is
	 * re-serialized from the parsed object, so its spacing and key order may differ from the
	 * input.
	 */
	public static MqttMsgResult parseMqttMsg(String in_JsonString)
			throws JSONException {
		MqttMsgResult _result = new MqttMsgResult();
		JSONObject _jsobject = new JSONObject(in_JsonString);
		_result.setType(_jsobject.getString(TYPE));
		_result.setJSonObject(_jsobject.toString());
		return _result;
	}

	/**
	 * Unknown types return 0, which no MSG_ code uses because the codes start at 0x00010001; a
	 * null type throws NullPointerException.
	 */
	public static int getMessageWhat(String in_type) {
		if (in_type.equals(TYPE_GPS)) {
			return MSG_GPS;
		} else if (in_type.equals(TYPE_WIFI)) {
			return MSG_WIFI;
		} else if (in_type.equals(TYPE_BLUETOOTH)) {
			return MSG_BLUETOOTH;
		} else if (in_type.equals(TYPE_CAMERA)) {
			return MSG_CAMERA;
		} else if (in_type.equals(TYPE_LOCK_SCREEN)) {
			return MSG_LOCK_SCREEN;
		} else if (in_type.equals(TYPE_RESTORE_SETTING)) {
			return MSG_RESTORE_SETTING;
		} else if (in_type.equals(TYPE_PRINT_SCREEN)) {
			return MSG_PRINT_SCREEN;
		} else if (in_type.equals(TYPE_GET_CPU_INFO)) {
			return MSG_GET_CPU_INFO;
		} else if (in_type.equals(TYPE_GET_APP_INFO)) {
			return MSG_GET_APP_INFO;
		} else if (in_type.equals(TYPE_ORP_PHONE)) {
			return MSG_ORP_PHONE;
		} else if (in_type.equals(TYPE_APP_INSTALL)) {
			return MSG_APP_INSTALL;
		} else if (in_type.equals(TYPE_APP_UNINSTALL)) {
			return MSG_APP_UNINSTALL;
		} else if (in_type.equals(TYPE_APP_PREVENT_UNINSTALL)) {
			return MSG_APP_PREVENT_UNINSTALL;
		} else if (in_type.equals(TYPE_ACCESS_FIREWALL)) {
			return MSG_ACCESS_FIREWALL;
		} else {
			return 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel, which reads mType first and then
		// JsonString.
		dest.writeString(mType);
		dest.writeString(JsonString);
	}

	public static final Parcelable.Creator<MqttMsgResult> CREATOR = new Parcelable.Creator<MqttMsgResult>() {

		@Override
		public MqttMsgResult createFromParcel(Parcel source) {
			MqttMsgResult _response = new MqttMsgResult();
			_response.mType = source.readString();
			_response.JsonString = source.readString();
			return _response;
		}

		@Override
		public MqttMsgResult[] newArray(int size) {
			return new MqttMsgResult[size];
		}
	};
}
