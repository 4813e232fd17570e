/*
 * Downloads a user's sign audio clip into Audio storage on the global thread pool, and messages a
 * Handler when it finishes. One shared FileDownloader is created lazily under the class lock, and
 * the save name is derived from the URL.
 */
package com.gartavan.aiyou.net.utils;

import android.os.Handler;
import android.os.Message;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.net.FileDownloader;

public class SignDownloadUtils {
	public static final String TAG = "SignDownloadUtils";
	public static final int DOWN_SIGN_OK = 8; 
	private static FileDownloader downloader = null;
	
	public static void downloadUserSign(final String userSingUrl, final Handler handler){
		if(!NetworkUtils.isNetworkAvailable()){return;}
		
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				// The download is started while holding the class lock, so calls into the shared
				// downloader from this class never overlap.
				synchronized (SignDownloadUtils.class) {
				if(downloader == null){downloader = new FileDownloader();}
				
				downloader.downLoadFile(userSingUrl, FileManager.FileType.Audio, NetworkUtils.getNetUrlNameBy(userSingUrl) , new FastCallBack() {
					
					@Override
					public void callback(int eventModel, Object ob) {
						// eventModel 1: download finished
						if(handler != null && eventModel == 1){
							// Only event 1 with a non-null handler posts DOWN_SIGN_OK. The message
							// carries the URL, so the receiver can tell which clip finished.
							Message msg = new Message();
							msg.what = DOWN_SIGN_OK;
							msg.obj = userSingUrl;
							handler.sendMessage(msg);
						}
					}
				});
				
				}
			}
		});
	}
}
