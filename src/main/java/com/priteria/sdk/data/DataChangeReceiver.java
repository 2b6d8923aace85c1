/*
 * Routes each of the two change-broadcast actions from DataConstant to the matching
 * DataChangeInterface callback; CoreData registers it through DataUtil.RegisterBroadcast.
 */
package com.priteria.sdk.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收用户数据和核心数据改变的广播
 */
public class DataChangeReceiver extends BroadcastReceiver {
	private DataChangeInterface mChangeInterface;

	public DataChangeReceiver(DataChangeInterface dataChange){
		mChangeInterface =  dataChange;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent, any other action or a null callback all return without doing anything.
		if(intent==null){
			return;
		}
		String action = intent.getAction();
		if(DataConstant.UserDataChange.equals(action)){
			if(mChangeInterface!=null){
				mChangeInterface.UserDataChange();
			}
		}else if(DataConstant.CoreDataChange.equals(action)){
			if(mChangeInterface!=null){
				mChangeInterface.CoreDataChange();
			}
		}
	}
	
}
