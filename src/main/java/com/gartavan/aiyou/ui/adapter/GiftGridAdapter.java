/*
 * Fills a grid with gift cells, one per entry of the gift list given at construction. getView
 * inflates a cell once and keeps its image and two text views in a ViewHolder stored as the view's
 * tag. It then rebinds those views for each non-null gift and clears any field the gift lacks.
 * Gift pictures are loaded by GlideUtils from a local file path built from the image URL, not from
 * the URL itself.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.List;

/*******************************************************************************
 * Description: 
 *    1.礼物展示GridView Adapter适配器.
 *******************************************************************************/
public class GiftGridAdapter extends BaseAdapter {

	/**
	 * Holder of the cell being bound; each getView call overwrites it, so it only means something
	 * inside that call.
	 */
	private ViewHolder viewholder;
	
	/**
	 * 礼物对象.
	 */
	private List<JsonInitializeListBean.InitializeGiftInfo> imageHead = null;
	/**
	 * 当前LayoutInflater对象.
	 */
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	public GiftGridAdapter(Context context,List<JsonInitializeListBean.InitializeGiftInfo> headImageList) {		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageHead = headImageList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid shows nothing and asks for no views.
		return (imageHead != null) ? imageHead.size() : 0;
	}

	@Override
	public JsonInitializeListBean.InitializeGiftInfo getItem(int position) {	
		return imageHead.get(position);
	}
    
	@Override
	public long getItemId(int position) {	
		return position;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	JsonInitializeListBean.InitializeGiftInfo giftInfo = imageHead.get(position);
    	// A null entry skips inflating and binding, and convertView is returned exactly as passed
    	// in.
    	if (giftInfo != null) {
    		if (convertView == null) {    			
    			viewholder = new ViewHolder();
    			convertView = layoutInflater.inflate(R.layout.adapter_gift_grid_item, null, false);    			
    			viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
    			viewholder.itemText = (MyTextView)convertView.findViewById(R.id.select_item_text);
    			viewholder.itemCountText = (MyTextView)convertView.findViewById(R.id.select_item_count);
    			convertView.setTag(viewholder);
    		} else {
    			viewholder = (ViewHolder)convertView.getTag();
    		}
    		
    		if (!StringUtils.stringEmpty(giftInfo.image)) {
    			// The path joins the initialize directory from FileManager with the file name that
    			// NetworkUtils derives from the gift's image URL.
    			String filePath = FileManager.getInitModelFullDir(FileManager.FileType.Initialize) + NetworkUtils.getNetUrlNameBy(giftInfo.image);
    			GlideUtils.loadLocalImage(filePath, viewholder.itemImage);
    		} else {
    			// Clearing the image keeps a recycled cell from showing the previous gift's
    			// picture.
    			viewholder.itemImage.setImageDrawable(null);
    		}
    		
    		// 礼物名字
    		if (!StringUtils.stringEmpty(giftInfo.name)) {
    			viewholder.itemText.setText(giftInfo.name);
    		} else {
    			viewholder.itemText.setText("");
    		}
    		
    		// 礼物个数
    		if (giftInfo.giftSize > 0) {
    			// A count of 3 shows as "x3"; a count of zero or below leaves the text blank.
    			viewholder.itemCountText.setText("x" + giftInfo.giftSize);
    		} else {
    			viewholder.itemCountText.setText("");
    		}
    	}
    	
    	return convertView;
    }
    
    private class ViewHolder {
    	public ImageView itemImage;
    	public MyTextView itemText;
    	public MyTextView itemCountText;
    }
}
