/*
 * Stand-in for com.umeng.socialize.UMShareListener (Umeng social SDK 6.x, which no registry
 * serves): the answer to ShareAction.share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
