package com.gartavan.aiyou;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博回调界面，不用操作
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
