/*
 * Shows one paged rank list whose rows pair a user with a partner. The first three rows of the
 * first page fill a fixed header of three slots, and every other row goes into a RecyclerView.
 * Requests go through ListRequestUtils.httpRequestCommunityList with the type and board type read
 * from the fragment arguments. The reply arrives on mHandler, which fills the data, advances the
 * sortkey cursor, swaps the empty view and stops the refresh animations. The isClick flag marks a
 * request in flight, and refresh, load-more and the empty-view retry do nothing while it is set.
 */
package com.gartavan.aiyou.ui.activity.ranklist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.base.BaseFragment;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.adapter.LoveListAdapter;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 恩爱排行榜界面
 */
@SuppressLint("NewApi")
public class LovingList_Fragment extends BaseFragment implements OnRefreshLoadmoreListener {
    //恩爱榜界面
    private static final String BEAUTY_LIST_BOARDTYPE = "beauty_list_boardtype";
    /**
     * Argument keys written by newInstance and read back in onCreate. getArguments() must be
     * non-null there, so the fragment has to be created through newInstance.
     */
    private static final String BEAUTY_LIST_TYPE = "beauty_list_type";

    /**
     * Board type sent with every request; set once in onCreate from the arguments.
     */
    private int boartType;
    /**
     * List type sent with every request; also set once in onCreate.
     */
    private int type;

    /**
     * 下拉刷新控件
     */
    private SmartRefreshLayout smartRefreshLayout;
    //recycler_view列表
    private RecyclerView lv_community_list;
    private BaseQuickAdapter adapter;
    //空布局View
    private View notDataView;
    //请求中的View
    private View notDataLoadView;
    /**
     * Paging cursor: 0 asks for the first page, and after each non-empty reply it holds the
     * sortkey of the last row received.
     */
    private long sortkey = 0;
    /**
     * Rows currently handed to the adapter, not counting header rows; a first page replaces it and
     * later pages append to it.
     */
    private List<JsonRankListUserBean.BasicsRankUserInfo> listData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();


    /**
     * 恩爱榜head布局控件
     */
    private ImageView oneUserHeadImg;
    private ImageView twoUserHeadImg;
    private ImageView threeUserHeadImg;

    /**
     * Partner avatars of the three header slots; each gets the same row object as its tag as the
     * user avatar in the same slot.
     */
    private ImageView oneShHeadImg;
    private ImageView twoShHeadImg;
    private ImageView threeShHeadImg;

    /**
     * Text views that show each header pair's intimacy value.
     */
    private MyTextView oneQmdText;
    private MyTextView twoQmdText;
    private MyTextView threeQmdText;

    public LovingList_Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LovingList_Fragment.
     */
    public static LovingList_Fragment newInstance(int boardtype, int type) {

        LovingList_Fragment f = new LovingList_Fragment();

        Bundle b = new Bundle();

        b.putInt(BEAUTY_LIST_BOARDTYPE, boardtype);

        b.putInt(BEAUTY_LIST_TYPE, type);

        f.setArguments(b);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boartType = getArguments().getInt(BEAUTY_LIST_BOARDTYPE);
        type = getArguments().getInt(BEAUTY_LIST_TYPE);

    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.show_user_list_layout;
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsUIController() {

    }

    @Override
    public void initViewsAndListeners() {
        initView();
        httpRequestDiscoverCommunityList(0);
    }

    @Override
    public void keyCodePressedHome() {

    }


    /**
     * True from the moment a request is issued until mHandler handles its reply, success or
     * failure; while set, refresh, load-more and the empty-view retry are skipped.
     */
    public boolean isClick = false;

    /**
     * 获取恩爱榜列表
     *
     * @param sortKey
     */
    public void httpRequestDiscoverCommunityList(long sortKey) {
        // The cursor is stored before the call, so mHandler and showListViewData later see the key
        // this request used.
        this.sortkey = sortKey;
        isClick = true;
        ListRequestUtils.httpRequestCommunityList(sortkey, type, boartType, mHandler);
    }

    /**
     * 显示列表界面
     */
    private void initView() {
        // The top layout with the three slots is added to the adapter as a header, so it scrolls
        // with the list.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.love_list_top_layout, null);
        initHeadView(footView);
        smartRefreshLayout = (SmartRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);

        lv_community_list = (RecyclerView) fragmentView.findViewById(R.id.lv_community_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both views are inflated against the list's parent without being attached, so they get
        // the parent's layout params and can be swapped in as the adapter's empty view.
        notDataView = getActivity().getLayoutInflater().inflate(R.layout.public_empty_layout, (ViewGroup) lv_community_list.getParent(), false);
        notDataLoadView = getActivity().getLayoutInflater().inflate(R.layout.public_empty_reload_layout, (ViewGroup) lv_community_list.getParent(), false);

        // Tapping the no-data view retries from the first page and shows the loading view
        // meanwhile.
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止加载更多和异步生成空布局问题
                if (!isClick) {
                    adapter.setEmptyView(notDataLoadView);
                    httpRequestDiscoverCommunityList(0);
                }

            }
        });
        lv_community_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; notDataLoadView serves as the empty view until the
        // first reply arrives.
        adapter = new LoveListAdapter(null);
        adapter.addHeaderView(footView);
        adapter.setEmptyView(notDataLoadView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                JsonRankListUserBean.BasicsRankUserInfo basicsBBSInfo = (JsonRankListUserBean.BasicsRankUserInfo) adapter.getItem(position);
                // A tap on the child view iv_community_layout opens the user's page; a tap on any
                // other child routed here opens the partner's page.
                startForwardActivity(basicsBBSInfo, view.getId() == R.id.iv_community_layout ? 1 : 2);
            }

        });
        lv_community_list.setAdapter(adapter);

    }

    /**
     * A header user avatar carries its row in the view tag once filled; an unfilled slot has no
     * tag, and a tap on it does nothing.
     */
    public View.OnClickListener loveUserHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if (v.getTag() instanceof JsonRankListUserBean.BasicsRankUserInfo) {
                    JsonRankListUserBean.BasicsRankUserInfo userInfo = (JsonRankListUserBean.BasicsRankUserInfo) v.getTag();
                    //跳转用户资料界面
                    startForwardActivity(userInfo, 1);
                }
            }

        }
    };


    /**
     * Works like the user-avatar listener, but for partner avatars: they hold the same row object,
     * and the id is resolved from its partner string.
     */
    public View.OnClickListener loveShouHuHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if (v.getTag() instanceof JsonRankListUserBean.BasicsRankUserInfo) {
                    JsonRankListUserBean.BasicsRankUserInfo userInfo = (JsonRankListUserBean.BasicsRankUserInfo) v.getTag();
                    //跳转守护者资料界面
                    startForwardActivity(userInfo, 2);
                }
            }

        }
    };

    /**
     * 初始化恩爱榜的head布局
     *
     * @param topView
     */
    public void initHeadView(View topView) {
        oneUserHeadImg = (ImageView) topView.findViewById(R.id.one_userhead);
        twoUserHeadImg = (ImageView) topView.findViewById(R.id.two_userhead);
        threeUserHeadImg = (ImageView) topView.findViewById(R.id.three_userhead);

        oneUserHeadImg.setOnClickListener(loveUserHeadClickListener);
        twoUserHeadImg.setOnClickListener(loveUserHeadClickListener);
        threeUserHeadImg.setOnClickListener(loveUserHeadClickListener);

        oneShHeadImg = (ImageView) topView.findViewById(R.id.one_shouhuhead);
        twoShHeadImg = (ImageView) topView.findViewById(R.id.two_shouhuhead);
        threeShHeadImg = (ImageView) topView.findViewById(R.id.three_shouhuhead);

        oneShHeadImg.setOnClickListener(loveShouHuHeadClickListener);
        twoShHeadImg.setOnClickListener(loveShouHuHeadClickListener);
        threeShHeadImg.setOnClickListener(loveShouHuHeadClickListener);

        oneQmdText = (MyTextView) topView.findViewById(R.id.one_qinmidu);
        twoQmdText = (MyTextView) topView.findViewById(R.id.two_qinmidu);
        threeQmdText = (MyTextView) topView.findViewById(R.id.three_qinmidu);
    }


    /**
     * 跳转到用户或守护者的个人主页
     *
     * @param basicsBBSInfo
     * @param viewType 1：用户头像 2：守护者头像
     */
    public void startForwardActivity(BasicsUserInfo basicsBBSInfo, int viewType) {
        // Null input does nothing.
        if (basicsBBSInfo != null) {
            String userId = "";
            switch (viewType) {
                case 1://点击用户头像进入
                    userId = String.valueOf(basicsBBSInfo.id);
                    break;
                // The partner string must contain #|# and split into at least five fields; field 0
                // is the id, so 123#|#88#|#a#|#b#|#c yields 123. Any other shape leaves userId
                // empty, and no page opens.
                case 2:
                    String partner = basicsBBSInfo.partner;
                    if (!StringUtils.stringEmpty(partner)) {
                        if (partner.contains("#|#")) {
                            String[] partnerInfo = partner.split("#\\|#");
                            if (partnerInfo != null) {
                                if (partnerInfo.length >= 5) {
                                    userId = partnerInfo[0];
                                }
                            }
                        }
                    }
                    break;
            }
            // 没有可跳转的用户id
            if (StringUtils.stringEmpty(userId)) {
                return;
            }

            // userId must parse as a long, otherwise Long.parseLong throws NumberFormatException.
            Bundle lookBundle = new Bundle();
            lookBundle.putLong("personal_user_id", Long.parseLong(userId));
            AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
        }


    }

    /**
     * Splits a reply by cursor. With key 0 (the first page), list positions 0 to 2 go to the
     * header slots and the rest go to the list; for later pages every row goes to the list. Null
     * rows are skipped but still count as positions, so a null at index 1 leaves header slot two
     * as it was. A first page of 20 rows fills the three slots and passes 17 rows on; an empty or
     * null list changes nothing.
     */
    public void fullNewData(long key, List<JsonRankListUserBean.BasicsRankUserInfo> communityList) {
        if (communityList != null) {
            if (communityList.size() > 0) {
                List<JsonRankListUserBean.BasicsRankUserInfo> recyclerViewData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();
                for (int i = 0; i < communityList.size(); i++) {
                    JsonRankListUserBean.BasicsRankUserInfo userInfo = communityList.get(i);
                    if (userInfo != null) {
                        if (key == 0) {
                            if (i <= 2) {//前3条展示在head布局
                                showListHeadViewData(userInfo, i);
                            } else {
                                //大于三条的数据
                                recyclerViewData.add(userInfo);
                            }
                        } else {
                            recyclerViewData.add(userInfo);
                        }
                    }
                }
                //大于三条的数据数据展示在列表
                showListViewData(recyclerViewData);
            }

        }


    }

    /**
     * Reads the partner string the same way startForwardActivity does: field 1 becomes the
     * intimacy text and field 3 the partner avatar URL. With fewer than five fields both stay
     * empty. For 123#|#88#|#a#|#url#|#c the slot shows 亲密度88℃.
     */
    public void showListHeadViewData(JsonRankListUserBean.BasicsRankUserInfo userInfo, int position) {
        if (userInfo != null) {

            String qinmuduStr = "";//恩爱度
            String shouhuFaceUrl = "";//守护者头像
            if (!StringUtils.stringEmpty(userInfo.partner)) {
                if (userInfo.partner.contains("#|#")) {
                    String[] partnerInfo = userInfo.partner.split("#\\|#");
                    if (partnerInfo != null) {
                        if (partnerInfo.length >= 5) {
                            if (!StringUtils.stringEmpty(partnerInfo[1])) {
                                qinmuduStr = partnerInfo[1];
                            }
                            if (!StringUtils.stringEmpty(partnerInfo[3])) {
                                shouhuFaceUrl = partnerInfo[3];
                            }
                        }
                    }
                }
            }

            // Positions above 2 are ignored; the tags set here are read by the avatar click
            // listeners and by showEmptyView.
            switch (position) {
                case 0:
                    oneUserHeadImg.setTag(userInfo);//在这儿放一个数据对象
                    oneShHeadImg.setTag(userInfo);//在这儿放一个数据对象

                    GlideUtils.loadCircleImage(userInfo.face, oneUserHeadImg);
                    GlideUtils.loadCircleImage(shouhuFaceUrl, oneShHeadImg);

                    oneQmdText.setText("亲密度" + qinmuduStr + "℃");
                    break;
                case 1:
                    twoUserHeadImg.setTag(userInfo);//在这儿放一个数据对象
                    twoShHeadImg.setTag(userInfo);//在这儿放一个数据对象

                    GlideUtils.loadCircleImage(userInfo.face, twoUserHeadImg);
                    GlideUtils.loadCircleImage(shouhuFaceUrl, twoShHeadImg);

                    twoQmdText.setText("亲密度" + qinmuduStr + "℃");
                    break;
                case 2:
                    threeUserHeadImg.setTag(userInfo);//在这儿放一个数据对象
                    threeShHeadImg.setTag(userInfo);//在这儿放一个数据对象

                    GlideUtils.loadCircleImage(userInfo.face, threeUserHeadImg);
                    GlideUtils.loadCircleImage(shouhuFaceUrl, threeShHeadImg);
                    threeQmdText.setText("亲密度" + qinmuduStr + "℃");
                    break;
            }
        }
    }

    /**
     * 填充列表数据
     *
     * @param communityList
     */
    public void showListViewData(List<JsonRankListUserBean.BasicsRankUserInfo> communityList) {
        if (adapter != null) {
            // Follows the same cursor rule as fullNewData: sortkey 0 replaces the rows, and any
            // other value appends, so a refresh drops earlier pages.
            if (sortkey == 0) {
                listData = communityList;
            } else {
                listData.addAll(communityList);
            }
        }
        adapter.setNewData(listData);
    }

    /**
     * 添加空布局View
     */
    public void showEmptyView() {

        // Only swaps in the empty view; when rows exist, the adapter's current empty view stays. A
        // first page of 3 or fewer rows leaves listData empty; the filled header then stays above
        // a blank empty view.
        if (listData == null || listData.size() == 0) {

            // The first user avatar has a tag only after a first page has reached the header;
            // without one, the tappable no-data view is shown.
            if (oneUserHeadImg.getTag() != null) {
                adapter.setHeaderAndEmpty(true);
                adapter.setEmptyView(new View(lv_community_list.getContext()));
            } else {
                adapter.setEmptyView(notDataView);
            }

        }
    }

    /**
     * 停止刷新动画
     */
    public void onOverLoad() {
        // Both animations are finished because the handler does not know whether a refresh or a
        // load-more started the request.
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // A request is already running, so the gesture's animation ends at once and no second
        // request starts.
        if (isClick) {
            smartRefreshLayout.finishLoadmore();
            return;
        }
        httpRequestDiscoverCommunityList(sortkey);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (isClick) {
            smartRefreshLayout.finishRefresh();
            return;
        }
        // Resetting the cursor makes the reply replace the list and refill the header.
        sortkey = 0;
        httpRequestDiscoverCommunityList(sortkey);
    }


    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * messages from the pool thread are handled there, where the views can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0x01 and 0x02 are ListRequestUtils.GET_RankLIST_SUCCESS and
                // GET_RankLIST_FAILURE.
                case 0x01:
                    if (msg.obj != null) {
                        JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
                        if (communityListBean != null && communityListBean.data != null) {
                            List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
                            if (communityList != null) {
                                if (communityList.size() > 0) {
                                    // fullNewData runs with the cursor this request used, and only
                                    // afterwards does the cursor move to the last row's sortkey.
                                    // For example, rows ending in sortkey 480 make the next
                                    // load-more send 480.
                                    fullNewData(sortkey, communityList);
                                    BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
                                    if (lastInfo != null) {
                                        sortkey = lastInfo.sortkey;
                                    }
                                }
                            }
                        }

                    }
                    // Runs for every success reply, empty or not, so the flag is cleared, and the
                    // empty view and animations are updated.
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;

                case 0x02:
                    // A failure leaves the rows and the cursor as they were, so the next load-more
                    // asks for the same page again.
                    isClick = false;
                    showEmptyView();
                    onOverLoad();
                    break;

                default:
                    break;
            }
        }
    };

}
