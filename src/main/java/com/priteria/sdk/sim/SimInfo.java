/*
 * Thin static facade: each getter passes context and slot index unchanged to the matching SimUtil
 * call, so its checks, exceptions and null results come straight through.
 */
package com.priteria.sdk.sim;

import android.content.Context;

public class SimInfo {

	public static String getSimICCID(Context context, int index) throws Exception {
		return SimUtil.ReflectICCID(context, index);
	}

	public static String getSimPhoneNumber(Context context, int index) throws Exception {
		return SimUtil.ReflectPhoneNum(context, index);
	}

	public static String getSimIMEI(Context context, int index) throws Exception {
		return SimUtil.ReflectIMEI(context, index);
	}

	public static String getSimIMSI(Context context, int index) throws Exception {
		return SimUtil.ReflectIMSI(context, index);
	}
}
