/*
 * Reads per-slot identifiers from a dual-SIM telephony service found by name at run time. All four
 * methods take the same steps: they reject a null context, reject any index but 0 or 1, load the
 * class, fetch the service object, look up a method taking one int, invoke it on that object and
 * cast the result to String. Nothing is cached, so every call repeats the lookups.
 */
package com.priteria.sdk.sim;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用 MSimTelephonyManager 读取卡1或卡2的信息
 */
public class SimUtil {
	// 获取卡1或卡2的ICC ID
	public static String ReflectICCID(Context context, int index) throws Exception, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (context == null) {
			throw new Exception("context 不能为空。");
		}
		// Only 0 and 1 pass; -1 or 2 throws a plain Exception before any reflection runs.
		if (index < 0 || index > 1) {
			throw new Exception("index 必须为小于2的正整数。");
		}
		// Throws ClassNotFoundException where the platform has no such class, and nothing here
		// catches it.
		Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
		// getSystemService returns null for an unknown service name, and invoking an instance
		// method on a null target throws NullPointerException.
		Object obj = context.getSystemService("phone_msim");
		Method ms = cx.getMethod("getSimSerialNumber", int.class);
		// A null return passes through as null; a non-String result fails the cast with
		// ClassCastException.
		String iccid = (String) ms.invoke(obj, index);
		return iccid;
	}

	public static String ReflectPhoneNum(Context context, int index) throws Exception, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (context == null) {
			throw new Exception("context 不能为空。");
		}
		if (index < 0 || index > 1) {
			throw new Exception("index 必须为小于2的正整数。");
		}
		Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
		Object obj = context.getSystemService("phone_msim");
		Method getLine1Number = cx.getMethod("getLine1Number", int.class);
		String phoneNumber = (String) getLine1Number.invoke(obj, index);
		return phoneNumber;
	}

	public static String ReflectIMEI(Context context, int index) throws Exception, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (context == null) {
			throw new Exception("context 不能为空。");
		}
		if (index < 0 || index > 1) {
			throw new Exception("index 必须为小于2的正整数。");
		}
		Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
		Object obj = context.getSystemService("phone_msim");
		// Same flow as ReflectICCID; only the looked-up method name getDeviceId differs.
		Method getIMEI = cx.getMethod("getDeviceId", int.class);
		String imeiNumber = (String) getIMEI.invoke(obj, index);
		return imeiNumber;
	}

	public static String ReflectIMSI(Context context, int index) throws Exception, ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (context == null) {
			throw new Exception("context 不能为空。");
		}
		if (index < 0 || index > 1) {
			throw new Exception("index 必须为小于2的正整数。");
		}
		Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
		Object obj = context.getSystemService("phone_msim");
		// Any exception thrown inside getSubscriberId arrives wrapped in
		// InvocationTargetException.
		Method getIMSI = cx.getMethod("getSubscriberId", int.class);
		String imsiNumber = (String) getIMSI.invoke(obj, index);
		return imsiNumber;
	}
}
