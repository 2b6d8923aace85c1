/*
 * Contract for receiving a byte buffer or resultdata, each with URI and file name.
 */
package com.priteria.sdk2.http;

import com.priteria.sdk2.http.data.resultdata;

public abstract interface hinetworkinterface {

	public void writeBuffer(byte[] buf, String uri, String filename);

	public void RequstData(resultdata Data, String uri, String filename);

}
