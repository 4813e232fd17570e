/*
 * Shows a share sheet with four social-platform targets and a copy-to-clipboard entry, plus two
 * tip lines worded by the user's sex and user ID. Tapping an entry stores it in the static
 * shareItem field. For a platform entry, the tap hands umShareListener to ThirdShareController;
 * the copy entry instead writes a text resource to the system clipboard. Results from the platform
 * apps come back through onActivityResult, which passes them to UMShareAPI. A successful share
 * shows a toast and broadcasts a per-platform code through SendBroadCastToServiceUtils.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.model.ShareItem;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.ui.adapter.ShardGridAdapter;
import com.gartavan.aiyou.ui.controller.setting.ThirdShareController;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyListView;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方分享界面
 */
public class ThirdSharedActivity extends BaseActivity {

    public static final String TAG = "ThirdSharedActivity";

    /**
     * Public and static, so it holds the last tapped entry across instances and can be read from
     * other classes; every tap in the list writes it before the null check.
     */
    public static ShareItem shareItem;

    /**
     * 标题栏
     */
    private CustomTitleBar titleBar;

    /**
     * action
     */
    private ThirdShareController thirdShareController;

    /**
     * 用来显示分享的小文字
     */
    private MyTextView tipsOne, tipsTwo;

    /**
     * 用来显示分享图标
     */
    private MyListView showShardListView;

    /**
     * table数据
     */
    private List<ShareItem> shareListData = null;

    /**
     * adapter
     */
    private ShardGridAdapter shardGridAdapter;


    /**
     * 分享回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功");

            // Maps the platform to the integer sent with the success broadcast: WEIXIN_CIRCLE 0,
            // WEIXIN 1, QZONE 2, QQ 3, SINA 4. Any other platform still gets the toast but sends
            // no broadcast.
            switch (platform) {
                case WEIXIN_CIRCLE:
                    //微信朋友圈
                    SendBroadCastToServiceUtils.sendBroad_SharedSuccess(0);
                    break;
                case WEIXIN:
                    //微信
                    SendBroadCastToServiceUtils.sendBroad_SharedSuccess(1);
                    break;
                case QZONE:
                    //qq空间
                    SendBroadCastToServiceUtils.sendBroad_SharedSuccess(2);
                    break;
                case QQ:
                    //qq
                    SendBroadCastToServiceUtils.sendBroad_SharedSuccess(3);
                    break;
                case SINA:
                    //sina微博
                    SendBroadCastToServiceUtils.sendBroad_SharedSuccess(4);
                    break;
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("取消分享");
        }
    };

    @Override
    public int getContentViewLayoutId() {
        return R.layout.third_share_activity;
    }

    @Override
    public void initViewsUIController() {
        thirdShareController = new ThirdShareController(this);
    }

    @Override
    public BaseController getUIController() {
        // Returns null until initViewsUIController has created the controller.
        return thirdShareController;
    }

    @SuppressLint("NewApi")
    @Override
    public void initViewsAndListeners() {
        // Lets a tap outside the activity's window bounds finish it.
        setFinishOnTouchOutside(true);

        titleBar = findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                ThirdSharedActivity.this.finish();
            }
        });
        tipsOne = findViewById(R.id.third_tips_01);
        tipsTwo = findViewById(R.id.third_tips_02);
        String userID = String.valueOf(LoginUserSession.getInstance().getUserId());
        String tipTypeText;
        // A sex value of 1 words the tips in 积分 and every other value in 金币; the copy branch below
        // tests 0 instead, so a value such as 2 gets 金币 tips but the girl copy text.
        if(LoginUserSession.getInstance().getCurrentSex() == 1){
            //女生
            tipTypeText = "积分";
        } else {
            tipTypeText = "金币";
        }
        tipsOne.setText(StringUtils.getResourcesString(R.string.shared_tips, tipTypeText));
        // The second tip embeds the user ID from LoginUserSession, converted with String.valueOf,
        // together with the same currency word.
        tipsTwo.setText(StringUtils.getResourcesString(R.string.shared_invite_code_str, userID, tipTypeText));

        //分享内容列表
        showShardListView = findViewById(R.id.show_share_select_grid);
        // A cache color hint of 0 (transparent) keeps the list from drawing a solid background
        // behind rows while scrolling.
        showShardListView.setCacheColorHint(0);
        shareListData = new ArrayList<ShareItem>();
        // Entries appear in this order. The click switch handles itemID values 1, 2, 3, 4 and 6,
        // and an entry whose itemID matches none of them does nothing when tapped.
        shareListData.add(new ShareItem(1, R.drawable.share_weixin_icon, StringUtils.getResourcesString(R.string.share_weichat_friend), 10));
        shareListData.add(new ShareItem(2, R.drawable.share_weixin_friends_icon, StringUtils.getResourcesString(R.string.share_weichat), 5));
        shareListData.add(new ShareItem(3, R.drawable.share_tencent_icon, StringUtils.getResourcesString(R.string.share_tent), 5));
        shareListData.add(new ShareItem(4, R.drawable.share_tencent_space_icon, StringUtils.getResourcesString(R.string.share_tent_zone), 5));
        shareListData.add(new ShareItem(6, R.drawable.share_copy_icon, StringUtils.getResourcesString(R.string.share_copy), 0));
        shardGridAdapter = new ShardGridAdapter(this, shareListData);
        showShardListView.setAdapter(shardGridAdapter);
        showShardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter item at the tapped position is stored before the null check, so a
                // null result also sets the static field to null and skips the switch.
                shareItem = shardGridAdapter.getItem(position);
                if(shareItem != null){
                    switch (shareItem.itemID){
                        case 1:
                            //微信朋友圈
                            thirdShareController.shardWxCircle(umShareListener);
                            break;
                        case 2:
                            //微信
                            thirdShareController.shardWx(umShareListener);
                            break;
                        case 3:
                            //qq
                            thirdShareController.startQQ_Share(umShareListener);
                            break;
                        case 4:
                            // Item 4 is the QQ Zone entry. Like the other platform cases it only
                            // passes the shared listener, and the outcome arrives later through
                            // that listener's callbacks.
                            thirdShareController.startQQZone_Share(umShareListener);
                            break;
                        case 6:
                            String content = "复制成功,你可以把它粘贴到贴吧、论坛等社交媒体。";
                            // The copy entry never calls the share SDK, so no success broadcast is
                            // sent for it; it only replaces the clipboard's primary clip and shows
                            // a confirmation toast.
                            ClipboardManager cm = (ClipboardManager) ThirdSharedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            String copy;
                            if(LoginUserSession.getInstance().getCurrentSex() == 0){
                                //男生
                                copy = StringUtils.getResourcesString(R.string.share_content_boy);
                            } else {
                                copy = StringUtils.getResourcesString(R.string.share_content_girl);
                            }
                            // The clip label "copy" is clipboard metadata; the copied text is the
                            // sex-specific resource string.
                            ClipData clip = ClipData.newPlainText("copy", copy);
                            cm.setPrimaryClip(clip);
                            showToast(content);
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class has handled it, every result is forwarded to the UMShareAPI
        // instance for this activity, so results returned by the platform apps reach the share
        // SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The home key needs no handling on this screen.
     */
    @Override
    public void keyCodePressedHome() {

    }
}
