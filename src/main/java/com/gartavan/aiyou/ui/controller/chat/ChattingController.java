/*
 * Uploads chat voice recordings and images and changes a user's block state for the chat screen,
 * running the network work through asynCall and reporting back through a Handler. Each public
 * action first checks the network and, when it is down, posts a failure message at once. The
 * worker-side listeners post Message objects whose what is one of the codes below and whose obj
 * carries a URL, bean, local file name or error text. The callback made in initUIHandler
 * dispatches these to ChattingActivity, so setBaseActivity and initUIHandler must both run before
 * any action, or mHandler and the activity are null.
 */
package com.gartavan.aiyou.ui.controller.chat;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.file.FileManager.FileType;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonUploadImageResultBean;
import com.gartavan.aiyou.json.JsonUploadRecorderResultBean;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.net.HttpInterfaceUri;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;

import java.util.HashMap;
import java.util.Map;

public class ChattingController extends BaseController {
	/**
	 * Message codes shared by the posting code and the handler switch; SEND_MESSAGE_* are used for
	 * voice uploads, and SEND_IMAGE_MESSAGE_FAILURE_TOAST carries only text for the user.
	 */
	private static final int SEND_MESSAGE_SUCCESS = 1;
	private static final int SEND_MESSAGE_FAILURE = 2;
	private static final int SEND_IMAGE_MESSAGE_SUCCESS = 3;
	private static final int SEND_IMAGE_MESSAGE_FAILURE = 4;
	private static final int BLOCK_USER_SUCCESS = 5;
	private static final int BLOCK_USER_FAILURE = 6;
	private static final int SEND_IMAGE_MESSAGE_FAILURE_TOAST = 7;


	public ChattingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * Receiver of every handler callback; setBaseActivity casts to ChattingActivity, so passing
	 * any other BaseActivity throws ClassCastException.
	 */
	private ChattingActivity lookCommunityActivity;
	/**
	 * The Handler(Callback) constructor binds to the Looper of the thread that calls
	 * initUIHandler, so that call must happen on the UI thread for the activity calls to run
	 * there.
	 */
	private Handler mHandler;

	@Override
	public BaseActivity getActivity() {
		return lookCommunityActivity;
	}
	@Override
	public void setBaseActivity(BaseActivity activity) {
		lookCommunityActivity = (ChattingActivity) activity;

	}
	
	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Returning true marks every message as handled, including unknown codes, which
				// fall through the switch untouched.
				switch (msg.what) {
				case SEND_MESSAGE_SUCCESS:
					if (msg.obj != null) {
						// obj here is the whole recorder bean posted by sendRecorderMessageUpload.
						JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) msg.obj;
						if (uploadResult != null
								&& uploadResult.data != null
								&& !StringUtils.stringEmpty(uploadResult.data)) {
							String url = uploadResult.data;
							// The float length is truncated, not rounded, for example 12.7 becomes
							// 12.
							int recorderLenth = (int) uploadResult.recorderLenth;
							lookCommunityActivity.sendRecoredMessage(url,
									recorderLenth);
						}
					}
					break;

				case SEND_MESSAGE_FAILURE:
					if (msg.obj != null) {
						// obj is the local recorder file name, so the activity can mark that
						// pending message as failed.
						String recorderFileName = String.valueOf(msg.obj);
						lookCommunityActivity
								.sendRecoredMessageFailure(recorderFileName);
					}
					break;
				case SEND_IMAGE_MESSAGE_SUCCESS:
					if (msg.obj != null) {
						String uploadNetUrl = String.valueOf(msg.obj);
						if (!StringUtils.stringEmpty(uploadNetUrl)) {
							lookCommunityActivity
									.sendImageMessage(uploadNetUrl);
						}
					}
					break;
				case SEND_IMAGE_MESSAGE_FAILURE:
					if (msg.obj != null) {
						String recorderFileName = String.valueOf(msg.obj);
						lookCommunityActivity
								.sendImageMessageFailure(recorderFileName);
					}
					break;
				case SEND_IMAGE_MESSAGE_FAILURE_TOAST:
					if (msg.obj != null) {
						String failureStr = String.valueOf(msg.obj);
						lookCommunityActivity
								.toastUploadImageFailureStr(failureStr);
					}
					break;

				case BLOCK_USER_SUCCESS:

					// obj is ignored; the parsed JsonBasicsBean is not used by the activity.
					lookCommunityActivity.updateLockStateSuccess();
					break;

				case BLOCK_USER_FAILURE:
					// Stays null when the failure came from the no-network check or an exception,
					// since those use sendEmptyMessage.
					String str = null;
					if (msg.obj != null) {
						str = String.valueOf(msg.obj);
					}
					lookCommunityActivity.updateLockStateFailure(str);
					break;
				}

				return true;

			}

		});

	}

	/***
	 * 屏蔽当前用户
	 * 
	 * @param userID
	 *            当前屏蔽用户
	 * @param fllowState
	 *            被关注用户 取消关注
	 */
	public void updateUserBolck(final long userID, final int fllowState) {
		// No network gives a failure with no text rather than a request.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
		} else {
			asynCall(new BaseRunnable() {

				@Override
				protected void onRunning() {
					// Runs on the worker; the parse listener is called on the same thread, so both
					// results are handed to mHandler instead of touching the activity.
					String requestResult = AccountApi.getInstance()
							.getUpdateUserLock(userID, fllowState);
					ResponseParse.getInstance().parseJsonData(requestResult,
							JsonBasicsBean.class, new ResponseListener() {

								@Override
								public void requestSuccess(Object result) {
									Message msg = new Message();
									msg.what = BLOCK_USER_SUCCESS;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}

								@Override
								public void requestFailure(int errorCode,
										String failureStr) {
									Message msg = new Message();
									msg.what = BLOCK_USER_FAILURE;
									msg.obj = failureStr;
									mHandler.sendMessage(msg);
								}
							});
				}

				@Override
				protected void onException(Exception e) {
					mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
				}
			});
		}
	}

	/***
	 * @param imageLocalPath
	 *            图片本地路径
	 */
	public synchronized void sendImageMessage(final String imageLocalPath, final int currentSendImageType) {
		// Without a network the local path is posted back so the activity can flag that image; no
		// toast text is sent on this path.
		if (!NetworkUtils.isNetworkAvailable()) {
			Message msg = new Message();
			msg.what = SEND_IMAGE_MESSAGE_FAILURE;
			msg.obj = imageLocalPath;
			mHandler.sendMessage(msg);
		} else {
			asynCall(new BaseRunnable() {
				@Override
				protected void onRunning() {
					// Type is passed through unchanged; any value other than 0 is uploaded from
					// the Temp directory and parsed as an image result.
					sendMessageUploadFile(imageLocalPath,currentSendImageType, new ResponseListener() {
								@Override
								public void requestSuccess(Object result) {
									String recordNetUrl = null;
									// failureStr is only overwritten when data is non-empty, so
									// when the server returns no URL the toast below receives an
									// empty string.
									String failureStr = "";
									if (result != null) {
										JsonUploadImageResultBean uploadResult = (JsonUploadImageResultBean) result;
										if (uploadResult != null
												&& !StringUtils.stringEmpty(uploadResult.data)) {
											recordNetUrl = uploadResult.data;
											failureStr = uploadResult.msg;
											// The local temp file is renamed to the name taken
											// from the returned URL and then moved from the Temp
											// to the Image directory, so the cached copy is keyed
											// by the server's file name.
											String netSignFileName = NetworkUtils.getNetUrlNameBy(recordNetUrl);
											FileManager.renameFile(FileType.Temp,imageLocalPath,netSignFileName);
											String sourcePath = FileManager.getInitModelFullDir(FileType.Temp,netSignFileName);
											String desPath = FileManager.getInitModelFullDir(FileType.Image,netSignFileName);
											FileManager.MoveFile(sourcePath, desPath, true);
										}
									}
									// A failed upload posts two messages in order: first the local
									// path to mark the message failed, then the text for the
									// toast.
									if (!StringUtils.stringEmpty(recordNetUrl)) {
										Message msg = new Message();
										msg.what = SEND_IMAGE_MESSAGE_SUCCESS;
										msg.obj = recordNetUrl;
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = SEND_IMAGE_MESSAGE_FAILURE;
										msg.obj = imageLocalPath;
										mHandler.sendMessage(msg);

										Message toastMessage = new Message();
										toastMessage.what = SEND_IMAGE_MESSAGE_FAILURE_TOAST;
										toastMessage.obj = failureStr;
										mHandler.sendMessage(toastMessage);
									}
								}

								@Override
								public void requestFailure(int errorCode,String failureStr) {
									Message msg = new Message();
									msg.what = SEND_IMAGE_MESSAGE_FAILURE;
									msg.obj = imageLocalPath;
									mHandler.sendMessage(msg);

									Message toastMessage = new Message();
									toastMessage.what = SEND_IMAGE_MESSAGE_FAILURE_TOAST;
									toastMessage.obj = failureStr;
									mHandler.sendMessage(toastMessage);
								}
							});
				}

				@Override
				protected void onException(Exception e) {
					// An exception posts only the failure code, without a toast message.
					Message msg = new Message();
					msg.what = SEND_IMAGE_MESSAGE_FAILURE;
					msg.obj = imageLocalPath;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/***
	 * @param recorderFileName
	 *            语音本地路径
	 */
	public synchronized void sendRecorderMessageUpload(
			final String recorderFileName) {
		if (!NetworkUtils.isNetworkAvailable()) {
			Message msg = new Message();
			msg.what = SEND_MESSAGE_FAILURE;
			msg.obj = recorderFileName;
			mHandler.sendMessage(msg);
		} else {
			asynCall(new BaseRunnable() {
				@Override
				protected void onRunning() {
					// Type 0 makes sendMessageUploadFile read from the Audio directory and parse a
					// JsonUploadRecorderResultBean.
					sendMessageUploadFile(recorderFileName,
							0,
							new ResponseListener() {
								@Override
								public void requestSuccess(Object result) {
									boolean uploaded = false;
									if (result != null) {
										JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) result;
										if (uploadResult != null
												&& uploadResult.data != null
												&& !StringUtils
														.stringEmpty(uploadResult.data)) {
											String recordNetUrl = uploadResult.data;
											String netSignFileName = NetworkUtils.getNetUrlNameBy(recordNetUrl);
											// Unlike images, the recording is only renamed inside
											// the Audio directory and not moved.
											FileManager.renameFile(FileType.Audio,recorderFileName,netSignFileName);
											uploaded = true;
										}
									}
									// When data is null or empty, a failure message with the
									// local file name is sent instead of the success message.
									Message msg = new Message();
									if (uploaded) {
										msg.what = SEND_MESSAGE_SUCCESS;
										// The whole bean is posted so the handler can read both
										// data and recorderLenth.
										msg.obj = result;
									} else {
										msg.what = SEND_MESSAGE_FAILURE;
										msg.obj = recorderFileName;
									}
									mHandler.sendMessage(msg);
								}

								@Override
								public void requestFailure(int errorCode,
										String failureStr) {
									Message msg = new Message();
									msg.what = SEND_MESSAGE_FAILURE;
									msg.obj = recorderFileName;
									mHandler.sendMessage(msg);
								}
							});
				}

				@Override
				protected void onException(Exception e) {
					Message msg = new Message();
					msg.what = SEND_MESSAGE_FAILURE;
					msg.obj = recorderFileName;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/***
	 * @param type
	 *            0 聊天消息语音上传 1聊天消息 图片上传
	 */
	public void sendMessageUploadFile(String uploadFileName, int type,
			ResponseListener responseListener) {

		// Casting milliseconds to int keeps only the low 32 bits, so the value wraps and may be
		// negative; the signature and the timestamp param both use this same int.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		long userID = LoginUserSession.getInstance().getUserId();
		// An id of 0 means no session user, so the id saved at registration is used instead.
		if (userID == 0)
			userID = AppSharedData.getRegisterSaveUserid();
		// The signature covers timestamp, nonce, user id and type, so the values put in params
		// below must be the same ones.
		String Signature = AccountApi.getInstance()
				.sendMessageUploadFileSignature(timestamp, nonce,
						String.valueOf(userID), String.valueOf(type));

		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		// The service name is looked up by the numeric code 1039.
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1039);
		params.put("service", service);
		params.put("id", String.valueOf(userID));
		params.put("type", String.valueOf(type));
		// Only type 0 maps to Audio; every other type maps to Temp.
		if (type == 0) {
			UploadUserSingFile(uploadFileName, FileType.Audio, responseListener,
					params);
		} else {
			UploadUserSingFile(uploadFileName, FileType.Temp, responseListener,
					params);
		}
	}

	private void UploadUserSingFile(String uploadFileName, FileType fileType,
			ResponseListener responseListener, Map<String, String> params) {

		Map<String, String> fileMap = new HashMap<String, String>();
		boolean isFileOk = FileManager.checkFileIsExists(fileType,uploadFileName);
		// Values above 61 are rejected with code 110 before any upload, and the listener is called
		// directly on the current thread.
		float recorderLenth = FileManager.fileSize(uploadFileName);
		System.out.println(isFileOk + "文件大小:" + recorderLenth);
		if (recorderLenth > 61) {// 如果文件大于61S 返回 110
			responseListener.requestFailure(
					110, "文件格式大小出错!");
		} else {
			// The form field "file" holds the full path of the name inside the chosen type's
			// directory.
			fileMap.put("file", FileManager.getInitModelFullDir(fileType,uploadFileName));
			String uploadResult = FileUpload.formFileUpload(ProcolApi
					.getInstance().getHttpUrl(), params, fileMap);
			// An empty response is reported as failure code 110 without parsing.
			if (!StringUtils.stringEmpty(uploadResult)) {
				Class className = null;
				// Only Audio and Temp set a class; any other FileType leaves className null when
				// it is passed to the parser.
				switch (fileType) {
				case Audio:
					className = JsonUploadRecorderResultBean.class;
					break;
				case Temp:
					className = JsonUploadImageResultBean.class;
					break;
				}
				ResponseParse.getInstance().parseJsonData(uploadResult,
						className, new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								// The two instanceof checks are independent; a parsed result of
								// neither type makes no call to responseListener at all.
								if (result instanceof JsonUploadRecorderResultBean) {
									JsonUploadRecorderResultBean resultBean = (JsonUploadRecorderResultBean) result;
									if (resultBean != null
											&& resultBean.data != null) {
										// The length is read from the file again here so the
										// handler can pass it to the activity with the URL.
										resultBean.recorderLenth = FileManager
												.fileSize(uploadFileName);
									}
									responseListener.requestSuccess(resultBean);
								} 
								if (result instanceof JsonUploadImageResultBean) {
									JsonUploadImageResultBean resultBean = (JsonUploadImageResultBean) result;
									responseListener.requestSuccess(resultBean);
								}
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								// Parse failures pass their code and text through unchanged to the
								// caller's listener.
								responseListener.requestFailure(errorCode,
										failureStr);
							}
						});
			} else {
				responseListener.requestFailure(
						110,
						"Response result is empty!");
			}
		}

	}

}
