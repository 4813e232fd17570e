/*
 * Runs as a sticky background service that keeps the IM session, incoming calls, voice media and
 * incoming chat messages working for the rest of the app. At creation it registers one private
 * broadcast receiver, starts listening to phone call state, queues three background startup jobs
 * (phone model list, city table, gift and medal lists) and schedules a repeating one-minute alarm.
 * Nearly all later work arrives as broadcasts, which AppServerReceiver dispatches by action to
 * login retry, kick-off, call-in screens, media engine setup or message handling. Incoming
 * messages are built into the shared messageInfo field. Each is then either notified at once when
 * the sender's profile is cached, or after a profile fetch that posts back through myHandler. The
 * static MediaEngine and TelephonyManager let other classes query call state and control audio
 * without holding the service.
 */
package com.gartavan.aiyou.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ServerApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.db.DB_City;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.db.DB_RandomDrift;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LogUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonBasicsModelListBean;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonNewVersionInfo;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.media.MessageSoundManager;
import com.gartavan.aiyou.media.MyRingAudio;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.UpgradeDownloader;
import com.gartavan.aiyou.reveiver.AppReceiver;
import com.gartavan.aiyou.reveiver.MyPhoneStateListener;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_In_Activity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.utils.CallInWindow;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.utils.MessageInWindow;
import com.gartavan.aiyou.ui.utils.NotificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.webrtcdemo.MediaEngine;

/**
 * APP服务类
 */
public class AbaoYuaiService extends Service {

	public static final String TAG = "AbaoYuaiService";

	/**
	 * Action for internal commands to this service; the int extra under broadcastEvengTag picks
	 * the command (1 heartbeat, 2 upgrade, 3 ring, 4 IM login, 5 init list, 6 new message, 10
	 * share), and any other value, including the -1 default, does nothing.
	 */
	public static final String SERVER_NOFINCE_ACTION = "com.gartavan.aiyou.service.AbaoYuaiService.nofince";
	// The app's own signature permission. Receivers registered with it take broadcasts from this
	// app alone, also below Android 13 where RECEIVER_NOT_EXPORTED does not exist.
	public static final String BROADCAST_PERMISSION = "com.gartavan.aiyou.permission.JPUSH_MESSAGE";
	public static final String broadcastEvengTag = "yuai_event_tag";
	public static final String RING_TYPE_KEY = "music_type";
	
	/**
	 * Set to the service start time in onCreate; being public and static, other code can read and
	 * update it without a service reference.
	 */
	public static long lastApplicationActiveTime = 0L; // 全局变量，最近一次用户活动时间
	/**
	 * Kept static so telephonyCallStateIsRinging can be called without a service instance; it is
	 * null until onCreate has run.
	 */
	private static TelephonyManager manager;
	/**
	 * Lazily created by getEngine and cleared by stopEngine, so at most one engine is held at a
	 * time through this field.
	 */
	private static MediaEngine mediaEngine = null;
	/**
	 * Updated only by the downloader callback and by startAppUpgradeDownload when a stale file is
	 * deleted; read through NewVersionUpgradeing.
	 */
	private static boolean currentUpgradeing = false;

	/**
	 * Talk id of the last call that was answered with "UserAlerting"; -1 until then. A repeat
	 * invite with the same id gets "UserAlerting" again instead of "UserBusy".
	 */
	private int currentTalkId = -1;

	private AppServerReceiver appServerReceive = null;
	/**
	 * Shared between the receiver thread and myHandler: the talkrecvmsg branch builds into it, and
	 * receiverMessageCreateNotify reads it rather than taking the message as an argument.
	 */
	private MessageBody messageInfo = null;
	/**
	 * Last message category code chosen in the talkrecvmsg branch: 0 text or unknown, 1 audio, 5
	 * image, 6 gift, 7 private image.
	 */
	private int commType = 0;

	/**
	 * Owned by startLoginTimer and cancelLoginTimer; null means no login retry is pending.
	 */
	private Timer m_timerLogin = null;
	private MyPhoneStateListener phoneStateListener = null;

	/**
	 * Message.what code used only between receiverMsgGetUserInfo and myHandler.
	 */
	public final int MESSAGE_NOTIFY_WHAT = 0x29a;

	public void onCreate() {
		appServerReceive = new AppServerReceiver();

		IntentFilter intfilter = new IntentFilter();

		// Besides the service command action, the filter takes IM session events (login, kick-off,
		// transport failure, NAT and talk call setup, RTP start and stop, room restart, messages)
		// plus call-in hang-up and chat-room mute updates; all go to AppServerReceiver.
		intfilter.addAction(SERVER_NOFINCE_ACTION);
		intfilter.addAction("com.abao.yuai_imloginok");
		intfilter.addAction("com.abao.yuai_imloginfailed");
		intfilter.addAction("com.abao.yuai_transportfailed");
		intfilter.addAction("com.abao.yuai_imkickoff");
		intfilter.addAction("com.abao.yuai_natrequest");
		intfilter.addAction("com.abao.yuai_talkrecvcall");
		intfilter.addAction("com.abao.yuai_im_rtp_start");
		intfilter.addAction("com.abao.yuai_im_rtp_stop");
		intfilter.addAction("com.abao.yuai_im_room_restart");
		intfilter.addAction("com.abao.yuai_talkrecvmsg");
		intfilter.addAction("com.abao.yuai_talksendmsgfailed");
		intfilter.addAction("com.abao.yuai_natstop");
		intfilter.addAction("com.abao.yuai_talkclearcall");
		intfilter.addAction("com.abo.yuai.telephony.call_in.action");
		intfilter.addAction("com.gartavan.aiyou.chat_room_mute_state_update_action");

		// From Android 13 on, the NOT_EXPORTED flag keeps other apps from reaching the receiver;
		// older versions fall back to the permission check instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appServerReceive, intfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appServerReceive, intfilter, BROADCAST_PERMISSION, null);
		}
		lastApplicationActiveTime = System.currentTimeMillis();
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 监听通话状态
		phoneStateListener = new MyPhoneStateListener();
		// 32 is the value of PhoneStateListener.LISTEN_CALL_STATE, so the listener receives call
		// state changes until onDestroy passes LISTEN_NONE.
		manager.listen(phoneStateListener, 32);

		Log.i(TAG, "VoiceGameService onCreate");
		// 获取手机信息列表
		requestGetPhonemodel();
		CheckCitySysUpdate();

		// 获取初始化列表
		GetInitializeList();

		// 心跳: 每分钟由 AlarmReceiver 检查服务并 ping IM
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one minute after start and then about every minute; being inexact,
		// the system may batch or delay it, and the WAKEUP type wakes the device from sleep for
		// it.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000,
				60 * 1000, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent; the intent is ignored here, since all setup happens in onCreate.
		return START_STICKY;
	}

	/**
	 * Returns true while the phone is ringing and also while a call is off-hook, so callers treat
	 * any active phone call as busy. It relies on manager having been set in onCreate.
	 */
	public static boolean telephonyCallStateIsRinging() {
		int state = manager.getCallState();
		return state == TelephonyManager.CALL_STATE_RINGING
				|| state == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static boolean NewVersionUpgradeing() {
		return currentUpgradeing;
	}

	// 创建重连计时器
	private synchronized void startLoginTimer() {
		try {
			if (m_timerLogin == null)
				m_timerLogin = new Timer();

			// The task first runs after 1 s, then every 3 s, until the network is reported up. It
			// then cancels its own Timer, which lets the running task finish, and broadcasts the
			// IM login command (case 4) back to this service.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (AppReceiver.getNetworkState()) {
						cancelLoginTimer();
						SendBroadCastToServiceUtils.sendBroad_IM_Login();
					}
				}
			};

			// An existing Timer is reused, so a second call without a cancel adds another task to
			// it; callers that want a single retry loop cancel first, as the transport-failure
			// branch does.
			m_timerLogin.schedule(task, 1000, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消重连计时器
	public synchronized void cancelLoginTimer() {
		// Nulling the field after cancel makes the next startLoginTimer create a new Timer,
		// because a cancelled Timer rejects new tasks.
		if (m_timerLogin != null) {
			m_timerLogin.cancel();
			m_timerLogin = null;
		}
	}

	/**
	 * Skips any negative type, which covers the -1 default used when the broadcast carries no
	 * channelType. Otherwise it reports the share to the server on the global pool, only when the
	 * network is up, and just logs the outcome.
	 */
	public void thirdSharedSuccessRequest(final int sharedType) {
		if (sharedType > -1) {
			final AppContext appContext = AppContext.getInstance();
			appContext.getGlobalThreadPools().execute(new Runnable() {
				public void run() {
					if (NetworkUtils.isNetworkAvailable()) {
						String requestResult = AccountApi.getInstance()
								.userSharedOpera(sharedType);
						ResponseParse.getInstance().parseJsonData(
								requestResult, JsonBasicsBean.class,
								new ResponseListener() {
									public void requestSuccess(Object result) {
										Log.i(TAG, "分享调用接口成功!");
									}

									public void requestFailure(int errorCode,
											String failureStr) {
										Log.i(TAG, "分享调用接口失败!");
									}
								});
					}
				}
			});
		}
	}

	/**
	 * Undoes what onCreate set up: the broadcast receiver, any pending login retry and the
	 * call-state listener. The repeating alarm and the static media engine are left as they are.
	 */
	public void onDestroy() {
		Log.i(TAG, "Service onDestory!");
		if (appServerReceive != null)
			unregisterReceiver(appServerReceive);
		cancelLoginTimer();
		if (phoneStateListener != null && manager != null)
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Called before showing a call-in screen. When the keyguard is showing, it disables the
	 * keyguard and turns the screen on.
	 */
	public void claaInKeyguardManager() {
		KeyguardManager mKeyguardManager = (KeyguardManager) (AppContext
				.getInstance().getApplication())
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// 解锁
			KeyguardManager.KeyguardLock kl = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
					.newKeyguardLock("unLock");
			kl.disableKeyguard();

			// 点亮屏幕
			PowerManager.WakeLock wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"bright");
			// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, so it is released at
			// once; after that the screen follows the normal timeout.
			wl.acquire();
			wl.release();
		}
	}

	/**
	 * 密码错误 退出程序
	 * 
	 * @param loginFailureStr
	 *            失败原因
	 */
	public void IMLoginFailurePassError(String loginFailureStr) {
		// When the app is in the foreground, the exit is left to whatever receives
		// "main.app.exit". In the background there is no UI to inform, so the process ends here.
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance()
				.getApplication());

		/** 判断APP 是在前台还是后台 **/
		if (isBackground == false) {
			Intent exitIntent = new Intent("main.app.exit");
			exitIntent.putExtra("main.app.exit.failure", loginFailureStr);
			sendBroadcast(exitIntent);
		} else {
			AppContext.getInstance().finishAllActivity();

			// 系统收回内存
			stopSelf();

			// 结束 APP友盟统计
			MobclickAgent.onKillProcess(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 踢出下线
	 */
	public void IMKickOff(String kickOffReason) {
		// Same foreground and background split as IMLoginFailurePassError. A kick-off reason is
		// attached only when it is non-empty.
		boolean isBackground = AppUtils.isBackground(AppContext.getInstance()
				.getApplication());

		/** 判断APP 是在前台还是后台 **/
		if (isBackground == false) {
			Intent exitIntent = new Intent("main.user.kickoff");
			if (!StringUtils.stringEmpty(kickOffReason))
				exitIntent.putExtra("reason",
						kickOffReason);// 添加被踢出的原因
			sendBroadcast(exitIntent);
		} else {

			AppContext.getInstance().finishAllActivity();
			// 系统收回内存
			stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Builds the engine on the application context, so it does not hold the service. Every call
	 * site that configures audio goes through this method.
	 */
	public static MediaEngine getEngine() {
		if (mediaEngine == null) {
			mediaEngine = new MediaEngine(AppContext.getInstance()
					.getApplication());
		}
		return mediaEngine;
	}

	/**
	 * Calls getEngine first, so starting always uses a configured engine when one exists or a
	 * fresh one when it does not.
	 */
	private static void startCall() {
		if (getEngine() != null) {
			getEngine().start();
		}
	}

	/**
	 * Stop, dispose and null in that order, so the next getEngine builds a new engine rather than
	 * reusing a disposed one.
	 */
	public static void stopEngine() {
		if (mediaEngine != null) {
			mediaEngine.stop();
			mediaEngine.dispose();
			mediaEngine = null;
		}
	}

	// 开启应用升级下载
	private void startAppUpgradeDownload(final Context context,
			JsonNewVersionInfo.VersionInfo versionInfo) {
		if (versionInfo != null) {
			// The file name is keyed by the package MD5, e.g. "ab12" gives "ab12_voicegame.apk" in
			// the temp folder, so a finished download for the same version is found again.
			String fileName = versionInfo.getMd5()
					+ "_voicegame.apk";
			File downFile = FileManager.getFileByTypeName(FileManager.FileType.Temp,
					fileName);
			boolean isDownOk = AppUtils.CheckFileMd5Equals(downFile, context,
					versionInfo.getMd5());
			// A file whose MD5 matches is installed right away and the download is skipped. A
			// mismatching file is deleted so the downloader starts from nothing. When no file is
			// found, control goes straight to the downloader.
			if (downFile != null) {
				if (isDownOk) {// 下载完成了,开始安装
					AppUtils.StartInstallAPK(downFile, context);
					new UpgradeDownloader().appUpgradeStart(3, -1L);
					return;
				} else { // 不等于完成就删除,使得重新下载!!!
					currentUpgradeing = false;
					FileManager.deleteFileByName(FileManager.FileType.Temp, fileName);
				}
			}

			// 下载未完成
			UpgradeDownloader downloader = new UpgradeDownloader(versionInfo);
			// Download state callback: event 1 clears the upgrading flag and event 2 sets it;
			// other events leave it unchanged.
			downloader.setDownStateCallBack(new FastCallBack() {
				public void callback(int eventModel, Object ob) {
					if (eventModel == 1)
						currentUpgradeing = false;
					else if (eventModel == 2)
						currentUpgradeing = true;
				}
			});

			downloader.start();
		}
	}

	/**
	 * 开始登录IM服务器
	 */
	private void startImLogin() {
		// Needs a logged-in user, a known IM server and a positive user id. Each missing piece
		// only logs and returns, so a retry comes from the next login command.
		JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = LoginUserSession
				.getInstance().CheckUserLogined();
		if (usersInfo != null) {
			LogUtils.IM_Login_Log("#########  doImLogin 1 ########");
			// 获取服务器IP信息
			GetServerIp.IMServerInfo ServierInfo = GetServerIp.getInstance()
					.getIMServerInfo();
			if (ServierInfo != null) {
				// 继续登录前先将socket清空
				ImSession.GetInstance().Close();
				LogUtils.IM_Login_Log("#############IM登录信息##########");
				if (LoginUserSession.getInstance().getUserId() > 0) {
					int loginType = LoginUserSession.getInstance()
							.getLoginType();
					// Login type 0 sends the stored password with an empty open id. Type 1 sends
					// the open id with an empty password. Any other type, or a missing credential,
					// logs an error and does not call UserLogin.
					if (loginType == 0
							&& !StringUtils.stringEmpty(LoginUserSession
									.getInstance().getUserPassword())) {
						LogUtils.IM_Login_Log("###IM 手机 Login !##########");
						ImSession.GetInstance().UserLogin(
								String.valueOf(LoginUserSession.getInstance()
										.getUserId()),
								LoginUserSession.getInstance().getUserPassword(),
								"", ServierInfo.serverIP, ServierInfo.serverPort);
					} else if (loginType == 1
							&& !StringUtils.stringEmpty(LoginUserSession
									.getInstance().getOpenID())) {
						LogUtils.IM_Login_Log("###IM 第三方登录 Login !##########");
						ImSession.GetInstance().UserLogin(
								String.valueOf(LoginUserSession.getInstance()
										.getUserId()), "",
								LoginUserSession.getInstance().getOpenID(),
								ServierInfo.serverIP, ServierInfo.serverPort);
					} else {
						Log.e("IM_LOGIN",
								"IM登录,参数错误!Type:" + loginType);
					}
				} else {
					Log.e("IM_LOGIN", "对象被回收了,出错了！！！");
				}
			} else {
				LogUtils.IM_Login_Log("###IM_login#### Server list is null... !##########");
			}
		} else {
			LogUtils.IM_Login_Log("###IM_login Failure!#### 用户未登录... !##########");
		}
	}

	// 请求获取手机信息列表接口
	public void requestGetPhonemodel() {
		final AppContext appContext = AppContext.getInstance();
		appContext.getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				// The request runs on the global pool. On failure nothing is stored, so the values
				// saved earlier stay in place.
				String requestResult = ServerApi.getInstance().getModelList();
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsModelListBean.class,
						new ResponseListener() {
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonBasicsModelListBean modelListBean = (JsonBasicsModelListBean) result;
									if (modelListBean != null
											&& modelListBean.data != null) {
										JsonBasicsModelListBean.ModelBean modelInfo = modelListBean.data;
										if (modelInfo != null
												&& !StringUtils
														.stringEmpty(modelInfo.modelString)) {
											// Saved only when the model string is non-empty, and
											// the call-in style is then recomputed from
											// CallInWindow's floating-window check right after it.
											AppSharedData
													.setMobileModeList(modelInfo.modelString);
											AppSharedData.setCallInStyleIsSelected(CallInWindow.checkSystemFloatingWindowNormal());
										}
									}
								}
							}

							public void requestFailure(int errorCode,
									String failureStr) {
							}
						});
			}
		});
	}

	/**
	 * 检测城市表是否更新
	 */
	private void CheckCitySysUpdate() {
		// The city table is loaded only while it holds 2500 rows or fewer, e.g. 2500 rows triggers
		// the load and 2501 skips it.
		if (DB_City.GetDBCount() <= 2500) {
			// 开启子线程
			Thread cityThread = new Thread("READ_CITY") {
				@Override
				public void run() {
					InputStream XmlInput = null;
					try {
						XmlInput = AppContext.getInstance().getApplication()
								.getAssets().open("tempfile");
						if (XmlInput != null) {
							BufferedReader reader = null;
							try {
								reader = new BufferedReader(
										new InputStreamReader(XmlInput));
								String tempString = null;
								// Each line of the bundled asset is passed to
								// DB_City.GetInsertCity as it stands. A read error stops the loop
								// and is swallowed, so the table may end up partly filled.
								while ((tempString = reader.readLine()) != null) {
									DB_City.GetInsertCity(tempString);
								}
							} catch (IOException e2) {

							} finally {
								if (reader != null) {
									try {
										reader.close();
									} catch (IOException e1) {

									}
								}

								if (XmlInput != null) {
									try {
										XmlInput.close();
									} catch (IOException e1) {

									}
								}
							}
						}
					} catch (Exception e) {
						if (XmlInput != null) {
							try {
								XmlInput.close();
							} catch (IOException e1) {

							}
						}
					}
				}
			};
			// Priority 3 is below Thread.NORM_PRIORITY (5), so the bulk insert competes less with
			// the UI thread.
			cityThread.setPriority(3);
			cityThread.start();
		}
	}

	/**
	 * [电话接口]开启来电界面
	 * 
	 * @param userID
	 */
	public void startCallingInMainActivity(String userID, int scene) {
		// The screen is woken first so the incoming call is visible on a locked device. This
		// phone-interface path passes speak type 2, and the IM overload below passes 4.
		claaInKeyguardManager();

		CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(
				userID, scene);
		if (AppSharedData.callInStyleIsSelected()) // 悬浮窗来电
			CallInWindow
					.getInstance()
					.createFloatView(AppContext.getInstance().getApplication(),
							callParameteInfo);
		else
			startCallInActivity(callParameteInfo, 2);
	}

	/**
	 * IM服务 开启来电界面
	 * 
	 * @param userID
	 */
	public void startCallingInMainActivity(String userID, int talkId,
			int UserTip, String NatIP, int NatPort, int KeyValue) {
		claaInKeyguardManager();

		CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(
				userID, talkId, UserTip, NatIP, NatPort, KeyValue);
		// The call-in style stored by requestGetPhonemodel decides between a floating window and a
		// full activity.
		if (AppSharedData.callInStyleIsSelected()) // 悬浮窗来电
			CallInWindow
					.getInstance()
					.createFloatView(AppContext.getInstance().getApplication(),
							callParameteInfo);
		else
			startCallInActivity(callParameteInfo, 4);
	}

	/**
	 * 获取初始化列表
	 */
	private void GetInitializeList() {
		// The medal and gift lists are checked only when present and non-empty. The raw response
		// is saved whenever data is non-null, even if both lists are empty.
		final AppContext context = AppContext.getInstance();
		context.getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				String requestResult = AccountApi.getInstance()
						.getInitializeList();
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonInitializeListBean.class, new ResponseListener() {
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonInitializeListBean josnBean = (JsonInitializeListBean) result;
									if (josnBean != null
											&& josnBean.data != null) {
										if (josnBean.data.medals != null
												&& josnBean.data.medals.size() > 0)
											InitializeUtils
													.CheckMedalListAlreadDownload(josnBean.data.medals);

										if (josnBean.data.gift != null
												&& josnBean.data.gift.size() > 0)
											InitializeUtils
													.CheckGiftListAlreadDownload(josnBean.data.gift);

										// 保存本地
										AppSharedData
												.saveInitializeList(requestResult);
									}
								}
							}

							public void requestFailure(int errorCode,
									String failureStr) {
								Log.e(TAG, "初始化礼物跟勋章列表失败:" + failureStr + " -->Code:"
										+ errorCode);
							}
						});
			}
		});
	}

	/**
	 * [电话IM] 开启来电界面
	 * 
	 * @param callParameteInfo
	 */
	public void startCallInActivity(
			final CallInWindow.CallParameteInfo callParameteInfo, int speakType) {
		if (callParameteInfo != null) {
			boolean isBackground = AppUtils.isBackground(AppContext
					.getInstance().getApplication());
			// In the foreground the call-in screen opens directly. In the background MainActivity
			// is launched with is_service_open, speak_type and the call info, and the flow
			// continues from there.
			if (isBackground == false) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("call_in_info",
						callParameteInfo);
				Intent dialogIntent = new Intent(getBaseContext(),
						Calling_In_Activity.class);
				// A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
				// an activity from it.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtras(bundle);
				startActivity(dialogIntent);
			} else {
				Intent dialogIntent = new Intent(getBaseContext(),
						MainActivity.class);
				dialogIntent.putExtra("is_service_open", true);
				dialogIntent.putExtra("speak_type", speakType);
				dialogIntent.putExtra("call_in_info",
						callParameteInfo);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);
			}
		}
	}

	/**
	 * 接收消息根据用户ID获取用户信息; a received message (else null) is stored with the profile when it arrives
	 */
	private synchronized void receiverMsgGetUserInfo(
			final long personalUserID,
			final MessageBody receivedMessage) {
		// Synchronized, but it only queues the request, so the lock is held briefly. The fetched
		// profile is always cached and announced by broadcast with the user id, and a given
		// message is also posted to myHandler for notification.
		final AppContext context = AppContext.getInstance();
		context.getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				String requestResult = AccountApi.getInstance()
						.getCommonUserInfo(personalUserID);
				ResponseParse.getInstance().parseJsonData(
						requestResult,
						JsonLookUserInfoBean.class,
						new ResponseListener() {
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonLookUserInfoBean josnBean = (JsonLookUserInfoBean) result;
									if (josnBean != null
											&& josnBean.data != null) {
										JsonLookUserInfoBean.BasicsLookUserInfo userInfo = josnBean.data;
										ChatUserBasicsInfoUtils.getInstance()
												.addBasicsInfoToList(userInfo);

										if (receivedMessage != null) {
											receivedMessage.baseUserInfo = userInfo;
											// Posting to myHandler moves the notification and
											// database work off the pool thread onto the thread
											// the handler was created on, the service's main
											// thread.
											Message message = new Message();
											message.what = MESSAGE_NOTIFY_WHAT;
											message.obj = receivedMessage;
											myHandler.sendMessage(message);
										}

										Intent intent = new Intent(
												"com.gartavan.aiyou.receiver_newmsg_get_userinfo_success");
										intent.putExtra(
												"com.gartavan.aiyou.receiver_newmsg_get_userinfo_id",
												personalUserID);
										sendBroadcast(intent);
									}
								}
							}

							public void requestFailure(int errorCode,
									String failureStr) {
								Log.e(TAG, "读取用户资料失败" + failureStr + " -->Code:"
										+ errorCode);
							}
						});
			}
		});
	}

	// 捕获新的消息
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NOTIFY_WHAT: {
				if (msg.obj instanceof MessageBody) {
					// The message is copied into the shared field before the call, because
					// receiverMessageCreateNotify works on messageInfo, not on its argument.
					messageInfo = (MessageBody) msg.obj;
					receiverMessageCreateNotify(messageInfo.baseUserInfo);
				}
				break;
			}
			}
		};
	};

	/**
	 * 收到消息-根据用户信息创建Notification
	 * 
	 */
	public synchronized void receiverMessageCreateNotify(
			JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo) {
		// Does nothing when messageInfo is null, as with an image, gift or private image that
		// arrived with empty content.
		if (messageInfo != null) {
			if (basicsLookUserInfo != null)
				messageInfo.baseUserInfo = basicsLookUserInfo;

			// The message is saved first and gets its database id, so the notification, float
			// window and broadcast below all carry a saved message.
			messageInfo._id = DB_Message.CreateMessage(messageInfo);

			// 通知更新消息
			boolean isOpenMessage = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUserId(), 0);
			boolean isOpenRandom = AppSharedData
					.getPushNotifySelectType(LoginUserSession.getInstance()
							.getUserId(), 1);
			boolean isOpenRing = AppSharedData
					.getPushNotifySelectType(LoginUserSession.getInstance()
							.getUserId(), 2);
			boolean isOpenRink = AppSharedData
					.getPushNotifySelectType(LoginUserSession.getInstance()
							.getUserId(), 3);

			if (isOpenMessage) {
				if (AppUtils.isBackground(this)) { // 后台通知栏
					NotificationHelper
							.notificationGetMessageInfo(messageInfo);
				}

				// 播放声音
				if (isOpenRing) {
					// The drift ring plays only when commType is 1 and drift_type is 1. Every
					// other message gets the normal message ring.
					if (messageInfo.commType == 1 && messageInfo.drift_type == 1) {
						MyRingAudio.playReceiverDriftRing();
					} else
						MyRingAudio.playReceiverMessageRing(this);
				}

				// 震动
				if (isOpenRink) {
					Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					// Vibrates for 100 ms.
					vib.vibrate(100);
				}
			}


			// The float window is not gated by the message push setting. It shows in the
			// foreground for non-drift messages, except when the chat already open is with the
			// sender; e.g. with user 42's chat open, a message from 42 shows no window, while one
			// from 7 does.
			if (!AppUtils.isBackground(this) && messageInfo != null && messageInfo.drift_type == 0) { // 在前台显示消息悬浮窗
				if (ChattingActivity.getCurrentIsChatting()) {
					long chattingUserId = ChattingActivity.getCurrentMsgID();
					if (chattingUserId != messageInfo.userID) {
						MessageInWindow
								.getInstance()
								.createFloatView(
										AppContext.getInstance()
												.getApplication(), messageInfo);
					}
				} else {
					MessageInWindow
							.getInstance()
							.createFloatView(
									AppContext.getInstance().getApplication(),
									messageInfo);
				}
			}

			// 发出广播
			SendBroadCastToServiceUtils.sendBroad_ReceiverMessage(messageInfo);
		}
	}

	/**
	 * Runs on the main thread and dispatches on the intent action. Extras are read with defaults,
	 * so a missing extra falls into the zero or -1 cases described in each branch.
	 */
	private class AppServerReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (SERVER_NOFINCE_ACTION.equals(action)) {
				int broadKey = intent.getIntExtra(broadcastEvengTag, -1);
				switch (broadKey) {
				case 1: { // 心跳
					// A login status of 0 is passed to onTransportFailed and so joins the
					// transport-failure path; any other status sends a ping.
					if (ImSession.GetInstance().GetLoginStatus() == 0) {
						ImSession.onTransportFailed();
						LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 2");
					} else
						ImSession.GetInstance().Ping();
					break;
				}
				case 2: // 更新
				{
					JsonNewVersionInfo.VersionInfo versionInfo = intent
							.getParcelableExtra("version_info");
					startAppUpgradeDownload(context, versionInfo);
					break;
				}
				case 3:// 多媒体
				{
					// When a type 1 ring reports event 1, ring type 3 follows with no callback;
					// other types play once.
					final int musicType = intent.getIntExtra(RING_TYPE_KEY, 0);
					MyRingAudio.getCallMusicPlayer().playRing(musicType,
							new FastCallBack() {
								public void callback(int eventModel, Object ob) {
									if (eventModel == 1
											&& musicType == 1) {
										MyRingAudio
												.getCallMusicPlayer()
												.playRing(
														3,
														null);
									}
								}
							});
					break;
				}
				case 4: { // IM登录
					startImLogin();
					break;
				}
				case 5: { // 初始化列表
					GetInitializeList();
					break;
				}
				case 6: { // 新消息
					long new_msg_userid = intent.getLongExtra(
							"new_msg_userid", 0);
					// Only a positive user id is fetched, and no message is attached, so the
					// profile is cached and broadcast without a notification.
					if (new_msg_userid > 0) {
						receiverMsgGetUserInfo(new_msg_userid, null);
					}
					break;
				}
				case 10: { // 第三方分享
					int channelType = intent.getIntExtra(
							"channelType", -1);
					thirdSharedSuccessRequest(channelType);
					break;
				}
				}
			} else if ("com.abao.yuai_imloginok".equals(action)) // 登录成功
			{

				LogUtils.IM_Login_Log("######### 登录成功    ########");
				// The server that accepted the login is saved, and any pending retry is stopped.
				GetServerIp.getInstance().saveCurrentIMServer();
				cancelLoginTimer();
			} else if ("com.abao.yuai_imloginfailed".equals(action)) {
				String loginFailureStr = intent
						.getStringExtra("errmsg");// 失败原因
				String errorCode = intent
						.getStringExtra("errpwd");// 错误代码 1 --> 密码错误

				LogUtils.IM_Login_Log("#########  登录失败->原因:    ########"
						+ loginFailureStr);
				// The session is closed and the app exits only when errpwd is "1" and a reason
				// text is present. For example, errpwd "1" with an empty errmsg still goes to the
				// retry timer.
				if (!StringUtils.stringEmpty(loginFailureStr)
						&& !StringUtils.stringEmpty(errorCode)
						&& ("1").equals(errorCode)) {
					cancelLoginTimer();
					ImSession.GetInstance().Close();
					IMLoginFailurePassError(loginFailureStr);
				} else {
					startLoginTimer();
				}
			}

			else if ("com.abao.yuai_imkickoff".equals(action)) {
				LogUtils.IM_Login_Log("#########  kickoff    ########");
				// Sound channels are stopped and retries cancelled before IMKickOff, which may
				// kill the process.
				ImSession.stopSoundChannels();
				cancelLoginTimer();

				String kickOffReason = intent
						.getStringExtra("reason");// 获取被踢出的原因

				IMKickOff(kickOffReason);
			} else if ("com.abao.yuai_transportfailed".equals(action)) // 心跳超时
																		// 更新服务器IP信息
			{
				LogUtils.IM_Login_Log("#########  心跳超时    ########");
				// The next server is chosen before the retry starts. The cancel before
				// startLoginTimer makes sure only one retry task runs, on a fresh Timer.
				GetServerIp.getInstance().getNextIMServerInfo();
				cancelLoginTimer();
				LogUtils.IM_Login_Log("#########  startLoginTimer    ########");
				startLoginTimer();
			}

			else if ("com.abao.yuai_natrequest".equals(action)) {
				int scene = intent.getIntExtra("Scene",
						0); // 呼入场景
				// The NAT request is refused with NatReply("", 2) when the phone is in a call, a
				// voice message is recording or playing, a chat room is shown, or a call-in
				// window, outgoing call or speaking screen is active. Otherwise the call-in screen
				// opens with speak type 2.
				if (telephonyCallStateIsRinging()
						|| MessageSoundManager.getCurrentRecordingState() // 当前系统电话
																			// or
																			// 语音消息正在播放
						|| (MainActivity.isshowCurrentEnterRoomInfo)) // 进入了聊天房间
				{
					ImSession.GetInstance().NatReply("", 2); // 忙则就拒接
				} else {
					if (CallInWindow.getInstance().callInWindowIsShow()
							|| Calling_Out_Activity.isRun()
							|| SpeakingActivity.isCurrentSpeaking())
						ImSession.GetInstance().NatReply("", 2); // 忙则就拒接
					else {
						String peerId = intent.getStringExtra("peerid");
						startCallingInMainActivity(peerId, scene);
					}
				}
			} else if ("com.abao.yuai_talkrecvcall".equals(action)) {
				String peerId = intent.getStringExtra("BuddyName");
				int talkId = intent.getIntExtra("TalkID", 0);
				int UserTip = intent.getIntExtra("UserTip", 0);
				String NatIP = intent.getStringExtra("NatIP");
				int NatPort = intent.getIntExtra("NatPort", 0);
				int KeyValue = intent.getIntExtra("KeyValue", 0);
				// ProxyPort is read only for the log line below; the call-in info does not carry
				// it.
				int ProxyPort = intent.getIntExtra("ProxyPort", 0);

				Log.i(TAG, "对方信息:--->名称:" + peerId + ",TalkID:" + talkId
						+ ",IP地址:" + NatIP + ",端口:" + NatPort + ",代理端口:"
						+ ProxyPort);

				// Invites with UserTip 0 or less, or any invite that arrives while
				// MatchingActivity runs, get no reply at all.
				if (UserTip > 0 && !MatchingActivity.isRun()) {
					if (CallInWindow.getInstance().callInWindowIsShow()
							|| Calling_Out_Activity.isRun()
							|| SpeakingActivity.isCurrentSpeaking()) {
						if (currentTalkId == talkId) { // 若是同一个记录，则回复对方正在呼叫
							ImSession.GetInstance().TalkCallReply(talkId,
									"UserAlerting");
						} else // 若是其他记录，则回复用户忙
						{
							ImSession.GetInstance().TalkCallReply(talkId,
									"UserBusy");
						}
					} else {
						if (telephonyCallStateIsRinging()
								|| MessageSoundManager
										.getCurrentRecordingState() // 当前系统电话 or
																	// 语音消息正在播放
								|| MainActivity.isshowCurrentEnterRoomInfo) // 进入了聊天房间
						{
							ImSession.GetInstance().TalkCallReply(talkId,
									"UserBusy");
						} else {
							ImSession.GetInstance().TalkCallReply(talkId,
									"UserAlerting");
							// The talk id is recorded only after replying "UserAlerting", so a
							// repeat invite for this call while its screen is up is answered
							// "UserAlerting" instead of "UserBusy".
							currentTalkId = talkId;
							startCallingInMainActivity(peerId, talkId, UserTip,
									NatIP, NatPort, KeyValue);
						}
					}
				}

			} else if ("com.abao.yuai_im_rtp_start".equals(action)) {
				String ip = intent.getStringExtra("ip");
				int port = intent.getIntExtra("port", 0);
				int proxyPort = intent.getIntExtra("proxyPort", 0);
				int keyValue = intent.getIntExtra("keyValue", 0);
				String roomId = intent.getStringExtra("roomId");

				// The server address, port and key are saved so that a later room restart can
				// rebuild the engine without a new RTP start.
				AppSharedData.setWebrtcServerIP(ip, port, keyValue);
				// The remote address uses the proxy port, while the send and receive ports both
				// use the plain port.
				getEngine().setRemoteIp(ip, proxyPort, keyValue);
				getEngine().setAudio(true);
				getEngine().setAudioTxPort(port);
				getEngine().setAudioRxPort(port);
				getEngine().setDebuging(false);
				getEngine().setEc(true);
				getEngine().setNs(true);
				getEngine().setAudioCodec(getEngine().getIsacIndex());
				int room = 0;
				try {
					// A null or non-numeric roomId leaves room at 0, which takes the one-to-one
					// path with AGC on. A positive room turns AGC off, unmutes, and joins the room
					// with the user id cast to int.
					room = Integer.parseInt(roomId);
				} catch (Exception e) {

				}

				if (room > 0) {
					getEngine().setAgc(false);
					getEngine().setMute(0);
					getEngine().setRoomInfo(room,
							(int) LoginUserSession.getInstance().getUserId());
				} else {
					getEngine().setAgc(true);
				}

				startCall();
			} else if ("com.abao.yuai_im_rtp_stop".equals(action)) {
				stopEngine();
			} else if ("com.abao.yuai_im_room_restart".equals(action)) {
				int roomId = intent.getIntExtra("roomId", 0);
				int mute = intent.getIntExtra("mute", 0);
				String ip = AppSharedData.getWebrtcServerIP();
				int port = AppSharedData.getWebrtcServerPort();
				int proxyPort = 0;
				int keyValue = AppSharedData.getWebrtcServerKeyValue();
				// A room id of 0 or less ignores the broadcast. Otherwise the old engine is
				// disposed and a new one is set up from the saved server values, with proxy port 0
				// and the mute state from the extra.
				if (roomId > 0) {
					stopEngine();
					MediaEngine mediaEngine = getEngine();
					mediaEngine.setRemoteIp(ip, proxyPort, keyValue);
					mediaEngine.setAudio(true);
					mediaEngine.setAudioTxPort(port);
					mediaEngine.setAudioRxPort(port);
					mediaEngine.setDebuging(false);
					mediaEngine.setEc(true);
					mediaEngine.setNs(true);
					mediaEngine.setAudioCodec(getEngine().getIsacIndex());
					mediaEngine.setAgc(false);
					mediaEngine.setMute(mute);
					mediaEngine.setRoomInfo(roomId,
							(int) LoginUserSession.getInstance().getUserId());
					startCall();
				}
			} else if ("com.abao.yuai_talkrecvmsg".equals(action)) {
				long userID = 0;
				try {
					// A missing or non-numeric BuddyName gives user id 0, since Long.parseLong
					// throws NumberFormatException on null as well.
					userID = Long.parseLong(intent
							.getStringExtra("BuddyName")); // 用户ID
				} catch (NumberFormatException e) {
					userID = 0;
				}
				long messageID = intent.getLongExtra("MsgID",0); // 消息ID
				String msgType = intent.getStringExtra("MsgType"); // 消息类型
				String content = intent.getStringExtra("Content"); // 消息正文
				int tickTime = intent.getIntExtra("Tick",0);// 消息发送的时间 单位:秒
				int drift = intent.getIntExtra("IsDrift", 0);
				// Tick is in seconds; multiplying by the long 1000L keeps the product in long,
				// e.g. 3,000,000 s gives 3,000,000,000 ms, past the int maximum.
				long serverTime = tickTime * 1000L;

				// Cleared first, so an image, gift or private image with empty content leaves it
				// null and receiverMessageCreateNotify then skips notifying.
				messageInfo = null;
				if ("text".equals(msgType)) { // 文本消息
					commType = 0;
					messageInfo = new MessageBody(messageID,
							System.currentTimeMillis(), serverTime,
							1, userID, content,
							1, null, commType, drift);
				} else if ("audio".equals(msgType)) { // 语音消息
					commType = 1;
					String[] urlAndSize;
					String recordeUrl = null;
					int recrodLength = 0;
					if (!StringUtils.stringEmpty(content)) {
						// Audio content is "duration_url", e.g. "12_voice.amr" gives 12 and
						// "voice.amr". Any other number of parts, such as a URL that contains "_",
						// leaves length 0 and a null URL.
						urlAndSize = content.split("_");
						if (urlAndSize != null && urlAndSize.length == 2) {
							recrodLength = Integer.parseInt(urlAndSize[0]); // 获取录音时长
							recordeUrl = urlAndSize[1];
						}
					}

					// The audio constructor takes its arguments in a different order from the text
					// one: length, then 1, then drift, then null.
					messageInfo = new MessageBody(messageID,
							System.currentTimeMillis(), serverTime,
							1, userID,
							recordeUrl, recrodLength, 1, drift,null);

					// Drift audio is also saved to the drift table, and the drift list is told to
					// refresh, before the normal notify path runs.
					if(drift == 1){ // 漂流信息
						DB_RandomDrift.saveDriftMessage(messageInfo);
						
						// 发送广播 更新漂流列表
						sendBroadcast(new Intent("com.gartavan.aiyou.drift_state_update_action"));
					}
				} else if ("image".equals(msgType)) { // 图片消息
					commType = 5;
					if (!StringUtils.stringEmpty(content))
					{
						messageInfo = new MessageBody(messageID,
								System.currentTimeMillis(), serverTime,
								1, userID,
								content, 1, null, commType, drift);
					}
				} else if ("gift".equals(msgType)) // 礼物消息
				{
					commType = 6;
					if (!StringUtils.stringEmpty(content)) {
						messageInfo = new MessageBody(messageID,
								System.currentTimeMillis(), serverTime,
								1, userID, content,
								1, null, commType, drift);
					}
				} 
				else if ("private_image".equals(msgType)) { // 私密图片消息
					commType = 7;
					if (!StringUtils.stringEmpty(content)) {
						messageInfo = new MessageBody(messageID,
								System.currentTimeMillis(), serverTime,
								1, userID, content,
								1, null, commType, drift);
					}
				} else {
					// An unknown type is shown as text, with a placeholder string resource
					// replacing its content.
					commType = 0;
					content = StringUtils
							.getResourcesString(R.string.chat_no_type_content);
					messageInfo = new MessageBody(messageID,
							System.currentTimeMillis(), serverTime,
							1, userID, content,
							1, null, commType, drift);
				}

				JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo = ChatUserBasicsInfoUtils
						.getInstance().checkBasicsLookUserInfo(userID);
				// A cached profile means the notification is built at once on this thread;
				// otherwise it is built after the fetch, through myHandler.
				if (basicsLookUserInfo == null)
					receiverMsgGetUserInfo(userID, messageInfo);
				else
					receiverMessageCreateNotify(basicsLookUserInfo);
			} else if ("com.abao.yuai_talksendmsgfailed"
					.equals(action)) {
				String messageID = intent.getStringExtra("msgid");
				String peerid = intent.getStringExtra("peerid");
				// Both ids must parse and be positive before the stored message is marked failed
				// and the failure is broadcast.
				if (!StringUtils.stringEmpty(messageID)) {
					long msgID = Long.parseLong(messageID);
					long peerID = Long.parseLong(peerid);
					if (msgID > 0 && peerID > 0) {
						DB_Message.UpdateMessageSendFailure(msgID, peerID);
						SendBroadCastToServiceUtils
								.sendBroad_MessageFailure(msgID, peerID);
					}
				}
			} else if ("com.abao.yuai_natstop".equals(action)
					|| "com.abao.yuai_talkclearcall".equals(action)
					|| "com.abo.yuai.telephony.call_in.action".equals(action)) {
				// A phone-interface call-in is hung up before its window is removed; NAT stop and
				// talk clear only remove the window.
				if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
					CallInWindow.getInstance().hangUpCallIn(context);
				}
				CallInWindow.getInstance().removeFloatView();
			} else if ("com.gartavan.aiyou.chat_room_mute_state_update_action"
					.equals(action)) {
				// When the extra is missing, the mute state defaults to 1.
				int muteState = intent.getIntExtra(
						"com.gartavan.aiyou.chat_room_mute_state", 1);
				getEngine().setMute(muteState);
			}
		}
	}
}
