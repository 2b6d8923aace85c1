/*
 * One result row, kept as a map from column name to string value; get returns an empty string
 * instead of null for a missing key or a stored null.
 */
package com.priteria.sdk2.http.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回数据行定义
 */
public class resultdataitem {
	public Map<String, String> mapData = new HashMap<String, String>();

	public resultdataitem() {
		mapData.clear();
	}

	public void clear() {
		mapData.clear();
	}

	public void put(String key, String value) {
		mapData.put(key, value);
	}

	public String get(String strKey) {
		String str = mapData.get(strKey);
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
}
