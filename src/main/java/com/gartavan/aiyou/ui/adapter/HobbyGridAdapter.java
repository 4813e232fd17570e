/*
 * Shows an array of strings as grid cells, each a text label on a background picked by the type
 * passed at construction: 0 uses the hobby style and 1 the impression style. resetGridData swaps
 * in a new array and asks the grid to redraw. Cells are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

/*******************************************************************************
 * Description: 
 *    1.爱好展示GridView Adapter适配器.
 *    2.印象展示GridView Adapter适配器.
 *******************************************************************************/
public class HobbyGridAdapter extends BaseAdapter {

	/**
	 * Overwritten by every getView call; it refers only to the cell currently being bound.
	 */
	private ViewHolder viewholder;
	
	/**
	 * 爱好对象.
	 */
	private String[] hobbyArray = null;
	
	/**
	 * 显示条目背景类型(0:显示的是爱好；1:显示的是用户印象)
	 */
	private int type;
	
	/**
	 * 当前LayoutInflater对象.
	 */
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	/**
	 * The type is fixed for the adapter's lifetime; only the data can be replaced later.
	 */
	public HobbyGridAdapter(Context context,String[] hobbyArray, int type) {		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hobbyArray = hobbyArray;
		this.context = context;
		this.type = type;
	}
	
	/**
	 * 重置GridView的数据.
	 */
	public void resetGridData(String[] hobbyArray) {
		// The array is held, not copied, so later edits to it show up after the next redraw.
		this.hobbyArray = hobbyArray;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null array yields zero cells.
		return (hobbyArray != null) ? hobbyArray.length : 0;
	}

	@Override
	public String getItem(int position) {	
		return hobbyArray[position];
	}
    
	@Override
	public long getItemId(int position) {	
		return position;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	String hobbyStr = hobbyArray[position];
    	// Every position gets a row; a null or empty string shows as blank text.
    	if (convertView == null) {    			
    		viewholder = new ViewHolder();
    		convertView = layoutInflater.inflate(R.layout.adapter_hobby_grid_item, null, false);    			
    		viewholder.itemText = (MyTextView)convertView.findViewById(R.id.item_hobby_text);
    		viewholder.itemLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
    		convertView.setTag(viewholder);
    	} else {
    		viewholder = (ViewHolder)convertView.getTag();
    	}
    	
    	viewholder.itemText.setText(StringUtils.stringEmpty(hobbyStr) ? "" : hobbyStr);
    	
    	// Any other type sets no background, leaving whatever the inflated layout or a recycled
    	// cell already had.
    	switch (type) {
		case 0:
			viewholder.itemLayout.setBackgroundResource(R.drawable.shape_hobby_item_bg);
			break;
		case 1:
			viewholder.itemLayout.setBackgroundResource(R.drawable.shape_impression_item_bg);
			break;
		default:
			break;
		}
    	
    	return convertView;
    }
    
    private class ViewHolder {
    	public MyTextView itemText;
    	public LinearLayout itemLayout;
    }
}
