package com.priteria.sdk2.http;

/**
 * Contract with two boolean methods taking text, URL, file name and return ID.
 */
public abstract interface networkinterface {

	public boolean recvText(String text, String url, String FileName,
			String ReturnID);

	public boolean recvFile(String text, String url, String FileName,
			String ReturnID);

}
