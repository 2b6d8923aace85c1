/*
 * Runs startup checks on the host app and reports each failure in two ways: an advice dialog for
 * the user and a thrown Exception for the caller. CheckDesk inspects the package's activity
 * declarations through PackageManager. The Extends4 methods test the class of the given Context,
 * or of its application, against the SDK's base classes. Every check returns normally on success,
 * so a caller learns of a failure only through the exception.
 */
package com.priteria.sdk.manager;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import com.priteria.sdk.util.ShowMyDialog;
import com.priteria.sdk2.manager.PriteriaActivity;
import com.priteria.sdk2.manager.PriteriaApplication;
import com.priteria.sdk2.manager.PriteriaFragmentActivity;
import com.priteria.sdk2.manager.PriteriaTabActivity;

import java.util.List;

public class AppSafeCheck {
	
	private static final String OtherDeskFilterParam = ".hnisi_entra";
	private static final String OtherDeskCategory = "android.intent.category.DEFAULT";
	
	private static final String SafeDeskFilterParam = "gzga.intent.action.MAIN";
	private static final String SafeDeskCategory = "gzga.intent.category.LAUNCHER";
	
	/**
	 * The default desk check throws first, so the other desk check runs only when the app has no
	 * launch intent.
	 */
	public static void CheckDesk(Context context)throws Exception{
		String packagename = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		
		DefaultDeskCheck(context,pm,packagename);
		
		// 判断如果有其他普通桌面，则不通过
		OtherDeskCheck(context,pm,packagename);
	}

	private static void DefaultDeskCheck(Context context, PackageManager pm,
			String packagename)throws Exception {
		// getLaunchIntentForPackage returns null when the package declares no launcher entry
		// point. Any non-null intent means the app shows on an ordinary home screen, so the check
		// fails.
		Intent intent = pm.getLaunchIntentForPackage(packagename);
		if(intent != null){
			new ShowMyDialog(context).ShowAdviceMsg("　　为了保证公安信息安全，不允许应用出现在普通桌面上！\n"
					+ "　　将无法获取到本机信息！");
			throw new Exception("为了保证公安信息安全，不允许应用出现在普通桌面上！");
		}
	}

	private static void OtherDeskCheck(Context context, PackageManager pm,
			String packagename)throws Exception {
		// The action is the package name with OtherDeskFilterParam appended, and setPackage limits
		// the query to this app's own activities. Only an activity declared here with that action
		// and the DEFAULT category fails the check.
		Intent intent = new Intent(packagename+OtherDeskFilterParam);
		intent.addCategory(OtherDeskCategory);
		intent.setPackage(packagename);
		
		List<ResolveInfo> resolveinfos = pm.queryIntentActivities(intent, 0);
		// A null list counts the same as an empty one, which is a pass.
		if(resolveinfos != null && resolveinfos.size() > 0){
			new ShowMyDialog(context).ShowAdviceMsg("　　为了保证公安信息安全，不允许应用出现在非安全桌面上！\n"
					+ "　　将无法获取到本机信息！");
			throw new Exception("为了保证公安信息安全，不允许应用出现在非安全桌面上！");
		}
	}

	@SuppressWarnings("unused")
	private static void SafeDeskCheck(Context context, PackageManager pm,
			String packagename)throws Exception{ 
		Intent intent = new Intent(SafeDeskFilterParam);
		intent.addCategory(SafeDeskCategory);
		intent.setPackage(packagename);
		
		List<ResolveInfo> resolveinfos = pm.queryIntentActivities(intent, 0);
		if(resolveinfos != null && resolveinfos.size() > 0){
			return;
		}
		
		new ShowMyDialog(context).ShowAdviceMsg("　　为了保证公安信息安全，请将应用放在安全桌面上！\n"
				+ "　　将无法获取到本机信息！");
		throw new Exception("为了保证公安信息安全，请将应用放在安全桌面上！");
	}
	
	/**
	 * Only the three listed base types are checked. FragmentActivity and TabActivity are Activity
	 * subclasses, so they are tested before Activity. A context that is none of them, such as a
	 * Service, passes without any check.
	 */
	public static void Extends4PriteriaBase(Context context)throws Exception{
		if(context instanceof FragmentActivity){
			// The empty branch is the passing case; only the else branch reports a failure.
			if(context instanceof PriteriaFragmentActivity){
				
			}else{
				// The dialog call is made before the throw, so it runs even when the caller
				// catches the exception.
				new ShowMyDialog(context).ShowAdviceMsg("　　为了给用户提供一个良好的报错处理效果，请继承HitownFragmentActivity类。\n"
						+ "　　将无法获取到本机信息！");
				throw new Exception("为了给用户提供一个良好的报错处理效果，请继承HitownFragmentActivity类。");
			}
		}else if(context instanceof TabActivity){
			if(context instanceof PriteriaTabActivity){
				
			}else{
				new ShowMyDialog(context).ShowAdviceMsg("　　为了给用户提供一个良好的报错处理效果，请继承HitownTabActivity类。\n"
						+ "　　将无法获取到本机信息！");
				throw new Exception("为了给用户提供一个良好的报错处理效果，请继承HitownTabActivity类。");
			}
		}else if(context instanceof Activity){
			if(context instanceof PriteriaActivity){
				
			}else{
				new ShowMyDialog(context).ShowAdviceMsg("　　为了给用户提供一个良好的报错处理效果，请继承HitownActivity类。\n"
						+ "　　将无法获取到本机信息！");
				throw new Exception("为了给用户提供一个良好的报错处理效果，请继承HitownActivity类。");
			}
		}
	}
	public static void Extends4PriteriaApp(Context context)throws Exception{
		// Because getApplicationContext is used, any Context, such as an Activity or a Service,
		// can be checked against the app-wide Application object.
		if(context.getApplicationContext() instanceof PriteriaApplication){
			
		}else{
			new ShowMyDialog(context).ShowAdviceMsg("　　为了收集应用崩溃信息，请使用HitownApplication类，作为应用的Application。\n"
					+ "　　将无法获取到本机信息！");
			throw new Exception("为了收集应用崩溃信息，请使用HitownApplication类，作为应用的Application。");
		}
	}
}
