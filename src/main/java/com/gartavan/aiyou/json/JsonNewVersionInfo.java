/*
 * Holds the parsed reply of a version check: a message, a return code and a nested VersionInfo
 * with version, download URL, MD5, description and an update flag. VersionInfo is Parcelable so it
 * can travel in an Intent or Bundle; its fields have no setters, and in this code only CREATOR
 * assigns them.
 */
package com.gartavan.aiyou.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新版本信息 (Passport.Version)
 */
public class JsonNewVersionInfo {
	public String msg;
	public String ret;
	public VersionInfo data;

	public static class VersionInfo implements Parcelable {
		private String ver;
		private String url;
		private String md5;
		private String desc;
		//1：强制升级；0：可选升级
		private int isUpdate;

		public String getVer() {
			return ver;
		}

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}

		public String getDesc() {
			return desc;
		}

		public int getIsUpdate() {
			return isUpdate;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in a fixed order (ver, url, md5, desc, isUpdate), and
			// createFromParcel reads them back in exactly that order. Adding or reordering a field
			// here without the same change there shifts every later read.
			dest.writeString(ver);
			dest.writeString(url);
			dest.writeString(md5);
			dest.writeString(desc);
			dest.writeInt(isUpdate);
		}

		/**
		 * Rebuilds an instance with the no-arg constructor and direct field access, which works
		 * because CREATOR is nested inside the class.
		 */
		public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
			@Override
			public VersionInfo createFromParcel(Parcel source) {
				VersionInfo info = new VersionInfo();
				info.ver = source.readString();
				info.url = source.readString();
				info.md5 = source.readString();
				info.desc = source.readString();
				info.isUpdate = source.readInt();
				return info;
			}

			@Override
			public VersionInfo[] newArray(int size) {
				return new VersionInfo[size];
			}
		};
	}
}
