/*
 * A BaseAdapter base with empty defaults that lets subclasses ask whether a remote file is already
 * stored, by mapping its URL to a local name through NetworkUtils and checking that name with
 * FileManager for the given type.
 */
package com.gartavan.aiyou.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;

public class Base_UserHeadAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public boolean checkDownloadLocal(String realurl,FileManager.FileType fileType){
		boolean isDown = false;
		// An empty URL reports not downloaded and makes no file lookup.
		if(StringUtils.stringEmpty(realurl))
			return isDown;
		String url = NetworkUtils.getNetUrlNameBy(realurl);
		isDown = FileManager.checkFileIsExists(fileType, url);
		return isDown;
	}
}
