/*
 * Supplies list rows from a caller's list of PopupItemInfo: each row shows one item's text and
 * uses a tagged holder so that recycled rows skip the view lookup. The adapter keeps the caller's
 * list reference instead of a copy, so later changes to that list affect what it returns.
 */
package com.gartavan.aiyou.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartavan.aiyou.R;

import java.util.ArrayList;

public class PopupWindowAdapter extends BaseAdapter {

    private ArrayList<PopupItemInfo> contentData = null;
    private Context                  context;
    private int                      resource;
    private ViewHolder               viewholder;
    private LayoutInflater           layoutInflater;

    public PopupWindowAdapter(Context context, ArrayList<PopupItemInfo> names) {
        super();
        this.context = context;
        this.resource = R.layout.menu_pupupwindow_item;
        this.contentData = names;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so no rows appear.
        return contentData == null ? 0 : contentData.size();
    }

    /**
     * Returns null for a null or empty list; for a non-empty list an out-of-range position still
     * goes straight to ArrayList.get.
     */
    @Override
    public PopupItemInfo getItem(int position) {
        PopupItemInfo itemObjct = null;
        if (contentData != null && contentData.size() > 0) {
            itemObjct = contentData.get(position);
        }
        return itemObjct;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // With no data, convertView is returned unchanged, and it may be null.
        if (contentData == null || contentData.size() == 0) {
            return convertView;
        }
        // The inflater is fetched once, on first use. A new row is inflated without a parent and
        // gets its holder as a tag; a recycled row gets its holder back through getTag.
        if (convertView == null) {
            if (layoutInflater == null) {
                this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = this.layoutInflater.inflate(resource, null, false);
            viewholder = new ViewHolder();
            viewholder.item_name = (TextView) convertView.findViewById(R.id.popupwindow_item_text);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        PopupItemInfo poseItem = getItem(position);
        // A null item leaves the row's earlier text in place.
        if (poseItem != null) {
            viewholder.item_name.setText(poseItem.itemContent);
        }


        return convertView;
    }

    private class ViewHolder {
        public TextView item_name;
    }

    /**
     * Pairs an id with display text; getView uses only itemContent.
     */
    public static class PopupItemInfo {
        public int    itemID;
        public String itemContent;

        public PopupItemInfo(int id, String content) {
            itemID = id;
            itemContent = content;
        }
    }

}
