/*
 * Reads telephony identifiers and derives a device ID, caching the IMEI, SIM serial and device ID
 * in static fields after the first lookup so later calls skip the system services.
 */
package com.gartavan.aiyou.tool;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.MD5Util;

public class Phone
{
	static String Imsi = null;
	static String Imei = null;
	static String appDeviceId = null;
	
	
	/**
	 * 获取SimCard的状态
	 * @return
	 */
	public static int getSimState(){
		TelephonyManager mTelephonyManager=(TelephonyManager) AppContext.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getSimState();
	}
	
	public static String GetImei()
	{
		if (Imei != null) return Imei;
		final TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);  
		// A null result is stored as an empty string so the cache check above stops any further
		// lookups.
		Imei = tm.getDeviceId();
		if (Imei == null)	
			Imei = "";
		return Imei;
	}

	public static String GetImsi()
	{
		if (Imsi != null) return Imsi;
		final TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);  
		// Imsi is filled from getSimSerialNumber, the SIM card's serial number.
		Imsi = tm.getSimSerialNumber();
		if (Imsi == null)	
			Imsi = "";
		return Imsi;
	}
	
	
	
	
	/**
	 * 获得DeviceId
	 * @return
	 */
	public static String DeviceId()
	{	
		if(appDeviceId!=null) return appDeviceId;
		String m_szAndroidID = Settings.Secure.getString(AppContext.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		String m_imei = GetImei();	
		
		// The ID is the MD5 of the IMEI followed by ANDROID_ID; with no ANDROID_ID only the IMEI
		// is hashed.
		if (m_szAndroidID != null)
		{
			m_imei += m_szAndroidID;
		}
		
		 appDeviceId=MD5Util.getMD5String(m_imei);
		return appDeviceId;
	}
}
