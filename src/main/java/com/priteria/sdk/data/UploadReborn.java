/*
 * Prepares a multipart upload request. Callers add string parameters and one file with
 * addParameter and setFilePart, then call getHttpPost, which sends every header as a text part
 * plus the file part to the upload endpoint. All parameters travel as one JSON object in a
 * PARAMETERS part.
 */
package com.priteria.sdk.data;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadReborn extends BaseReborn {
	
	private String mFilePartName;
	private File mFile;
	private Map<String, String> mParameter = new HashMap<String, String>();
	
	public UploadReborn(Context con, String ad) {
		super(con, ad);
	}
	
	public void addParameter(String key, String value) {
		mParameter.put(key, value);
	}
	
	public void setFilePart(String partName, File file) {
		this.mFilePartName = partName;
		this.mFile = file;
	}

	
	/**
	 * Each call appends another PARAMETERS entry to the shared list, so calling it more than once,
	 * directly or through getHttpPost, sends duplicate parts.
	 */
	@Override
	public ArrayList<NameValuePair> getHeaders() {
		JSONObject jsonObject = new JSONObject(mParameter);
		String parameterString = jsonObject.toString();
		mheaders.add(new BasicNameValuePair("PARAMETERS", parameterString));
		return super.getHeaders();
	}
	
	private String getUploadUrl() {
		return "http://"+mUrlAndPort+"/connYDJW_v1/v1/upload";
	}


	/**
	 * 构建multipart上传请求
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public HttpPost getHttpPost() throws UnsupportedEncodingException {
		MultipartEntity reqEntity = new MultipartEntity();
		ArrayList<NameValuePair> headers = getHeaders();
		for (NameValuePair nvp:headers) {
			reqEntity.addPart(nvp.getName(), new StringBody(nvp.getValue()));
		}
		// setFilePart must be called first; the file's part name is sent as its own text field
		// next to the file.
		reqEntity.addPart("FILES.FILEPARAMNAME", new StringBody(mFilePartName));
		reqEntity.addPart("FILES.FILESLIST", new FileBody(mFile));
        HttpPost httpPost = new HttpPost(getUploadUrl());
		httpPost.setEntity(reqEntity);
		return httpPost;
	}
	
}
