/*
 * Stand-in for com.umeng.socialize.UMAuthListener (Umeng social SDK 6.x, which no registry
 * serves): the answer to UMShareAPI.doOauthVerify and getPlatformInfo.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
