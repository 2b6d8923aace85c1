package com.priteria.sdk.data;

import android.content.Context;

public class HttpReborn extends BaseReborn{
	
	
	public HttpReborn(Context con, String ad) {
		super(con, ad);
	}

	/**
	 * 调试用：使用指定的地址和端口
	 * @param ip
	 * @return
	 */
	public String getAccessUrlDebug(String ip)
	{
		return "http://"+ip+"/connYDJW_v1/v1/commPorxy";
		
	}
	
	public String getAccessUrl()
	{
		return "http://"+mUrlAndPort+"/connYDJW_v1/v1/commPorxy";
	}
	
	public String getAccessUploadUrl()
	{
		return "http://"+mUrlAndPort+"/connYDJW_v1/v1/upload";
	}
}
