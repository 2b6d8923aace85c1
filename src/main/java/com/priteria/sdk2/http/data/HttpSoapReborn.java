/*
 * Builds a SOAP request for one service method together with the HTTP header properties that
 * identify the app, the user and the device, and supplies the endpoint URL. The constructor reads
 * device values and the access host from CoreData and fills the header list in a fixed order. The
 * caller then adds parameters through addProperty before reading getQuest, getHeaders and getURL.
 * The header list and the request object are public and are returned as the same objects, so
 * anything a caller changes on them shows up here as well.
 */
package com.priteria.sdk2.http.data;

import android.content.Context;

import com.priteria.sdk.data.CoreData;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;

public class HttpSoapReborn {
	public Context mContext;
	private String mUrlAndPort;
	private boolean dotNet = false;
	
	public boolean isDotNet() {
		return dotNet;
	}

	public void setDotNet(boolean dotNet) {
		this.dotNet = dotNet;
	}

	public String nameSpace = null;
	public String methodName = null;
	public List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
	public SoapObject request = null;
	
	private CoreData mCoreData;

	/**
	 * 根据软件号、手机号、地址、命名空间等生成对象
	 * @param context 
	 * @param AD 软件号
	 * @param clientAD 活动编码
	 * @param urlParam 接口类型参数
	 * @param userLoginID 用户登入号，为空时使用手机号
	 * @param isbase64 是否Base64编码传输
	 */
	public HttpSoapReborn(Context context, String nameSpace, String methodName, String AD, String clientAD,
			String urlParam, String userLoginID, boolean isbase64) {
		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.request = new SoapObject(nameSpace, methodName);
		this.mContext = context;
		
		try {
			// CoreData supplies the access host and every device value used in the headers below.
			mCoreData = new CoreData(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUrlAndPort = mCoreData.getAccessUrl();

		// A null or empty login ID falls back to the number that CoreData reports.
		if (userLoginID == null || userLoginID.equals("")) {
			userLoginID = mCoreData.getNumber();
		}
		headers.add(new HeaderProperty("AD", AD));
		headers.add(new HeaderProperty("URLPARAM", urlParam));
		headers.add(new HeaderProperty("USERLOGINID", userLoginID));
		headers.add(new HeaderProperty("CLIENTAD", clientAD));
		headers.add(new HeaderProperty("TFID", mCoreData.getTFID()));
		headers.add(new HeaderProperty("IMEI", mCoreData.getIMEI()));
		headers.add(new HeaderProperty("SIMSN", mCoreData.getIMSI()));
		headers.add(new HeaderProperty("VERSION", "v1.0"));
		// 是否是base64编码数据
		if (isbase64) {
			headers.add(new HeaderProperty("ISBASE64", "true"));
		} else {
			headers.add(new HeaderProperty("ISBASE64", "false"));
		}
	}

	/**
	 * 获取头参数
	 * 
	 * @return
	 */
	public List<HeaderProperty> getHeaders() {
		return headers;
	}

	/**
	 * 获取请求参数
	 * 
	 * @return
	 */
	public SoapObject getQuest() {
		return request;
	}

	/**
	 * 添加请求参数
	 * 
	 * @param name
	 * @param value
	 */
	public void addProperty(String name, Object value) {
		request.addProperty(name, value);
	}

	/**
	 * 获取网站请求地址
	 * 
	 * @return
	 */
	public String getURL() {
		return "http://" + mUrlAndPort + "/connYDJW_v1/v1/commPorxy";
	}
}
