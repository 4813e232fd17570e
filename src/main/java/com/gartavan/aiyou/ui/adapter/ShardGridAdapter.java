/*
 * Feeds a grid of ShareItem choices, each drawn from adapter_select_sharetype_item with an icon, a
 * name and an optional reward label. getView inflates a row and tags it with a ViewHolder only
 * when convertView is null, and otherwise reuses the tagged holder. The reward label's wording
 * depends on the current session's sex value.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.model.ShareItem;

import java.util.List;

public class ShardGridAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<ShareItem> imageResource = null;
    private int resource = R.layout.adapter_select_sharetype_item;
    /**
     * Holds the holder of the row bound most recently; getView overwrites it on every call.
     */
    private ViewHolder viewholder;

    private class ViewHolder {
        public ImageView itemImage;
        public TextView itemName;
        public TextView itemCoins;
    }

    public ShardGridAdapter(Context context, List<ShareItem> imageResource) {
        this.imageResource = imageResource;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list and redraws; null makes getCount return 0.
     */
    public void ResetListData(List<ShareItem> imageResource) {
        this.imageResource = imageResource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageResource != null ? imageResource.size() : 0;
    }

    @Override
    public ShareItem getItem(int position) {
        // No bounds check here: position must run from 0 to getCount() - 1, and a null list
        // throws.
        return imageResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItem itemInfo = getItem(position);

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = layoutInflater.inflate(resource, null, false);
            viewholder.itemImage = (ImageView) convertView.findViewById(R.id.share_item_image);
            viewholder.itemName = (TextView) convertView.findViewById(R.id.share_item_name);
            viewholder.itemCoins = (TextView) convertView.findViewById(R.id.share_item_coins);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.itemImage.setImageResource(itemInfo.itemResource);
        viewholder.itemName.setText(itemInfo.itemName);

        // Rows without coins hide the label with GONE, which also clears a label left visible by a
        // recycled row. With 5 coins and session sex 1 the text is "+5积分", otherwise "+5金币".
        if (itemInfo.coinsCount > 0){
            viewholder.itemCoins.setVisibility(View.VISIBLE);
            if (LoginUserSession.getInstance().getCurrentSex() == 1){
                viewholder.itemCoins.setText("+" +itemInfo.coinsCount+ "积分");
            }else{
                viewholder.itemCoins.setText("+" +itemInfo.coinsCount+ "金币");
            }
        }else{
            viewholder.itemCoins.setVisibility(View.GONE);
        }

        return convertView;
    }

}
