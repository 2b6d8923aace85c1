/*
 * Collects the identity headers carried by every request that the subclasses build. The
 * constructor loads a CoreData snapshot, copies the access host into mUrlAndPort and fills
 * mheaders once. Subclasses read mUrlAndPort to form endpoint URLs and send mheaders as request
 * fields, and setUrlParam only appends to that same list.
 */
package com.priteria.sdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseReborn {

	CoreData mCoreData;
	String mAD;
	Context mContext;
	String mUrlAndPort;
	/**
	 * Header list shared with subclasses; getHeaders returns this same list, so any change a
	 * caller makes persists on the object.
	 */
	ArrayList<NameValuePair> mheaders = new ArrayList<NameValuePair>(); 
	public BaseReborn(Context context, String ad)
	{
		mContext = context;
		try {
			mCoreData = new CoreData(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mAD = ad;
		mUrlAndPort = mCoreData.getAccessUrl();
		
		mheaders.add(new BasicNameValuePair("AD", mAD));//智网业务编码
		mheaders.add(new BasicNameValuePair("TFID", mCoreData.getTFID()));//TF卡ID
		mheaders.add(new BasicNameValuePair("IMEI", mCoreData.getIMEI()));//手机的IMEI号
		mheaders.add(new BasicNameValuePair("USERLOGINID",mCoreData.getNumber()));//警号
		mheaders.add(new BasicNameValuePair("SIMSN", mCoreData.getIMSI()));//SIM卡的ID号
		mheaders.add(new BasicNameValuePair("VERSION", "1"));//令牌版本号
		mheaders.add(new BasicNameValuePair("ISBASE64", "false"));
		mheaders.add(new BasicNameValuePair("APP_PACKAGENAME", mContext.getPackageName()));
		// If either package lookup fails, only the APP_ID entry is missing; the other headers have
		// already been added.
		try {
			context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String name = packinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			mheaders.add(new BasicNameValuePair("APP_ID", name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public ArrayList<NameValuePair> getHeaders()
	{
		return mheaders;
	}
	
	/**
	 * Appends rather than replaces, so calling it twice leaves two URLPARAM entries.
	 */
	public void setUrlParam(String urlParam)
	{
		mheaders.add(new BasicNameValuePair("URLPARAM", urlParam));
	}

}
