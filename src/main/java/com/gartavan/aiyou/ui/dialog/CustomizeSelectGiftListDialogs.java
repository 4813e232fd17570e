/*
 * Builds a no-title dialog holding a list of preset gift counts and a free-entry field. Both the
 * list and the field report to the one FastCallBack that is set when the click happens. The
 * receiver tells the two apart by the first argument, which is 1 for a row and 2 for a typed
 * count.
 */
package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;

import java.util.List;

/**
 * 礼物数量选择框: the preset counts as a list and a field for another count. A tapped preset goes
 * to the callback as callback(1, GiftCountItem), a typed count as callback(2, Integer).
 */
public class CustomizeSelectGiftListDialogs extends Dialog {

	public static class GiftCountItem {
		public int menuID;
		public String menuText;
		/* 礼物数量 */
		public int menuSize;

		public GiftCountItem(int menuID, String menuText, int menuSize) {
			this.menuID = menuID;
			this.menuText = menuText;
			this.menuSize = menuSize;
		}
	}

	/**
	 * Shared by the row listener and the OK button listener. While it is null, neither listener
	 * reports anything.
	 */
	private FastCallBack clickCallBack;

	public CustomizeSelectGiftListDialogs(Context context, List<GiftCountItem> listData) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_gift_list_layout);
		ListView listView = (ListView) findViewById(R.id.dialog_list);
		// The anonymous ArrayAdapter keeps the stock simple_list_item_1 row and only rewrites its
		// text.
		final ArrayAdapter<GiftCountItem> adapter = new ArrayAdapter<GiftCountItem>(context,
				android.R.layout.simple_list_item_1, listData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView itemView = (TextView) super.getView(position, convertView, parent);
				GiftCountItem item = getItem(position);
				// The count comes first, then two spaces, then the label. For example, menuSize 10
				// with menuText "abc" shows "10  abc".
				itemView.setText(item.menuSize + "  " + item.menuText);
				return itemView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickCallBack != null) {
					clickCallBack.callback(1, adapter.getItem(position));
				}
			}
		});
		final EditText inputCount = (EditText) findViewById(R.id.dialog_input_count);
		findViewById(R.id.dialog_input_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 输入框只收数字, 最多5位
				String countStr = inputCount.getText().toString().trim();
				// An empty or all-space field sends nothing, and the trim means " 12 " arrives as
				// 12. Integer.valueOf depends on the field holding digits only; any other text
				// makes it throw NumberFormatException.
				if (countStr.length() > 0 && clickCallBack != null) {
					clickCallBack.callback(2, Integer.valueOf(countStr));
				}
			}
		});
	}

	public void setClickFastCallBack(FastCallBack callBack) {
		this.clickCallBack = callBack;
	}
}
