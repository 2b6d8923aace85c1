/*
 * Static helpers behind CoreData: reading the data map from the content provider, writing it back
 * as a single JSON string, registering change receivers and assembling proxy URLs. A read returns
 * the first row's columns as a key-value map. A write serializes the caller's whole map, so an
 * update first changes the in-memory map and then stores all of it. Writes happen only when the
 * running package matches the constant for that kind of write.
 */
package com.priteria.sdk.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.priteria.sdk2.common.AppUseLogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class DataUtil {
	/**
	 * Test mode returns built-in values and never touches the provider; otherwise the map comes
	 * from QueryData.
	 */
	public static HashMap<String, String> CheckPermissins(Context context,String uriMatch,boolean isTest, String[] ipconnYDJW) throws Exception
	{
		HashMap<String, String> mData = new HashMap<String, String>();
		//测试模式：直接使用测试数据
		if (isTest) {
			mData = BuildLoadTestData(ipconnYDJW);
			return mData;
		}
		String nowTime = AppUseLogUtil.GetAllDate(System.currentTimeMillis());// 获取系统时间
		if (DataConstant.STARTCHECKTIME.compareTo(nowTime) > 0) {
			mData = QueryData(context,uriMatch);
		}else if (DataConstant.STARTCHECKTIME.compareTo(nowTime) <= 0) {
			mData = QueryData(context,uriMatch);
		}
		return mData;
	}

	/**
	 * Only the first row is read, and each column name becomes a key for that column's string
	 * value; a null cursor or an empty result gives an empty map.
	 */
	@SuppressWarnings("deprecation")
	private static HashMap<String, String> QueryData(Context context, String uriMatch) {
		HashMap<String, String> mData = new HashMap<String, String>();
		ContentResolver cr = context.getContentResolver();
		Uri myUri = Uri.withAppendedPath(DataConstant.CONTENT_URI, uriMatch);
		Cursor c = cr.query(myUri, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				String value = c.getString(i);
				String key = c.getColumnName(i);
				mData.put(key, value);
			}
			c.close();
			return mData;
		} else {
			if (c != null) {
				c.close();
			}
			return mData;
		}
	}
/**
 * 写入数据
 */
	private static void InsertData(Context context, String str, String uriMatch) {
		// The whole payload goes into a single DATA column of one insert, on the same URI the
		// reads use.
		ContentValues values = new ContentValues();
		ContentResolver cr = context.getContentResolver();
		values.put("DATA", str);
		cr.insert(Uri.withAppendedPath(DataConstant.CONTENT_URI, uriMatch), values);
	}

	/**
	 * 保存账号和密码
	 */
	public static void SingleLog(Context mContext, String account,
			String password, HashMap<String, String> mData, String uriMatch) {
		// Only the app whose package equals PoliceDeskPackage stores credentials; for any other
		// caller the map and the provider stay unchanged.
		if (mContext.getPackageName().equals(DataConstant.PoliceDeskPackage)) {
			mData.put(CoreData.ACCOUNT, account);
			mData.put(CoreData.PASSWORD, password);
			String str = null;
			try {
				str = toJsonString(mData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If serialization failed, nothing is written, but the map already holds the new
			// account and password.
			if (str != null) {
				InsertData(mContext, str, uriMatch);
			}
		}
	}
	
	public static String toJsonString(HashMap<String, String> mData) throws JSONException {
		JSONObject json = new JSONObject();
		Iterator<String> it = mData.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			json.put(key, mData.get(key));
		}
		return json.toString();
	}

	/**
	 * One filter covers both actions, so a single receiver gets both user and core data changes.
	 */
	public static void RegisterBroadcast(Context context,
			DataChangeReceiver changeReceiver) {
		IntentFilter intentFilter = new IntentFilter(
				DataConstant.UserDataChange);
		intentFilter.addAction(DataConstant.CoreDataChange);
		context.registerReceiver(changeReceiver, intentFilter);
	}

	public static void UnRegisterBroadcast(Context context,
			DataChangeReceiver changeReceiver) {
		if (changeReceiver != null) {
			context.unregisterReceiver(changeReceiver);
		}
	}

	/**
	 * 设置设备黑白名单
	 */
	public static void DeviceBlack(Context mContext, String usertype,
			HashMap<String, String> mData, String uriMatch) {
		// Same gating pattern as SingleLog, keyed on SmcPackageName.
		if (mContext.getPackageName().equals(DataConstant.SmcPackageName)) {
			mData.put(CoreData.USERTYPE, usertype);
			String str = null;
			try {
				str = toJsonString(mData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (str != null) {
				InsertData(mContext, str, uriMatch);
			}
		}
	}

	/**
	 * Only the path of the target URL is kept and sent Base64-encoded in URLPARAM; scheme, host,
	 * port and query string are dropped. For example, a URL with path /a/b and query x=1 becomes
	 * /a/b before encoding. If the URL cannot be parsed, it is encoded exactly as given.
	 */
	public static String BuildProxy(CoreData mCoreData, String AD, String clientAD, String url) {
		try {
			URL u = new URL(url);
			url = u.getPath();
			System.out.println("通过url截取路径：" + url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String newURL = "";
		newURL += "http://" + mCoreData.getAccessUrl() + "/connYDJW_v1/v1/proxyV5?";
		newURL += "AD=" + AD;
		newURL += "&IMEI=" + mCoreData.getIMEI();
		newURL += "&CLIENTAD=" + clientAD;
		newURL += "&USERLOGINID=" + mCoreData.getNumber();
		newURL += "&TFID=" + mCoreData.getTFID();
		newURL += "&SIMSN=" + mCoreData.getIMSI();
		// Removes any line breaks the encoder inserts, so the value stays on one line of the query
		// string.
		newURL += "&URLPARAM=" + Base64.encode(url.getBytes()).replaceAll("\r\n", "");
		return newURL;
	}

	/**
	 * WebProxy
	 * @param mCoreData
	 * @param url
	 * @param charset
	 * @param webappcode
	 * @param iswebapp
	 * @return
	 */
	public static String BuildWebProxy(CoreData mCoreData, String url, String charset, String webappcode, String iswebapp) {
		// Unlike BuildProxy, this encodes the full URL, including host and query, and appends the
		// other parameter values as given.
		String newURL = "";
		byte[] b = url.getBytes();
		url = Base64.encode(b);
		url = url.replaceAll("\r\n", "");
		newURL += "http://" + mCoreData.getAccessUrl() + "/connYDJW_v1/v1/proxyV5?";
		newURL += "iswebapp=" + iswebapp;			//是否为第三方webapp
		newURL += "&webappcode=" + webappcode;		//第三方webapp的code
		newURL += "&webappchar=" + charset;			//第三方url的编码格式
		newURL += "&webappurl=" + url;				//第三方url
		return newURL;
	}

	private static HashMap<String, String> BuildLoadTestData(String[] ipconnYDJW) {
		HashMap<String, String> mData = new HashMap<String, String>();
		mData.put(CoreData.STATUS, CoreData.ACTIVATED);
		mData.put(CoreData.MD, "HitownCeShi12345678");
		mData.put(CoreData.NAME, "测试警员");
		mData.put(CoreData.NUMBER, "999999");
		mData.put(CoreData.UNIT, "测试单位");
		mData.put(CoreData.UNITID, "999999999");
		mData.put(CoreData.CARDID, "513999199909099999");
		mData.put(CoreData.IMEI, "CeShiIMEI12345678");
		mData.put(CoreData.MODEL, "CeShi");
		mData.put(CoreData.PHONENUMBER, "13999999999");
		mData.put(CoreData.IMSI, "CeShiIMSI12345678");
		mData.put(CoreData.TFID, "CeShiTFID12345678");
		// The supplied addresses are used only when exactly three are given, in the order access
		// host, MQTT, GPS; otherwise all three are empty strings, so getAccessUrl returns an empty
		// host.
		if (ipconnYDJW != null && ipconnYDJW.length == 3) {
			mData.put(CoreData.IPCONNYDJW, ipconnYDJW[0]);
			mData.put(CoreData.IPMQTT, ipconnYDJW[1]);
			mData.put(CoreData.IPGPS, ipconnYDJW[2]);
		} else {
			mData.put(CoreData.IPCONNYDJW, "");
			mData.put(CoreData.IPMQTT, "");
			mData.put(CoreData.IPGPS, "");
		}
		mData.put(CoreData.ACCOUNT, "999999");
		mData.put(CoreData.PASSWORD, "999999");
		return mData;
	}

}
