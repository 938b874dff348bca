/*
 * Looks up the device OAID through the optional MyOAID library and answers through the callback in
 * every branch, with an empty result when the library or the device lacks support.
 */
package com.cybenia.common.module.oaid;

import android.content.Context;

import com.cybenia.common.callback.ResultCallBack;
import com.flayone.oaid.MyOAID;

public class OaidSdkManager {
	private static OaidSdkManager instance = null;
	static boolean hasOaidApi = false;

	public static OaidSdkManager getInstance(){
		if(instance == null){
			instance = new OaidSdkManager();
			try {
				// Probes for the library by reflection on the first getInstance call only; getOAID
				// then relies on the stored hasOaidApi flag.
				Class.forName("com.flayone.oaid.MyOAID");
				hasOaidApi = true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				hasOaidApi = false;
			}
		}
		return instance;
	}
	
	public void getOAID(Context context, final ResultCallBack callBack){
		if(hasOaidApi){
			//判断是否支持OAID
			if(MyOAID.isSupportOAID(context)){
				//获取OAID
				MyOAID.getOAID(context, new com.flayone.oaid.ResultCallBack() {
					@Override
					public void onResult(String result) {
						callBack.onSuccess(result);
					}
				});
			}else{
				//暂不支持，返回为空
				callBack.onSuccess("");
			}
		}else{
			callBack.onSuccess("");
		}
	}
}
