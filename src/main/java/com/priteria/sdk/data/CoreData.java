/*
 * Holds a flat string map of user and device data, keyed by the constants below, and exposes it
 * through getters. Construction fills the map through DataUtil.CheckPermissins, either from the
 * shared content provider or, in test mode, from built-in test values; parse can merge more
 * entries later. The setters write the whole map back through DataUtil, and RegisterBroadcaster
 * and UnRegisterBroad are called in pairs to receive change notifications. The proxy builders take
 * the access host and identity fields from this map.
 */
package com.priteria.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreData {

	//二维码参数 key名
	public static final String QR_USERID = "userid";
	public static final String QR_USERNAME = "username";
	public static final String QR_UNITID = "unitid";
	public static final String QR_UNITNAME = "unitname";
	public static final String QR_SFZH = "sfzh";
	public static final String QR_APNACOUNT = "apnaccount";
	public static final String QR_APNPSW = "apnpsw";
	public static final String QR_IPCONNYDJW = "ipconnydjw";
	//数据 key值
	public static final String STATUS = "STATUS"; // 状态：ILLEGAL、BINDED、ACTIVATED
	public static final String ILLEGAL="ILLEGAL";
	public static final String BINDED="BINDED";
	public static final String ACTIVATED="ACTIVATED";
	public static final String MD = "MD"; // 授权标识
	public static final String NAME = "NAME"; // 警员姓名
	public static final String NUMBER = "NUMBER"; // 警号
	public static final String UNIT = "UNIT"; // 单位信息
	public static final String UNITID = "UNITID"; // 单位代码
	public static final String CARDID = "CARDID"; // 身份证号码
	public static final String IMEI = "IMEI"; // 手机的IMEI号
	public static final String MODEL = "MODEL"; // 手机型号
	public static final String OS="OS";
	public static final String SERIAL = "SERIAL"; // 手机序列号
	public static final String PHONENUMBER = "PHONENUMBER"; // 手机号码
	public static final String IMSI = "IMSI"; // SIM卡串号
	public static final String APNACOUNT = "APNACOUNT";
	public static final String APNPSW = "APNPSW";
	public static final String TFID = "TFID"; // TF卡串号
	public static final String IPCONNYDJW = "IPCONNYDJW"; // 接入网地址
	public static final String IPMQTT = "IPMQTT";//mqtt服务器地址
	public static final String IPGPS = "IPGPS";//gps上传地址
	public static final String IPSERVICE = "IPSERVICE";
	public static final String IPMOBILE = "IPMOBILE";
	public static final String ACCOUNT = "ACCOUNT"; // 账号
	public static final String PASSWORD = "PASSWORD"; // 密码
	public static final String USERTYPE="USERTYPE";//White:白名单 Black：黑名单
	public static final String Black="Black";
	public static final String White="White";
	/**
	 * Set only through the three-argument constructor; when true, BuildData uses test values
	 * instead of querying the provider.
	 */
	public boolean isTest = false;
	/**
	 * Read only in test mode, where it must hold exactly three entries: access host, MQTT host and
	 * GPS address, in that order; any other length leaves all three empty.
	 */
	public String[] ipconnYDJW;
	
	/**
	 * Public and mutable: the getters read it directly, and parse and the DataUtil setters change
	 * it in place.
	 */
	public HashMap<String, String> mData = new HashMap<String, String>();
	Context mContext;
	public CoreData(Context con){
		this(con, false, null);
	}
	public CoreData(Context con, boolean isTest, String[] ipconnYDJW)
	{
		mContext = con;
		this.isTest = isTest;
		this.ipconnYDJW = ipconnYDJW;
		BuildData(con);
	}

	/**
	 * If loading throws, the exception is only printed and mData keeps its previous content, which
	 * on first construction is the empty map, so every getter returns its default.
	 */
	public void BuildData(Context con) {
		try {
			mData = DataUtil.CheckPermissins(con, DataConstant.ALL, isTest, ipconnYDJW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DataChangeReceiver changeReceiver;

	/**
	 * Only the latest receiver is kept; a second call before UnRegisterBroad leaves the earlier
	 * receiver registered with no reference left to remove it.
	 */
	public void RegisterBroadcaster(DataChangeInterface dataChange) {
		changeReceiver = new DataChangeReceiver(dataChange);
		DataUtil.RegisterBroadcast(mContext, changeReceiver);
	}

	/**
	 * A missing status counts as ILLEGAL, so an empty map reads as not activated.
	 */
	public String getStatus() {
		String tmp = mData.get(STATUS);
		if(tmp==null){
			return ILLEGAL;
		}
		else
			return tmp;
	}

	/**
	 * Like the getters that follow, turns a missing key into an empty string, so callers never get
	 * null.
	 */
	public String getMD() {
		String tmp = mData.get(MD);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getName() {
		String tmp = mData.get(NAME);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getSFZH() {
		String tmp = mData.get(CARDID);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getNumber() {
		String tmp = mData.get(NUMBER);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getUnit() {
		String tmp = mData.get(UNIT);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getUnitID() {
		String tmp = mData.get(UNITID);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getPhoneNumber() {
		String tmp = mData.get(PHONENUMBER);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
 	}

	public String getTFID() {
		String tmp = mData.get(TFID);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getIMEI() {
		String tmp = mData.get(IMEI);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getIMSI() {
		String tmp = mData.get(IMSI);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getAccessUrl() {
		String tmp = mData.get(IPCONNYDJW);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getMqttUrl() {
		String tmp = mData.get(IPMQTT);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getGPSUrl() {
		String tmp = mData.get(IPGPS);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}

	public String getIPSERVICE() {
		String tmp = mData.get(IPSERVICE);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	public String getModel() {
		String tmp = mData.get(MODEL);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getAccount()
	{
		String tmp= mData.get(ACCOUNT);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	public String getPassword()
	{
		String tmp= mData.get(PASSWORD);
		if(tmp==null){
			return "";
		}
		else{
			return tmp;
		}
	}
	
	/**
	 * Unlike the other getters, this treats an empty string the same as a missing key and returns
	 * White for both.
	 */
	public String getUserType() {
		String tmp = mData.get(USERTYPE);
		if (TextUtils.isEmpty(tmp)) {
			return White;
		} else {
			return tmp;
		}
	}

	/**
	 * The only accessor that can return null, which it does for a key not in the map.
	 */
	public String getValue(String key)
	{
		return mData.get(key);
	}
	
	/**
	 * Takes effect only when the running app's package equals DataConstant.SmcPackageName;
	 * otherwise nothing changes, not even mData.
	 */
	public void setDeviceType(String usertype){
		DataUtil.DeviceBlack(mContext,usertype,mData,DataConstant.ALL);
	}

	/**
	 * Same gating as setDeviceType, but for DataConstant.PoliceDeskPackage; on a match, account
	 * and password go into the map and the whole map is written back.
	 */
	public void setCurrentPolice(String account, String password) {
		DataUtil.SingleLog(mContext,account,password,mData,DataConstant.ALL);
	}

	/**
	 * Before any registration changeReceiver is null, and DataUtil then skips the unregister call.
	 */
	public void UnRegisterBroad() {
		DataUtil.UnRegisterBroadcast(mContext, changeReceiver);
	}

	/**
	 * Merges every key of the JSON into mData, overwriting existing keys, and only then checks
	 * STATUS; when the result is not activated it throws, but the merged values stay in the map.
	 */
	public void parse(JSONObject json) throws JSONException {
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			mData.put(key, json.getString(key));
		}

		if (!ACTIVATED.equals(mData.get(STATUS))) {
			throw new JSONException("No activated.");
		}
	}

	/**
	 * Returns a new random marker on each call: the text of a random UUID passed through
	 * MD5Crypto.Md5.
	 */
	public static final String toMD() {
		UUID u = UUID.randomUUID();
		String md5 = MD5Crypto.Md5(u.toString());
		return md5;
	}

	/**
	 * Same serialization as DataUtil.toJsonString: one JSON string property per map entry.
	 */
	public String toJsonString() throws  JSONException {
		JSONObject json = new JSONObject();
		Iterator<String> it = mData.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			json.put(key, mData.get(key));
		}
		return json.toString();
	}
	
	/**
	 * 生成接入网代理地址
	 * @param url
	 * @return
	 */
	public String buildProxyUrl(String AD, String clientAD, String url) {
		return DataUtil.BuildProxy(this, AD, clientAD, url);
	}
	
	/**
	 * 生成第三方webapp代理地址
	 * @param url
	 * @return
	 */
	public String buildWebProxyUrl(String url, String charset, String webappcode, String iswebapp) {
		return DataUtil.BuildWebProxy(this, url, charset, webappcode, iswebapp);
	}
}
