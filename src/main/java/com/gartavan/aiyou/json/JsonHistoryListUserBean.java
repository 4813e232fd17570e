/*
 * Reply whose data is a list of BasicsHistoryUserInfo. That record is slimmer than BasicsUserInfo:
 * it keeps identity, signature and vip fields plus addtime and sortkey, and drops the counts and
 * prices.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;
import java.util.List;

public class JsonHistoryListUserBean {
	public String ret;
	public String msg;
	public List<BasicsHistoryUserInfo> data;

	public static class BasicsHistoryUserInfo implements Serializable{
		/**
		 * A fixed version id keeps earlier serialized instances readable after compatible field
		 * changes, instead of relying on a runtime-derived id that shifts with every edit.
		 */
		private static final long serialVersionUID = -7188270558443739444L;

		public String addtime;
		public String birthday;
		public String face;

		public String nickname;
		public String thumb;

		public String signvoice;
		public String signtext;
		
		public int signvoicelength;
		public int sex;
		public int auth;				//是否设置验证标志
		
		public int vip;

		public long id;
		public long sortkey;

		public boolean isShowAnim = false;
	}
}
