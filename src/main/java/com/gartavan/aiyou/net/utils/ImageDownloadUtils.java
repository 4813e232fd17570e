/*
 * Downloads a remote image into local storage on the app's global thread pool, and returns at once
 * without queuing anything when the network is unavailable. Both overloads share one lazily
 * created FileDownloader and pass it the URL, file type, target name and callback. The shorter
 * overload derives the target name from the URL with NetworkUtils.getNetUrlNameBy.
 */
package com.gartavan.aiyou.net.utils;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.net.FileDownloader;

public class ImageDownloadUtils {
	public static final String TAG = "HeadDownloadUtils";
	
	private static FileDownloader downloader = null;
	
	public static void downloadUserHead(final FileManager.FileType fileType, final String headUrl, final FastCallBack fastCallBack){
		if(!NetworkUtils.isNetworkAvailable()){return;}
		
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public synchronized void run() {
				// Creation is guarded by the class lock, so concurrent tasks build only one
				// downloader. The download call itself runs outside that lock.
				synchronized (ImageDownloadUtils.class) {if(downloader == null){downloader = new FileDownloader();}}
				
				downloader.downLoadFile(headUrl, fileType, NetworkUtils.getNetUrlNameBy(headUrl) ,fastCallBack);
			}
		});
	}
	
	public static void downloadUserHead(final FileManager.FileType fileType, final String headUrl, final String saveFileName, final FastCallBack fastCallBack){
		if(!NetworkUtils.isNetworkAvailable()){return;}
		
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public synchronized void run() {
				synchronized (ImageDownloadUtils.class) {if(downloader == null){downloader = new FileDownloader();}}
				
				downloader.downLoadFile(headUrl, fileType, saveFileName ,fastCallBack);
			}
		});
	}
	
}
