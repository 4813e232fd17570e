/*
 * Plain holder for a third-party sign-in profile: platform code, open ID, nickname, avatar URL and
 * sex, each with a getter and setter that does no validation.
 */
package com.gartavan.aiyou.model;

/**
 * 第三方(QQ/微信/新浪微博)授权后的用户资料, 由 parse*AuthUserInfo 填充.
 */
public class ThirdAuthInfo {

	private int thirdType;//1微信 2QQ 3新浪微博
	private String openID;
	private String nickName;
	private String imageUrl;//头像地址
	/**
	 * Starts at -1 so a profile whose platform gave no gender stays marked unknown instead of
	 * defaulting to 0, which means male.
	 */
	private int sex = -1;//0男 1女 -1未知(平台未给出)

	public int getThirdType() {
		return thirdType;
	}

	public void setThirdType(int thirdType) {
		this.thirdType = thirdType;
	}

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
