/*
 * Writes info-level Android log lines under the fixed IM_LOGIN tag.
 */
package com.gartavan.aiyou.init;

import android.util.Log;

public class LogUtils {
	
public static final String TAG="IM_LOGIN";
	
	public static void IM_Login_Log(String info){
			Log.i(TAG, info);
	}

}
