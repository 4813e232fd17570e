/*
 * Maps a profession category number to resources. One method returns a small icon drawable. The
 * other returns a string array of that category's entries, where -1 gives the list of categories
 * itself. Both switch on the same 1 to 10 numbering.
 */
package com.gartavan.aiyou.ui.utils;

import android.content.Context;

import com.gartavan.aiyou.R;

public class ProfessionUtils {

	/**
	 * 通过职业类别，获取职业小图标
	 */
	public static int getProfessionIconByType(int type) {

		// Any type outside 1 to 10 matches no case and returns 0, which is not a valid drawable
		// id.
		int icon = 0;
		switch (type) {
		case 1:
			icon = R.drawable.zhiye_it;
			break;
		case 2:
			icon = R.drawable.zhiye_jin;
			break;
		case 3:
			icon = R.drawable.zhiye_shang;
			break;
		case 4:
			icon = R.drawable.zhiye_gong;
			break;
		case 5:
			icon = R.drawable.zhiye_jiao;
			break;
		case 6:
			icon = R.drawable.zhiye_wen;
			break;
		case 7:
			icon = R.drawable.zhiye_yi;
			break;
		case 8:
			icon = R.drawable.zhiye_zheng;
			break;
		case 9:
			icon = R.drawable.zhiye_xue;
			break;
		case 10:
			icon = R.drawable.zhiye_wu;
			break;
		}

		return icon;
	}

	/**
	 * 通过索引获取，职业列表信息.
	 */
	public static String[] loadListByType(int type, Context context) {

		// Type -1 loads the top-level category list and types 1 to 10 load one category's entries.
		// Any other type, including 0, returns null, so callers get no array for an unknown type.
		String[] countylist = null;
		switch (type) {
		case -1:
			countylist = context.getResources().getStringArray(R.array.profession_class);
			break;
		case 1:
			countylist = context.getResources().getStringArray(R.array.information_technology);
			break;

		case 2:
			countylist = context.getResources().getStringArray(R.array.finance_insurance);
			break;

		case 3:
			countylist = context.getResources().getStringArray(R.array.business_service);
			break;

		case 4:
			countylist = context.getResources().getStringArray(R.array.worker_cost);
			break;

		case 5:
			countylist = context.getResources().getStringArray(R.array.transportation_industry);
			break;

		case 6:
			countylist = context.getResources().getStringArray(R.array.culture_media);
			break;

		case 7:
			countylist = context.getResources().getStringArray(R.array.entertainment_sport);
			break;

		case 8:
			countylist = context.getResources().getStringArray(R.array.public_cause);
			break;

		case 9:
			countylist = context.getResources().getStringArray(R.array.student);
			break;

		case 10:
			countylist = context.getResources().getStringArray(R.array.no_profession);
			break;
		}
		if (countylist == null) {
			countylist = null;
		}
		return countylist;
	}
}
