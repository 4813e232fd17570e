/*
 * Submits user feedback together with a contact string and reports the outcome to
 * FeedBackActivity. feedBackIpl calls AccountApi.feedBack inside asynCall, parses the reply as
 * JsonBasicsBean and posts a success or failure code to mHandler. The handler callback calls the
 * activity's two showToastUpdatePwdSuccess overloads. initUIHandler must run before feedBackIpl so
 * that mHandler exists.
 */
package com.gartavan.aiyou.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseRunnable;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.activity.setting.FeedBackActivity;

public class FeedBackController extends BaseController {

	private FeedBackActivity feedBackActivity;

	public FeedBackController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return feedBackActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.feedBackActivity = (FeedBackActivity) activity;
	}

	private static final int FEED_BACK_SUCCESS = 1;
	private static final int FEED_BACK_FAILURE = 2;

	private Handler mHandler;

	@Override
	public void initUIHandler() {
		// Created with only a Callback, so it runs on the Looper of the thread that calls
		// initUIHandler.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case FEED_BACK_SUCCESS:
					feedBackActivity.showToastUpdatePwdSuccess();
					break;
				case FEED_BACK_FAILURE:
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);
					}
					// The one-argument overload is the failure path; it gets null after an
					// exception or when the server sends no message.
					feedBackActivity.showToastUpdatePwdSuccess(failureStr);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	public void feedBackIpl(final long userID, final String contact,
			final String feedbackContent) {

		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// userID, contact and feedbackContent are forwarded unchanged; nothing here
				// rejects empty content.
				String result = AccountApi.getInstance().feedBack(userID,
						contact, feedbackContent);
				ResponseParse.getInstance().parseJsonData(result,
						JsonBasicsBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(Object responseObj) {
								// The parsed object is not inspected; any success from the parser
								// counts.
								mHandler.sendEmptyMessage(FEED_BACK_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode,
									String errorMessage) {
								Message msg = new Message();
								msg.what = FEED_BACK_FAILURE;
								msg.obj = errorMessage;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FEED_BACK_FAILURE);
			}
		});

	}
}
