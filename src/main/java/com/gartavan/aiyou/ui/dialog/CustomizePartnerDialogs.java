package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;

/**
 * 守护框: how to become the guardian of a user (with the present guardian when there is one,
 * isPartner). The send-gift button goes to the callback as callback(0, null), the cancel button as
 * callback(1, null).
 */
public class CustomizePartnerDialogs extends Dialog implements View.OnClickListener {

	private boolean isPartner;
	private TextView titleText;
	private TextView messageText;
	private ImageView userFace;
	private ImageView partnerFace;
	private View sendGiftButton;
	private FastCallBack buttonClickCallBack;

	public CustomizePartnerDialogs(Context context, boolean isPartner) {
		super(context);
		this.isPartner = isPartner;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_customize_partner_layout);
		titleText = (TextView) findViewById(R.id.dialog_title_text);
		messageText = (TextView) findViewById(R.id.dialog_message_text);
		userFace = (ImageView) findViewById(R.id.dialog_user_face);
		partnerFace = (ImageView) findViewById(R.id.dialog_partner_face);
		partnerFace.setVisibility(isPartner ? View.VISIBLE : View.GONE);
		sendGiftButton = findViewById(R.id.dialog_left_button);
		sendGiftButton.setOnClickListener(this);
		findViewById(R.id.dialog_right_button).setOnClickListener(this);
	}

	public void setShowNickName(String nickName) {
		titleText.setText("成为" + nickName + "的守护");
	}

	/**
	 * @param userFaceUrl    the user's face
	 * @param partnerFaceUrl the present guardian's face (shown only when isPartner)
	 */
	public void setUserFace(String userFaceUrl, String partnerFaceUrl) {
		Glide.with(getContext()).load(userFaceUrl).into(userFace);
		if (isPartner) {
			Glide.with(getContext()).load(partnerFaceUrl).into(partnerFace);
		}
	}

	/**
	 * @param coins       gifts worth this many coins make the sender the guardian
	 * @param partnerNick the present guardian's nickname (when isPartner)
	 */
	public void setShowCointText(long coins, String partnerNick) {
		if (isPartner) {
			messageText.setText("当前守护: " + partnerNick + "\n送出价值" + coins + "金币的礼物即可取代TA成为守护");
		} else {
			messageText.setText("TA还没有守护, 送出礼物即可成为TA的守护");
		}
	}

	public void setButtonClickCallBack(FastCallBack callBack) {
		this.buttonClickCallBack = callBack;
	}

	@Override
	public void onClick(View view) {
		if (buttonClickCallBack != null) {
			buttonClickCallBack.callback(view == sendGiftButton ? 0 : 1, null);
		}
	}
}
