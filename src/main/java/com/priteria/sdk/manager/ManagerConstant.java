/*
 * Holds only string constants, with no methods or state: a dotted action name, the status and msg
 * keys, codes kept as text, DT_CODE_ values, field-name keys, and a nested group of keys under
 * StartAppBean. Several names share one value, so an equal string can come from more than one
 * constant.
 */
package com.priteria.sdk.manager;

/**
 * 服务端返回参数
 * 
 * */
public class ManagerConstant {
	/**
	 * Every field is a compile-time constant, so its value is inlined into any class that reads
	 * it, and a change here only takes effect once those classes are recompiled.
	 */
	public static final String COMMONLOGACTION = "com.priteria.clientcheck.service.mainservice.commonlogaction";
	public static final String STATUS = "status";
	public static final String MSG = "msg";

	/**
	 * These codes are Strings, not numbers, so they must be matched with equals against text; each
	 * name's suffix repeats its value.
	 */
	public static final String ET_CODE_200000005 = "200000005";
	public static final String ET_CODE_200000006 = "200000006";
	public static final String ET_CODE_200000007 = "200000007";
	public static final String ET_CODE_200000008 = "200000008";
	public static final String ET_CODE_300000001 = "300000001";
	public static final String ET_CODE_300000002 = "300000002";
	public static final String ET_CODE_300000003 = "300000003";
	public static final String ET_CODE_400000001 = "400000001";
	public static final String ET_CODE_400000002 = "400000002";

	public static final String DT_CODE_ZDLLXX = "ZDLLXX";
	public static final String DT_CODE_YYLLXX = "YYLLXX";
	public static final String DT_CODE_WSSYQK = "WSSYQK";
	public static final String DT_CODE_ZDKJQK = "ZDKJQK";
	public static final String DT_CODE_ZDWLSYQK = "ZDWLSYQK";
	public static final String DT_CODE_ZDDLQK = "ZDDLQK";
	public static final String DT_CODE_YYAZRZ = "YYAZRZ";
	// 应用启动日志
	public static final String DT_CODE_APPSTARTLOG = "APPSTARTLOG";
	// 应用下载日志
	public static final String DT_CODE_APPDOWNLOAD = "APPDOWNLOAD";
	// 应用使用信息
	public static final String DT_CODE_APPUSEINFO = "APPUSEINFO";
	// 应用错误
	public static final String DT_CODE_APPERROR = "APPERROR";
	public static final String USETIME = "USETIME";
	public static final String USELOG = "USELOG";
	public static final String ERROR_TIME = "ERROR_TIME";
	/**
	 * APP_NAME, APP_VER and APP_PACKAGE have underscores, while APPNAME, VERSION and APPPACKAGE
	 * below do not; these are different strings and cannot stand in for each other as keys.
	 */
	public static final String APP_NAME = "APP_NAME";
	public static final String APP_VER = "APP_VER";
	public static final String APP_PACKAGE = "APP_PACKAGE";
	public static final String ERROR_SYSINFO = "ERROR_SYSINFO";// 系统信息
	public static final String ERROR_APPINFO = "ERROR_APPINFO";
	public static final String LOGOBJECT = "LOGOBJECT";
	public static final String DT_CODE = "DT_CODE";
	public static final String APPNAME = "APPNAME";// 应用名字
	public static final String VERSION = "VERSION";// 版本
	public static final String UNITID = "UNITID";// 单位编号
	public static final String UNITNAME = "UNITNAME";// 单位名称
	public static final String APPPACKAGE = "APPPACKAGE";// 包名
	public static final String APPAD = "APPAD";
	/**
	 * Same value as DT_CODE_APPUSEINFO, so equals cannot tell the two apart.
	 */
	public static final String APPUSEINFO = "APPUSEINFO";

	/**
	 * This is a non-static inner class, yet its fields are constants and read as
	 * ManagerConstant.StartAppBean.NAME with no instance; APPNAME, VERSION, UNITID, UNITNAME and
	 * APPPACKAGE repeat the outer values exactly.
	 */
	public class StartAppBean {
		public static final String MACHINE_ID = "MACHINE_ID";
		public static final String START_TIME = "START_TIME";
		public static final String APPNAME = "APPNAME";
		public static final String VERSION = "VERSION";
		public static final String LONGITUDE = "LONGITUDE";
		public static final String LATITUDE = "LATITUDE";
		public static final String USERID = "USERID";
		public static final String USERNAME = "USERNAME";
		public static final String UNITNAME = "UNITNAME";
		public static final String UNITID = "UNITID";
		public static final String APPPACKAGE = "APPPACKAGE";
		public static final String GPSVALID = "GPSVALID";
		public static final String MNC = "MNC";
		public static final String LAC = "LAC";
		public static final String CELLID = "CELLID";
		public static final String STATIONID = "STATIONID";
		public static final String NETWORKID = "NETWORKID";
		public static final String SYSTEMID = "SYSTEMID";
		public static final String CELLLON = "CELLLON";
		public static final String CELLLAT = "CELLLAT";
		public static final String CELLVALID = "CELLVALID";
		public static final String LOG = "LOG";

	}
}
