/*
 * Serializable reply whose data holds a subset of profile fields: id, auth, sex, nickname, mobile,
 * birthday, thumb, face, acceptType, hobbies, the signature voice and text, hometown, job and
 * changetime.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;

public class JsonUpdateUserInfo implements Serializable{
	public String ret;
	public String msg;
	public BasicsSubmitUserInfo data;
	/**
	 * BasicsSubmitUserInfo is a non-static inner class, so each instance keeps a hidden reference
	 * to its JsonUpdateUserInfo, and serializing it also serializes that enclosing object.
	 */
	public class BasicsSubmitUserInfo implements Serializable{
		public long id;
		public int auth;
		public int sex;
		public String changetime;
		public String nickname;
		public String mobile;
		public String birthday;
		public String thumb;
		public String face;
		public String acceptType;
		public String hobbies;

		public String signvoice;	//签名音频
		public String signtext;		//签名文字
		public String hometown;		//家乡
		public String job;
	}
}
