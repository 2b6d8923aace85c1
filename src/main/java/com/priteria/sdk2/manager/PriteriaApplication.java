/*
 * Installs, when the application is created, a default uncaught-exception handler. The handler
 * first sends a crash record to the launcher's log service, then passes the throwable to the
 * handler installed before it. The record is a JSON object of string fields: time, app label,
 * version, package, device and OS description, and the full stack trace. It is sent through
 * startService with the log action, the APPERROR data code and an explicit package.
 */
package com.priteria.sdk2.manager;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.priteria.sdk.data.DataConstant;
import com.priteria.sdk.manager.ManagerConstant;
import com.priteria.sdk2.common.AppUseLogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Application base class that collects crash information: an uncaught exception is sent as an
 * APPERROR record to the launcher's common-log service, then handed on to the previous handler.
 */
public class PriteriaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Captured before it is replaced, so the crash still reaches the handler that was
		// installed earlier.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// A failure to build or send the record is only logged, so the crash is still
				// handed on below.
				try {
					sendErrorLog(ex);
				} catch (Exception e) {
					Log.e("PriteriaApplication", "crash record not sent", e);
				}
				// When no earlier handler exists, the throwable stops here.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	private void sendErrorLog(Throwable ex) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		PackageInfo packinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// The time comes from AppUseLogUtil.GetAllDate, formatted like the other log records.
		map.put(ManagerConstant.ERROR_TIME, AppUseLogUtil.GetAllDate(System.currentTimeMillis()));
		map.put(ManagerConstant.APP_NAME, packinfo.applicationInfo.loadLabel(getPackageManager()).toString());
		map.put(ManagerConstant.APP_VER, packinfo.versionName);
		map.put(ManagerConstant.APP_PACKAGE, getPackageName());
		map.put(ManagerConstant.ERROR_SYSINFO, Build.MANUFACTURER + " " + Build.MODEL
				+ " Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		map.put(ManagerConstant.ERROR_APPINFO, trace.toString());

		Intent intent = new Intent(ManagerConstant.COMMONLOGACTION);
		intent.putExtra(ManagerConstant.LOGOBJECT, new JSONObject(map).toString());
		intent.putExtra(ManagerConstant.DT_CODE, ManagerConstant.DT_CODE_APPERROR);
		// setPackage makes the intent explicit, so it reaches only the service in the launcher
		// package.
		intent.setPackage(DataConstant.PoliceDeskPackage);
		startService(intent);
	}
}
