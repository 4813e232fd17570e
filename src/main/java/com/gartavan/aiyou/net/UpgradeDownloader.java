/*
 * Downloads a new APK on its own thread while updating a progress notification, then checks and
 * installs the file on the main thread. The versionInfo constructor creates the Temp target file
 * named from the MD5 and shows an ongoing notification, so it has done its work before start().
 * run() streams the URL into that file through downloadUpdateFile and posts DOWN_OK or DOWN_ERROR
 * to the handler. The handler verifies the MD5, launches the installer and swaps in a
 * tap-to-install or failure notice. Progress also goes out as broadcasts and through the optional
 * FastCallBack.
 */
package com.gartavan.aiyou.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonNewVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本升级的下载
 * 
 */
public class UpgradeDownloader extends Thread {
	private final static String TAG = "UpgradeDownloader";
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private Context context;
	private PendingIntent pendingIntent;
	private Notification.Builder notifBuild;
	/**
	 * The success branch in handleMessage tests the literal 1 rather than DOWN_OK, so the two
	 * values have to stay equal.
	 */
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int down_step_custom = 1;
	private static final int TIMEOUT = 10 * 1000;// 超时

	/**
	 * Called with 2 on the download thread after each buffer read, and with 1 on the main thread
	 * once a result has been handled.
	 */
	private FastCallBack callBack;

	/**
	 * opera 1 announces the start, 2 sends the percent as the "progress" extra, and 3 announces
	 * the end. downLoadSize matters only for 2, and other values send nothing.
	 */
	public void appUpgradeStart(int opera,long downLoadSize){
		switch (opera){
			case 1:
				Intent intent = new Intent("com.gartavan.aiyou.service.upgrade_start");
				context.sendBroadcast(intent);
				break;
			case 2:
				Intent intent1 = new Intent("com.gartavan.aiyou.service.upgrade_downing");
				intent1.putExtra("progress",downLoadSize);
				context.sendBroadcast(intent1);
				break;
			case 3:
				Intent intent2 = new Intent("com.gartavan.aiyou.service.upgrade_stop");
				context.sendBroadcast(intent2);
				break;
		}
	}

	public void setDownStateCallBack(FastCallBack callBack){
		this.callBack=callBack;
	}

	/**
	 * When the file cannot be created no notification is made, so contentView, notification and
	 * notificationManager stay null.
	 */
	public void initDownLoad(){
		File saveFile = FileManager.createFileByName(FileManager.FileType.Temp,
				versionInfo.getMd5() + "_voicegame.apk");
		if (saveFile != null) {
			createNotification();
		}else{
			Log.e(TAG, "Upgrade file not create !");
		}
	}

	/**
	 * Every later notify uses R.layout.notification_item as its id, so each update replaces this
	 * same notification.
	 */
	public void createNotification()
	{
		notification = new Notification(R.drawable.app_icon ,
				context.getString(R.string.app_name)+ context.getString(R.string.is_downing), System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(context.getPackageName(),R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, context.getString(R.string.app_name)+ context.getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_item, notification);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object.
	 * Construction therefore has to happen on a thread with a Looper for the messages from run()
	 * to be handled there.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (versionInfo != null ) {
					String url = versionInfo.getMd5() + "_voicegame.apk";
					File file = FileManager.getFileByTypeName(FileManager.FileType.Temp, url);
					if (file != null) {
						boolean isSame = AppUtils.CheckFileMd5Equals(file, context,
								versionInfo.getMd5());
						if (!isSame) {
							Toast.makeText(context,
									StringUtils.getResourcesString(R.string.download_file_is_eoor),
									Toast.LENGTH_LONG).show();
							FileManager.deleteFileByName(FileManager.FileType.Temp, url);
							// This break leaves the whole switch, so a bad checksum skips the
							// finished notification and the callback.
							break;
						} else {
							// 安装文件
							AppUtils.StartInstallAPK(file,context);
						}
					}
					// When tapped, the finished notification opens the APK with the
					// package-archive type. Auto-cancel removes it once it has been used.
					Uri uri = Uri.fromFile(FileManager.getFileByTypeName(FileManager.FileType.Temp, url));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					pendingIntent = PendingIntent.getActivity(context, 0,
							intent, 0);
					notifBuild = new Notification.Builder(context);
					notifBuild.setContentTitle(context.getString(R.string.app_name));
					notifBuild.setContentText(context.getString(R.string.down_sucess));
					notifBuild.setContentIntent(pendingIntent);
					notification = notifBuild.getNotification();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(R.layout.notification_item, notification);
				}
				if(callBack!=null){
					callBack.callback(1, null);
				}
				break;
			case DOWN_ERROR:
				// The notice is shown only if the ongoing notification was created earlier.
				if (notifBuild == null) {
					notifBuild = new Notification.Builder(context);
				}
				notifBuild.setSmallIcon(R.drawable.app_icon);
				notifBuild.setContentTitle(context.getString(R.string.app_name));
				notifBuild.setContentText(context.getString(R.string.down_fail));
				notifBuild.setContentIntent(null);
				if (notificationManager != null) {
					notification = notifBuild.getNotification();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(R.layout.notification_item, notification);
				}
				if(callBack!=null){
					callBack.callback(1, null);
				}
				break;
			default :
				break;
			}

		}
	};
	private JsonNewVersionInfo.VersionInfo versionInfo = null;
	public UpgradeDownloader() {
		this.context = AppContext.getInstance().getApplication();
	}

	public UpgradeDownloader(JsonNewVersionInfo.VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
		this.context = AppContext.getInstance().getApplication();
		initDownLoad();
	}

	@Override
	public void run() {
		Message message = new Message();
		try {
			long downLoadFileSize = 0;
			if (versionInfo != null ) {
				appUpgradeStart(1, -1);
				downLoadFileSize = downloadUpdateFile(versionInfo.getUrl(),
						FileManager.getInitModelFullDir(FileManager.FileType.Temp,
								versionInfo.getMd5() + "_voicegame.apk"));
				// A zero-byte result sends no message at all, so neither handler branch runs.
				if (downLoadFileSize > 0) {
					appUpgradeStart(3, -1);
					message.what = DOWN_OK;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = DOWN_ERROR;
			handler.sendMessage(message);
		}
	}

	/**
	 * 
	 * @param down_url
	 *            下载的地址
	 * @param file
	 *            下载到本地的路径
	 * @return 长度
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int down_step = down_step_custom;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经显示到通知栏的百分比
		InputStream inputStream = null;
		OutputStream outputStream = null;
		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		try {
			totalSize = httpURLConnection.getContentLength();

			// Only 404 is thrown here; other error codes surface when getInputStream throws.
			if (httpURLConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉 false
			byte buffer[] = new byte[1024];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				if (totalSize > 0 && (updateCount == 0
						|| (downloadCount * 100L / totalSize - down_step) >= updateCount)) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.notificationPercent,
							updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							updateCount, false);
					notification.contentView = contentView;
					notificationManager.notify(R.layout.notification_item,
							notification);
					appUpgradeStart(2,updateCount);
				}
				if(callBack!=null){
					callBack.callback(2, null);
				}
			}
			return downloadCount;
		} finally {
			// The nested finally disconnects and closes the input even if closing the output
			// throws.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} finally {
				httpURLConnection.disconnect();
				if (inputStream != null) {
					inputStream.close();
				}
			}
		}
	}

}
