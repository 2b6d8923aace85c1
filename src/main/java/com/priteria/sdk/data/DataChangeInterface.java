/*
 * Callback contract that DataChangeReceiver invokes when a change broadcast arrives.
 */
package com.priteria.sdk.data;

public  interface DataChangeInterface {
	/**
	 * 核心数据改变时回调
	 */
public void CoreDataChange();
	/**
	 * 用户数据改变时回调
	 */
public void UserDataChange(); 
}
