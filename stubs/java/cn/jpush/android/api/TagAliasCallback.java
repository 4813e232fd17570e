/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (the JPush client SDK; the served
 * jiguang-sdk is the server side): the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
