/*
 * Flags device models that need special audio handling, judged from Build fields and a system-info
 * string. phoneIsGalaxy_Dev matches listed model codes but excludes custom-ROM builds;
 * checkPhoneStreamHaveConvert_Device matches a fixed model list first, then substring rules over
 * the lowercased system info. Neither method caches its answer, so each call re-reads the Build
 * fields.
 */
package com.gartavan.aiyou.tool;

import android.os.Build;
import android.util.Log;

import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;

public class PhoneAdapter
{
	public static final String TAG = "PhoneAdapter";
	
	/**
	 * 统一处理有问题的Samsung Galaxy设备
	 * @return
	 */
	public static boolean phoneIsGalaxy_Dev() {
		
		// Prefix checks catch whole model families, so GT-I9300 matches GT-I930; the
		// equalsIgnoreCase entries must match the full model name.
		if ( 
	              Build.MODEL.startsWith("GT-I930") || Build.MODEL.equalsIgnoreCase("SCH-I939") || Build.MODEL.startsWith("GT-I950") || Build.MODEL.equalsIgnoreCase("SCH-I959") 
	              //galaxyS3有问题的设备列表统计
	              || Build.MODEL.startsWith("GT-N71") || Build.MODEL.startsWith("GT-N70")
	              || Build.MODEL.startsWith("GT-I92") || Build.MODEL.startsWith("GT-I889")
	              || Build.MODEL.startsWith("GT-I900") || Build.MODEL.startsWith("GT-I910") 
	              || Build.MODEL.contains("GT-S5660") 
	              //galaxyS2有问题的设备列表统计
	              || Build.MODEL.equalsIgnoreCase("GT-I9008")          
	              || Build.MODEL.equalsIgnoreCase("GT-I9000") || Build.MODEL.equalsIgnoreCase("GT-I9003") 
	              || Build.MODEL.equalsIgnoreCase("SPH-D700") ||  Build.MODEL.equalsIgnoreCase("SGH-I897") 
	              || Build.MODEL.equalsIgnoreCase("SGH-T959")  || Build.MODEL.equalsIgnoreCase("SCH-I500")
	              || Build.MODEL.equalsIgnoreCase("SCH-I400")
	     ) 
	     {
	         // Builds whose ID equals one of the listed ROM names or whose host starts with
	         // cm-build are excluded, so a GT-I9300 running such a build returns false.
	         if ("MIUI".equalsIgnoreCase(Build.ID) || "Cyanogen".equalsIgnoreCase(Build.ID) || "CyanogenMod".equalsIgnoreCase(Build.ID) || "GRJ22".equalsIgnoreCase(Build.ID) || Build.HOST.startsWith("cm-build")) {
	             return false;
	         } else {        
	             Log.i(TAG, "比较特殊的设备需要对扬声器特殊处理..");
	             return true;
	         }
	     } else {
	         return false;
	     }
	}
	
	
	/**
	 *对特殊的机器设置标记
	 * @return
	 */
	public static boolean checkPhoneStreamHaveConvert_Device(){
		//未定义的特殊机器类型，需要针对声音额外处理
		 boolean need_convert_stream = false;
		
		// Exact model names use equals and partial ones contains, so a model name that merely
		// contains one of the partial names matches and returns true without reading system info.
		if (  Build.MODEL.equals("HUAWEI G510-0010") 
				||Build.MODEL.equals("vivo Y1")
				||Build.MODEL.contains("HTC Desire") 
				||Build.MODEL.contains("HTC Wildfire") 
				||Build.MODEL.contains("HTC X920e")
				//补上对华为G510的适配
				||Build.MODEL.equals("HUAWEI G510-0010")
			){
			return true;
		}else{
			//获得整个系统的信息
			String system_info = AppUtils.getSystemInfo().toString();
			// An empty system-info string leaves the flag false.
			if (!StringUtils.stringEmpty(system_info)) {
				// Lowercasing lets every rule below be written in lower case; several vendor rules
				// carry exclusions, e.g. a string holding the vendor name and t92 does not match
				// that rule, and the manufacturer rule is dropped when v880 appears.
				system_info = system_info.toLowerCase();
				//需要转换的机器
				if (
					system_info.indexOf("bird")>-1||
					system_info.indexOf("gionee")>-1||
					system_info.indexOf("dell")>-1 ||
					system_info.indexOf("x2011")>-1 ||
					((system_info.indexOf("motoroal")>-1 || system_info.indexOf("moto")>-1) && (system_info.indexOf("xt536")>-1 || system_info.indexOf("xt615")>-1 || system_info.indexOf("xt531")>-1 || system_info.indexOf("xt502")>-1 || false))||  
					(system_info.indexOf("shma")>1  
							&& system_info.indexOf("g2")>-1)
					||  
					(system_info.indexOf("hisense")>1 
							&& system_info.indexOf("t92")==-1)
					||
					(system_info.indexOf("zte")>1 
							&& system_info.indexOf("u880")==-1
							&& system_info.indexOf("p729cu")==-1
							&& system_info.indexOf("n760")==-1)
					||
					(system_info.indexOf("lenovo")>1
							&& system_info.indexOf("a668t")==-1)
					|| 
					("sony".equals((Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase()) 
							&&  system_info.indexOf("v880") == -1)
		          ) 
				{
					//判断为需要对语音流进行转化的设备
					need_convert_stream = true;
		        }
			}
 		}
		
		// Reaches here true only when a substring rule matched; the model-list branch returns
		// earlier.
		return need_convert_stream;
	}
	
}
