/*
 * Packs one app-usage event into a JSON string and hands it to a service in another package by
 * starting it with an explicit Intent. sendLog adds an optional source tag. BuildLog collects the
 * address, the CoreData values, the app name, version and package, and a timestamp into a string
 * map. hashMapToJson turns that map into JSON with Jackson. A serialization failure reaches the
 * caller as an exception and nothing is sent.
 */
package com.priteria.sdk2.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.DataConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class AppUseLogUtil {
	/**
	 * The receiving service must declare this action; it works together with the setPackage call
	 * in sendLog.
	 */
	public static final String COMMONLOGACTION ="com.priteria.clientcheck.service.mainservice.commonlogaction";
	/**业务日志，Key**/
	public static final String APPUSEINFO = "APPUSEINFO";
	/**类型Key**/
	public static final String DT_CODE = "DT_CODE";
	/**日志Key**/
	public static final String LOGOBJECT = "LOGOBJECT";
	/**机器代码**/
	public static final String MACHINE_ID="MACHINE_ID";
	/**应用名称**/
	public static final String APPNAME="APPNAME";
	/**应用版本**/
	public static final String VERSION = "VERSION";
	/**单位代码**/
	public static final String UNITID="UNITID";
	/**单位名称**/
	public static final String UNITNAME = "UNITNAME";
	/**包名**/
	public static final String APPPACKAGE = "APPPACKAGE";
	/**当前地址**/
	public static final String APPAD = "APPAD";
	/**操作时间**/
	public static final String USETIME = "USETIME";
	/**日志内容**/
	public static final String USELOG = "USELOG";
	/**
	 * 发送业务日志
	 * @param context 上下文
	 * @param ad 当前所在地址
	 * @param logfrom 日志开头注明信息，如果不需要输null
	 * @param log 日志内容
	 * @throws Exception 
	 */
	public static synchronized void sendLog(Context context,String ad,String logfrom,String log) throws Exception{
		// The method is synchronized on the class, so concurrent callers send one at a time. With
		// logfrom "login" and log "ok" the text becomes "{{login}}ok".
		if (logfrom!=null){
			log="{{"+logfrom+"}}"+log;
		}
    	String logContent = BuildLog(context,ad,log);      
        // setPackage below makes the Intent explicit, which startService requires on Android 5.0
        // and later; the receiver reads LOGOBJECT for the JSON and DT_CODE for its type, here
        // always APPUSEINFO.
        Intent intent = new Intent();     
        //设置Action   
        intent.setAction(COMMONLOGACTION);  
        //传值  
        intent.putExtra(LOGOBJECT, logContent); 
        intent.putExtra(DT_CODE, APPUSEINFO);
        //设置包名
        intent.setPackage(DataConstant.PoliceDeskPackage);
        //启动服务
        context.startService(intent);
    }
	/**
	 * 生成业务日志
	 * @param context 上下文
	 * @param ad		当前所在地址
	 * @param useLog	日志内容
	 * @return			json格式的map
	 * @throws Exception 
	 */
	private static String BuildLog(Context context,String ad,String useLog) throws Exception{
		CoreData coredata = new CoreData(context);
        String imei = coredata.getIMEI();
        String unitId = coredata.getUnitID();
        String unitName = coredata.getUnit();        
        String packageName = context.getPackageName();
        String useTime = GetAllDate(System.currentTimeMillis());
        // Empty defaults keep these keys present in the JSON when the package lookup below fails.
        String appName ="";
        String appVersion="";
        PackageInfo packinfo;
		try {
			packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appName = packinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
	        appVersion = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

        // HashMap gives no fixed key order, so the JSON field order may vary; a null value is
        // written by Jackson as JSON null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(APPAD, ad);
        map.put(APPNAME, appName);
        map.put(APPPACKAGE, packageName);
        map.put(MACHINE_ID, imei);
        map.put(UNITID, unitId);
        map.put(UNITNAME, unitName);
        map.put(USELOG, useLog);
        map.put(USETIME, useTime);
        map.put(VERSION, appVersion);
        return hashMapToJson(map);		
	}
	/**
	 * Map转换Json
	 */
	@SuppressWarnings("unchecked")
	private static String hashMapToJson(HashMap map) throws Exception {
	    String string = "";
	    ObjectMapper mapper = new ObjectMapper();
	    try {
	        string = mapper.writeValueAsString(map);
	    } catch (Exception e) {
	        e.printStackTrace();
	        // The exception is rethrown after printing, so sendLog stops before starting the
	        // service.
	        throw e;
	    }
	    return string;
	}
	public static String GetAllDate(long time){
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, unshared;
		// the device's default time zone applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(time);
		return format.format(dt); 
	}
}
