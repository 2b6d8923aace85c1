/*
 * Shared constants: the content provider URI and the path segments appended to it, the two
 * broadcast actions DataChangeReceiver listens for, the package names that gate DataUtil's
 * write-backs, and the time string that CheckPermissins compares with the current time.
 */
package com.priteria.sdk.data;

import android.net.Uri;

public class DataConstant {

	public final static Uri CONTENT_URI = Uri
			.parse("content://com.priteria.smc.userdata");
	
	/**
	 * Path segment appended to CONTENT_URI; CoreData passes ALL for its read and both of its
	 * writes.
	 */
	public static final String ALL = "all";
	public static final String ITEM = "item";

	public static final String USERALL = "userAll";
	public static final String USERITEM = "userItem";
	
	public static final String UserDataChange = "com.priteria.userdata.change";
	
	public static final String CoreDataChange = "com.priteria.coredata.change";
	
	
	public static final String ONLINE_STATUS = "online_status";
	
	public static final String SmcPackageName = "com.dorrilin.hitomservice";
	public static final String PoliceDeskPackage = "org.dorrilin.policelauncher6";
	
	public static final String STARTCHECKTIME = "2000-01-01 00:00:00";

}
