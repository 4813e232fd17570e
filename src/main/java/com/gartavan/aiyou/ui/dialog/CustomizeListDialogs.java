/*
 * Builds a no-title dialog whose list is filled by CustomizeListDialogAdapter and whose title is
 * set afterwards through setTitleText. A tapped row goes to whichever FastCallBack is set at the
 * moment of the tap.
 */
package com.gartavan.aiyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.adapter.CustomizeListDialogAdapter;

import java.util.List;

/**
 * 菜单列表框: a title over a list of menu items; a tapped item goes to the callback as
 * callback(1, DialogMenuItem), and the callback dismisses the dialog.
 */
public class CustomizeListDialogs extends Dialog {

	public static class DialogMenuItem {
		public int menuID;
		public String menuText;
		/* 是否显示选中标记 */
		public boolean isSelect = false;

		public DialogMenuItem(int menuID, String menuText) {
			this.menuID = menuID;
			this.menuText = menuText;
		}
	}

	private TextView titleText;
	private FastCallBack clickItemCallBack;

	public CustomizeListDialogs(Context context, List<DialogMenuItem> listData) {
		super(context);
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_customize_list_layout);
		titleText = (TextView) findViewById(R.id.dialog_title_text);
		ListView listView = (ListView) findViewById(R.id.dialog_list);
		final CustomizeListDialogAdapter adapter = new CustomizeListDialogAdapter(context, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The field is read at tap time, so the callback may be set after construction.
				// Until one is set, taps do nothing.
				if (clickItemCallBack != null) {
					clickItemCallBack.callback(1, adapter.getItem(position));
				}
			}
		});
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setClickItemFastCallBack(FastCallBack callBack) {
		this.clickItemCallBack = callBack;
	}
}
