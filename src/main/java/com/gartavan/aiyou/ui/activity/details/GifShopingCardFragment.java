/*
 * Shows the gifts of one category as a grid inside LookGiftShoppingActivity. newInstance puts the
 * category title in the fragment arguments and onCreate reads it back. initViewsAndListeners then
 * asks the host activity for that category's visible gifts. A tapped gift goes to the host's
 * lookGiftInfo, which opens the gift dialog.
 */
package com.gartavan.aiyou.ui.activity.details;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.ui.adapter.GiftGridActivityAdapter;

public class GifShopingCardFragment extends BaseFragment {
	private static final String GIF_TITLE = "title";
	private String gifTitle;
	private LookGiftShoppingActivity lookGiftActivity;
	private GridView showPictureGrid;
	private GiftGridActivityAdapter pictureGridAdapter;
	/**
	 * The title travels in the arguments rather than a field, so the framework restores it when it
	 * recreates the fragment.
	 */
	public static GifShopingCardFragment newInstance(String title) {
		GifShopingCardFragment fragment = new GifShopingCardFragment();
		Bundle bundle = new Bundle();
		bundle.putString(GIF_TITLE, title);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Assumes the fragment was made through newInstance; without arguments getArguments
		 // returns null and this line throws.
		 gifTitle = getArguments().getString(GIF_TITLE);
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.gift_grid_fragment_layout;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		// The host must be LookGiftShoppingActivity, otherwise this cast throws
		// ClassCastException.
		lookGiftActivity=(LookGiftShoppingActivity) getActivity();
		
		showPictureGrid = (GridView) fragmentView
				.findViewById(R.id.gift_grid);
		showPictureGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// getGiftList returns null, not an empty list, when the category has no gifts.
		pictureGridAdapter = new GiftGridActivityAdapter(
				getActivity(), lookGiftActivity.getGiftList(gifTitle));
		showPictureGrid.setAdapter(pictureGridAdapter);

		showPictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				JsonInitializeListBean.InitializeGiftInfo itemInfo = pictureGridAdapter
						.getItem(position);
				// Taps on positions that yield no item are ignored.
				if (itemInfo != null) {
					lookGiftActivity.lookGiftInfo(itemInfo);
				}
			}
		});
		
	}

	@Override
	public void keyCodePressedHome() {

	}

}
