/*
 * Pages through a user's gallery photos in a ViewPager, one square page per item. instantiateItem
 * inflates each page and sizes its image to the screen width in both directions. For a non-null
 * item it then loads the thumbnail and the full image, and wires a tap to report the item to the
 * listener set by setFastCallBackListener.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Reused scratch value: each new page overwrites it with its own image view's layout
     * parameters.
     */
    private ViewGroup.LayoutParams params;
    private ArrayList<JsonLookUserInfoBean.GalleryInfo> list;
    private FastCallBack fastCallBack = null;

    /**
     * 图片列表监听器
     */
    public void setFastCallBackListener(FastCallBack callBackListener) {
        this.fastCallBack = callBackListener;
    }

    public ImagePagerAdapter(Context context, ArrayList<JsonLookUserInfoBean.GalleryInfo> list){
        this.context = context;
        this.list = list;
    }

    public void ResetListData(ArrayList<JsonLookUserInfoBean.GalleryInfo> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final JsonLookUserInfoBean.GalleryInfo galleryItemInfo = list.get(position);
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.personal_photo_pager_item, null);
        ImageView photoView = (ImageView)rootView.findViewById(R.id.my_photoview);
        params = photoView.getLayoutParams();
        params.height = ScreenUtils.screenWidth;
        params.width = ScreenUtils.screenWidth;
        photoView.setLayoutParams(params);

        if(galleryItemInfo != null){
            GlideUtils.loadPriorityImage(galleryItemInfo.thumb, galleryItemInfo.image, photoView);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fastCallBack != null){
                    // Reports the constant 1 together with the tapped item; nothing is reported
                    // when no listener is set.
                    fastCallBack.callback(1,galleryItemInfo);
                }
            }
        });

        container.addView(rootView);
        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
        // notifyDataSetChanged, so ResetListData shows the new data instead of the old pages.
        return POSITION_NONE;
    }
}
