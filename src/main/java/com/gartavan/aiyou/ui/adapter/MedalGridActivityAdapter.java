/*
 * Fills a grid with medal cells that show a picture and a name. FileManager returns bitmaps for
 * file names derived from the medal's plain and lit image URLs, and the isLight flag decides which
 * of the two is shown. Views are recycled through a ViewHolder held in each cell's tag. Each bind
 * of a non-null medal clears the picture and rewrites the name before use.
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
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.List;

/*******************************************************************************
 * Description: 
 *    1.勋章展示GridView Adapter适配器(显示图片和名字).
 *******************************************************************************/
public class MedalGridActivityAdapter extends BaseAdapter {

	/**
	 * Shared holder reassigned by each getView call; it is valid only during that call.
	 */
	private ViewHolder viewholder;
	
	/**
	 * 勋章对象.
	 */
	private List<JsonInitializeListBean.InitializeMedalInfo> medalListData = null;
	
	/**
	 * 当前LayoutInflater对象.
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * The list is held as given; the context is used only to get the layout inflater.
	 */
	public MedalGridActivityAdapter(Context context,List<JsonInitializeListBean.InitializeMedalInfo> medalList) {		
		medalListData = medalList;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells.
		return (medalListData != null) ? medalListData.size() : 0;
	}

	@Override
	public JsonInitializeListBean.InitializeMedalInfo getItem(int position) {	
		// With a null list this returns null instead of calling into the list.
		return (medalListData != null) ? medalListData.get(position) : null;
	}
    
	@Override
	public long getItemId(int position) {	
		return position;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	JsonInitializeListBean.InitializeMedalInfo medalInfo = medalListData.get(position);
    	// A null entry skips inflating and binding, and convertView is returned as given.
    	if (medalInfo != null) {
    		if (convertView == null) {    			
    			viewholder = new ViewHolder();
    			convertView = layoutInflater.inflate(R.layout.adapter_medal_grid_item, null, false);    			
    			viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
    			viewholder.itemText = (MyTextView)convertView.findViewById(R.id.select_item_text);
    			convertView.setTag(viewholder);
    		} else {
    			viewholder = (ViewHolder)convertView.getTag();
    		}
    		
    		// Both the plain and the lit image URLs must be set. Otherwise the image view is
    		// left empty.
    		viewholder.itemImage.setImageDrawable(null);
    		if (!StringUtils.stringEmpty(medalInfo.image) && !StringUtils.stringEmpty(medalInfo.light)) {
    			// Both file names are derived even when only one bitmap will be shown, since the
    			// choice also depends on which bitmap actually comes back.
    			String defaultImageName = NetworkUtils.getNetUrlNameBy(medalInfo.image);
    			String lightImageName = NetworkUtils.getNetUrlNameBy(medalInfo.light);
    			Bitmap defaultBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, defaultImageName);
    			Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
    			// A lit medal shows its lit picture. If that bitmap is null, or the medal is not
    			// lit, the plain picture is used. With neither, the view is left empty.
    			if (medalInfo.isLight && (lightBitMap != null)) {
    				viewholder.itemImage.setImageBitmap(lightBitMap);
    			} else if (defaultBitMap != null) {
    				viewholder.itemImage.setImageBitmap(defaultBitMap);
    			}
    		} 
    		
    		// 勋章名字
    		if (!StringUtils.stringEmpty(medalInfo.name)) {
    			viewholder.itemText.setText(medalInfo.name);
    		} else {
    			// Writing blank text keeps a recycled cell from showing the previous medal's name.
    			viewholder.itemText.setText("");
    		}
    	}
    	
    	return convertView;
    }
    
    private class ViewHolder {
    	public ImageView itemImage;
    	public MyTextView itemText;
    }
}
