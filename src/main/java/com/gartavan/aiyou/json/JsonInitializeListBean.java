/*
 * Reply carrying catalog data in one object: a list of medals, a list of gifts and a
 * giftcategories string. The medal and gift items are Serializable with a fixed serialVersionUID
 * of 1, so compatible field changes do not invalidate stored instances.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;
import java.util.List;

public class JsonInitializeListBean {
	public String msg;
	public String ret;

	public InitializeListData data;
	
	public static class InitializeListData{
		public List<InitializeMedalInfo> medals;
		public List<InitializeGiftInfo> gift;
		/**
		 * Unlike medals and gift, this is a single string rather than a list.
		 */
		public String giftcategories;
	}
	
	public static class InitializeMedalInfo implements Serializable{
		private static final long serialVersionUID = 1L;

		public String name;
		public String desc;
		public String addtime;
		public String image;
		public String light;
		public int id;
		public int charm;
		public int type;
		public long sortkey;
		
		/**
		 * Set to false by the constructor and kept apart from the light string field.
		 */
		public boolean isLight;
		
		public InitializeMedalInfo(){
			type = 0;
			isLight = false;
		}
	}
	
	public static class InitializeGiftInfo implements Serializable{
		private static final long serialVersionUID = 1L;

		public String addtime;
		public String category;
		public String image;
		public String name;
		public int id;
		public int price;
		public int visible;
		public int giftSize;
		public long sortkey;
	}
}
