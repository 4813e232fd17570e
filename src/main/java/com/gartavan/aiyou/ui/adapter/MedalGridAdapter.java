/*
 * Fills a grid with image-only medal cells. For each medal it derives file names from the plain
 * and lit image URLs and asks FileManager for both bitmaps from the Initialize files. It shows the
 * lit one when the medal is lit and that bitmap exists, otherwise the plain one. The ViewHolder in
 * each view's tag holds only the image view, which each non-null medal's bind clears first.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonInitializeListBean;

import java.util.List;

/*******************************************************************************
 * Description: 
 *    1.勋章展示GridView Adapter适配器(只显示图片).
 *******************************************************************************/
public class MedalGridAdapter extends BaseAdapter {

	/**
	 * Reassigned by each getView call and meaningful only within it.
	 */
	private ViewHolder viewholder;
	
	/**
	 * 勋章对象.
	 */
	private List<JsonInitializeListBean.InitializeMedalInfo> imageHead = null;
	
	/**
	 * 当前LayoutInflater对象.
	 */
	private LayoutInflater layoutInflater;
	
	public MedalGridAdapter(Context context,List<JsonInitializeListBean.InitializeMedalInfo> headImageList) {		
		imageHead = headImageList;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list yields zero cells.
		return (imageHead != null) ? imageHead.size() : 0;
	}

	@Override
	public JsonInitializeListBean.InitializeMedalInfo getItem(int position) {	
		return imageHead.get(position);
	}
    
	@Override
	public long getItemId(int position) {	
		return position;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	JsonInitializeListBean.InitializeMedalInfo medalInfo = imageHead.get(position);
    	// A null entry skips binding and returns convertView unchanged.
    	if (medalInfo != null) {
    		if (convertView == null) {    			
    			viewholder = new ViewHolder();
    			// This uses a different item layout from the named medal grid, though the image id
    			// looked up is the same.
    			convertView = layoutInflater.inflate(R.layout.adapter_lookhome_medal_item, null, false);    			
    			viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
    			convertView.setTag(viewholder);
    		} else {
    			viewholder = (ViewHolder)convertView.getTag();
    		}
    		
    		// Both URLs are required even for an unlit medal. If either is empty, the image view
    		// is left blank.
    		viewholder.itemImage.setImageBitmap(null);
    		if (!StringUtils.stringEmpty(medalInfo.image) && !StringUtils.stringEmpty(medalInfo.light)) {
    			String defaultImageName = NetworkUtils.getNetUrlNameBy(medalInfo.image);
    			String lightImageName = NetworkUtils.getNetUrlNameBy(medalInfo.light);
    			Bitmap defaultBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, defaultImageName);
    			Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
    			// Example: isLight true with a null lit bitmap falls back to the plain bitmap;
    			// isLight false uses the plain bitmap, and if that is null the cleared image
    			// stays.
    			if (medalInfo.isLight && (lightBitMap != null)) {
    				viewholder.itemImage.setImageBitmap(lightBitMap);
    			} else if (defaultBitMap != null) {
    				viewholder.itemImage.setImageBitmap(defaultBitMap);
    			}
    		} 
    	}
    	
    	return convertView;
    }
    
    private class ViewHolder {
    	public ImageView itemImage;
    }
}
