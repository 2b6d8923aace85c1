/*
 * Gathers the data for a file upload: identifying headers built as in the SOAP builder, free-form
 * string parameters, a list of files and a path for a downloaded file. AddParam only stores
 * parameters in a map. CreateParams serialises that map with Jackson into a JSON string and
 * appends it as a PARAMETERS header, so the parameters travel in the headers and not in the body.
 * CreateParams must therefore run after the last AddParam and before the headers are read, and
 * each extra call appends another PARAMETERS header. getURL points at the upload path on the host
 * taken from CoreData.
 */
package com.priteria.sdk2.http.data;

import android.content.Context;
import android.text.TextUtils;

import com.priteria.sdk.data.CoreData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class HttpUploadReborn {
	/**
	 * 文件上传请求数据
	 * 上传参数使用键值对，以Json格式组织
	 * */
	public Context mContext;
	private CoreData mCoreData;
	private String mUrlAndPort;
	public ArrayList<NameValuePair> mheaders = new ArrayList<NameValuePair>();
	public Map mParams = new HashMap();
	public ArrayList<NameValuePair> uploadFiles = new ArrayList<NameValuePair>();
	public String downloadFile = "";

	/**
	 * 构造函数
	 * @param context 应用上下文对象
	 * @param AD app应用外部AD号
	 * @param clientAD
	 * @param urlParam
	 * @param userLoginID 用户登入号
	 * @param isbase64
	 * @param filePath 下载存放的文件路径
	 */
	public HttpUploadReborn(Context context, String AD, String clientAD, String urlParam, 
			String userLoginID, boolean isbase64, String filePath) {
		mContext = context;
		try {
			mCoreData = new CoreData(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUrlAndPort = mCoreData.getAccessUrl();
		// TextUtils.isEmpty treats null and the empty string alike, so either one falls back to
		// the number from CoreData.
		if (TextUtils.isEmpty(userLoginID)) {
			userLoginID = mCoreData.getNumber();
		}
		mheaders.add(new BasicNameValuePair("AD", AD));
		mheaders.add(new BasicNameValuePair("URLPARAM", urlParam));
		mheaders.add(new BasicNameValuePair("USERLOGINID", userLoginID));
		mheaders.add(new BasicNameValuePair("CLIENTAD", clientAD));
		mheaders.add(new BasicNameValuePair("TFID", mCoreData.getTFID()));
		mheaders.add(new BasicNameValuePair("IMEI", mCoreData.getIMEI()));
		mheaders.add(new BasicNameValuePair("SIMSN", mCoreData.getIMSI()));
		mheaders.add(new BasicNameValuePair("VERSION", "v1.0"));
		// 是否是base64编码数据
		if (isbase64) {
			mheaders.add(new BasicNameValuePair("ISBASE64", "true"));
		} else {
			mheaders.add(new BasicNameValuePair("ISBASE64", "false"));
		}
		// The path is stored as given and handed back by getDownFilePath.
		downloadFile = filePath;
	}

	/**
	 * 添加上传参数
	 * @param name 参数名
	 * @param value 参数值
	 */
	public void AddParam(String name,String value){
		// A repeated name overwrites the earlier value, because the values are kept in a map.
		mParams.put(name, value);
	}
	
	/**
	 * 添加要上传的文件全路径
	 * @param fileName 文件参数名
	 * @param filePathName 文件全路径
	 */
	public void AddUploadFile(String fileName,String filePathName){
		// Files are kept in a list, so the same field name may appear more than once; each pair
		// holds a field name and a full file path.
		uploadFiles.add(new BasicNameValuePair(fileName,filePathName));
	}
	
	/**
	 * 本地参数生成
	 */
	public void CreateParams() {
		// 参数以Json串经头参数PARAMETERS传输
		ObjectMapper objMapper = new ObjectMapper();
		// If serialisation fails, the exception is printed and the PARAMETERS header is still
		// added with an empty value.
		String strQuest = "";
		try {
			// For example, parameters a=1 and b=2 give {"a":"1","b":"2"}, though HashMap does not
			// fix the order of the keys.
			strQuest = objMapper.writeValueAsString(mParams);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mheaders.add(new BasicNameValuePair("PARAMETERS", strQuest));
	}
	
	/**
	 * 获取http参数（键值对）
	 * @return
	 */
	public String getParams(){
		// HashMap.toString gives text like {a=1}, which is not the JSON sent in PARAMETERS.
		return mParams.toString();
	}
	
	/**
	 * 获取http头参数
	 * @return 头参数列表
	 */
	public ArrayList<NameValuePair> getHeaders() {
		return mheaders;
	}
	
	/**
	 * 获取要上传的文件列表
	 * @return
	 */
	public ArrayList<NameValuePair> getFiles(){
		return uploadFiles;
	}
	
	/**
	 * 获取下载存放的文件路径（全路径）
	 * @return
	 */
	public String getDownFilePath(){
		return downloadFile;
	}

	/**
	 * 获取网站请求地址
	 * 
	 * @return
	 */
	public String getURL() {
		return "http://" + mUrlAndPort + "/connYDJW_v1/v1/upload";

	}

}
