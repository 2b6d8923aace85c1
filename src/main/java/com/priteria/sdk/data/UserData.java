/*
 * Holds a user and device record as a string-to-string map and exposes it through typed getters.
 * Construction fills the map from DataUtil.CheckPermissins, using the test flag and server list it
 * was given. setDeviceType and setCurrentPolice pass the same map to DataUtil, and parse and
 * toJsonString convert it to and from JSON. The getters return a fallback instead of null: an
 * empty string for most keys, ILLEGAL for the status and White for the user type. Change
 * notifications go through a DataChangeReceiver that RegisterBroadcaster creates and
 * UnRegisterBroad hands back to DataUtil.
 */
package com.priteria.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData{
	Context mContext;
	/**
	 * 二维码用的标签这里应该通过发来的信息根据相应的标签取值
	 * */
	public static final String QR_USERID = "userid";
	public static final String QR_USERNAME = "username";
	public static final String QR_UNITID = "unitid";
	public static final String QR_UNITNAME = "unitname";
	public static final String QR_SFZH = "sfzh";
	public static final String QR_APNACOUNT = "apnaccount";
	public static final String QR_APNPSW = "apnpsw";
	public static final String QR_IPCONNYDJW = "ipconnydjw";
	
	/**
	 * Both values are passed unchanged to DataUtil.CheckPermissins on every BuildData call, and
	 * only the three-argument constructor sets them.
	 */
	public boolean isTest = false;
	public String[] ipconnYDJW;
	/** 数据库存储的标签 */
	/** 状态 */
	public static final String STATUS = "STATUS";
	/** 未改设备 */
	public static final String ILLEGAL = "ILLEGAL";
	/** 绑定 */
	public static final String BINDED = "BINDED";
	/** 激活 */
	public static final String ACTIVATED = "ACTIVATED";
	/** MD5 */
	public static final String MD = "MD";
	/** 姓名 */
	public static final String NAME = "NAME";
	/** 警号 */
	public static final String NUMBER = "NUMBER";
	/** 单位名称 */
	public static final String UNIT = "UNIT";
	/** 单位ID */
	public static final String UNITID = "UNITID";
	/** 身份证号码 */
	public static final String CARDID = "CARDID";
	/** 手机IMEI */
	public static final String IMEI = "IMEI";
	/** 型号 */
	public static final String MODEL = "MODEL";
	/** 操作系统 */
	public static final String OS = "OS";
	/** 手机SERIAL */
	public static final String SERIAL = "SERIAL";
	/** apn手机号 */
	public static final String PHONENUMBER = "PHONENUMBER";
	/** IMSI */
	public static final String IMSI = "IMSI";
	/** APN账户 */
	public static final String APNACOUNT = "APNACOUNT";
	/** APN密码 */
	public static final String APNPSW = "APNPSW";
	/** TF卡ID */
	public static final String TFID = "TFID";
	/** 可视对讲服务器地址 */
	public static final String IPCONNYDJW = "IPCONNYDJW";
	/** MQTT服务器地址 */
	public static final String IPMQTT = "IPMQTT";
	/** GPS服务器地址 */
	public static final String IPGPS = "IPGPS";
	/** 服务器地址 */
	public static final String IPSERVICE = "IPSERVICE";
	/** 移动电话服务器地址 */
	public static final String IPMOBILE = "IPMOBILE";
	/** 系统登录账号 */
	public static final String ACCOUNT = "ACCOUNT";
	/** 系统登录密码 */
	public static final String PASSWORD = "PASSWORD";
	
	public static final String USERTYPE = "USERTYPE";
	
	/** 用户类型 校验黑名单 */
	public static final String Black = "Black";
	
	/** 用户类型 校验白名单 */
	public static final String White = "White";
	
	
	private DataChangeReceiver changeReceiver;

	/**
	 * BuildData replaces this map as a whole. It starts empty, so the getters still return their
	 * fallbacks if the first lookup throws.
	 */
	public HashMap<String, String> mData = new HashMap<String, String>();

	public UserData(Context context) {
		// Delegates with isTest false and no server list.
		this(context, false,null);
	}

	public UserData(Context context, boolean isTest, String[] ipconnYDJW) {
		this.mContext = context;
		this.isTest = isTest;
		this.ipconnYDJW = ipconnYDJW;
		// Called last so that isTest and ipconnYDJW are already set when the lookup reads them.
		BuildData(context);
	}

	public void BuildData(Context context) {
		// Any exception is printed and swallowed, and mData is left as it was: the initial empty
		// map on the first build, or the previous result on a rebuild.
		try {
			mData = DataUtil.CheckPermissins(context,DataConstant.USERALL,isTest, ipconnYDJW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void RegisterBroadcaster(DataChangeInterface dataChange) {
		// Each call replaces the stored receiver, so only the latest one can later be handed to
		// UnRegisterBroad.
		changeReceiver = new DataChangeReceiver(dataChange);
		DataUtil.RegisterBroadcast(mContext,changeReceiver);
	}

	public String getStatus() {
		String res = mData.get(STATUS);
		if(res==null){
			// A missing status reads as ILLEGAL rather than null.
			return ILLEGAL;
		}
		return res;
	}

	public String getMD() {
		String res = mData.get(MD);
		if(res==null){
			// A missing key gives an empty string. The getters below follow the same pattern,
			// unlike getValue.
			return "";
		}
		return res;
	}

	public String getName() {
		String res = mData.get(NAME);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getSFZH() {
		String res = mData.get(CARDID);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getNumber() {
		String res = mData.get(NUMBER);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getUnit() {
		String res = mData.get(UNIT);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getUnitID() {
		String res = mData.get(UNITID);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getPhoneNumber() {
		String res = mData.get(PHONENUMBER);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getTFID() {
		String res = mData.get(TFID);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getIMEI() {
		String res = mData.get(IMEI);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getIMSI() {
		String res = mData.get(IMSI);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getAccessUrl() {
		String res = mData.get(IPCONNYDJW);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getMqttUrl() {
		String res = mData.get(IPMQTT);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getGPSUrl() {
		String res = mData.get(IPGPS);
		if(res==null){
			return "";
		}
		return res;
	}
	
	public String getIPSERVICE() {
		String res = mData.get(IPSERVICE);
		if(res==null){
			return "";
		}
		return res;
	}

	public String getModel() {
		String res = mData.get(MODEL);
		if(res==null){
			return "";
		}
		return res;
	}
	
	public String getAccount() {
		String res = mData.get(ACCOUNT);
		if(res==null){
			return "";
		}
		return res;
	}
	
	public String getPassword() {
		String res = mData.get(PASSWORD);
		if(res==null){
			return "";
		}
		return res;
	}
	
	public String getUserType() {
		String res = mData.get(USERTYPE);
		// isEmpty treats both a missing key and a stored empty string as White, so USERTYPE=""
		// gives White.
		if(TextUtils.isEmpty(res)){
			return White;
		}
		return res;
	}

	public String getValue(String param) {
		// Returns null for a missing key, with no fallback.
		return mData.get(param);
	}
	
	public void setDeviceType(String usertype) {
		// Passes this object's own map, not a copy, together with DataConstant.USERALL.
		DataUtil.DeviceBlack(mContext, usertype, mData,DataConstant.USERALL);
	}
	
	public void setCurrentPolice(String policeNum,String policePwd) {
		DataUtil.SingleLog(mContext, policeNum,policePwd, mData,DataConstant.USERALL);
	}

	public void UnRegisterBroad() {
		// Uses the receiver from the most recent RegisterBroadcaster call. If no call has been
		// made, it passes null.
		DataUtil.UnRegisterBroadcast(mContext, changeReceiver);
	}

	public void parse(JSONObject json) throws JSONException{
		// Each key is read with getString, so numbers and booleans are stored as their text, and
		// any existing entry with the same key is overwritten.
		Iterator<String> it = json.keys();
		while(it.hasNext()){
			String key = it.next();
			String value = json.getString(key);
			this.mData.put(key, value);
		}
		
		// The status check runs after the merge, so when the exception is thrown the JSON's
		// entries are already in mData.
		if(!ACTIVATED.equals(this.mData.get(STATUS))){
			throw new JSONException("No activated.");
		}
	}
	
	public static final String toMD(){
		//创建一个随机UUID实例
		UUID u = UUID.randomUUID();
		
		// The result is the MD5 of a random UUID's text, so each call gives a fresh value
		// unrelated to this record.
		String m = MD5Crypto.Md5(u.toString());
		System.out.println(m);
		return m;
	}
	
	
	public String toJsonString() throws JSONException{
		JSONObject json = new JSONObject();
		// Writes every entry as a string, the form parse reads back. Key order follows the HashMap
		// and is not fixed.
		Iterator<String> it = mData.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = mData.get(key);
			json.put(key, value);
		}
		return json.toString();
	}

}
