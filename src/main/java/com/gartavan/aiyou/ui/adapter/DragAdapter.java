/*
 * Base adapter over a mutable list of gallery entries for a reorderable grid, with row creation
 * left to subclasses. swap moves an entry, reports the smaller affected position through
 * m_IUpdataChange and refreshes, while reFlag and setFlag write each entry's flag field and
 * refresh. The list object is shared with the caller: getAlbumInfoList hands it out and addMsg
 * appends to it directly.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;

import java.util.ArrayList;

public abstract class DragAdapter extends BaseAdapter {

	protected Context mContext;

	protected ArrayList<JsonLookUserInfoBean.GalleryInfo> mlist;

	public DragAdapter(Context context, ArrayList<JsonLookUserInfoBean.GalleryInfo> list) {
		super();
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	public ArrayList<JsonLookUserInfoBean.GalleryInfo> getAlbumInfoList() {
		return mlist;
	}

	@Override
	public JsonLookUserInfoBean.GalleryInfo getItem(int position) {
		return mlist != null && position >= 0 && position < mlist.size() ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void addMsg(JsonLookUserInfoBean.GalleryInfo msg) {
		this.mlist.add(msg);
	}

	public final void reFlag() {
		for (JsonLookUserInfoBean.GalleryInfo d : mlist) {
			d.flag = 0;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Receives code 1 and the lowest list position changed by swap; it is left unset unless
	 * assigned from outside.
	 */
	public FastCallBack m_IUpdataChange;
	
	public void Updata(int flag) {
		if ( m_IUpdataChange != null )
			m_IUpdataChange.callback(1, flag);
	}

	/**
	 * 把 srcPosition 处的 item 移到 dragPosition 处，并从较小的位置开始通知更新
	 */
	public final void swap(int srcPosition, int dragPosition) {
		// The entry is removed first and then inserted at dragPosition, counted after the removal;
		// with src 4 and drag 1, entries 1 to 3 shift to 2 to 4 and Updata(1) is reported.
		JsonLookUserInfoBean.GalleryInfo tmp = getItem(srcPosition);
		mlist.remove(srcPosition);
		mlist.add(dragPosition, tmp);
		if (srcPosition <= dragPosition) {
			Updata(srcPosition);
		} else {
			Updata(dragPosition);
		}
		
		notifyDataSetChanged();

	}

	/**
	 * index must lie within the list, because getItem yields null outside it and the flag is
	 * written without a check.
	 */
	public final void setFlag(int index, int flag) {
		JsonLookUserInfoBean.GalleryInfo tmp = getItem(index);
		tmp.flag = flag;
		notifyDataSetChanged();
	}
}
