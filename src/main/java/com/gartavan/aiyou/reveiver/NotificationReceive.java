/*
 * Handles JPush notification broadcasts by reading a JSON extra and acting on its "mode" value.
 * For an opened notification, mode 0 opens a chat with the user id carried in "content", and mode
 * 3 opens a web page at the "content" URL titled by "title". Any other mode starts the main
 * screen. For a received notification, mode 1 broadcasts a read-count update and mode 0 broadcasts
 * a message-state update; other modes do nothing. The parse helpers return -1 or null when the
 * JSON is empty, malformed or lacks the key.
 */
package com.gartavan.aiyou.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            String json = null;
            // Stays -1 when there are no extras, which sends an opened notification to startApp
            // and leaves a received one with no action.
            int type = -1;
            if (null != bundle) {
                json = bundle.getString("cn.jpush.android.EXTRA");
                type = parseNotificationType(json);
            }
            if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                if (type == 0) { //未接来账消息
                    openDidNotCallMessage(context, json);
                } else if (type == 3) { //打开网页
                    openWebview(context, json);
                } else {
                    startApp(context);
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                if (type == 1) { //1 则为未读消息数更新
                    Intent readCountIntent = new Intent("com.gartavan.aiyou.read_count_action");
                    context.sendBroadcast(readCountIntent);
                } else if (type == 0) {//0 则为未接来账消息
                    Intent readCountIntent = new Intent("com.gartavan.aiyou.message_state_update_action");
                    context.sendBroadcast(readCountIntent);
                }
            }
        }
    }

    /**
     * json 信息中type的解析
     */
    public int parseNotificationType(String json) {
        if (!StringUtils.stringEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing "mode" throws JSONException and a negative value falls through, and
                // both end at -1; for example, {"mode":3} yields 3 and {"mode":-2} yields -1.
                if (jsonObject != null && jsonObject.getInt("mode") >= 0) {
                    return jsonObject.getInt("mode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * json 信息content内容
     */
    public String parseJpushMessageContent(String json) {
        if (!StringUtils.stringEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // getString throws when "content" is absent, and the catch turns that into a
                    // null result.
                    return jsonObject.getString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * json 信息title内容
     */
    public String parseJpushMessageTitle(String json) {
        if (!StringUtils.stringEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // Same pattern as the content parser: a missing "title" ends in null, which
                    // openWebview replaces with the app name.
                    return jsonObject.getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 应用程序启动
     */
    public void startApp(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so Android requires the new-task flag to start
        // an activity from it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }


    /**
     * 未播报的消息
     */
    public void openDidNotCallMessage(Context context, String jsonTest) {
        String content = parseJpushMessageContent(jsonTest);
        long userId = 0;
        // content must be a numeric user id; for example, "4521" opens the chat with user 4521,
        // while non-numeric text leaves userId at 0 and nothing opens.
        if (!StringUtils.stringEmpty(content)) {
            try {
                userId = Long.parseLong(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userId > 0) {
                // The notification is cancelled using the user id cast to int as its identifier,
                // before the chat screen is started.
                NotificationHelper.cancelJpushMessage((int) userId);
                Intent mainIntent = new Intent(context, ChattingActivity.class);
                mainIntent.putExtra("user_id", userId);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        }
    }

    /**
     * 打开网页
     */
    public void openWebview(Context context, String content) {
        String loadUrl = parseJpushMessageContent(content);
        String title = parseJpushMessageTitle(content);
        if (!StringUtils.stringEmpty(loadUrl)) {
            // An empty title falls back to the app name string resource, while an empty URL means
            // nothing is opened at all.
            if (StringUtils.stringEmpty(title))
                title = StringUtils.getResourcesString(R.string.app_name);
            Intent mainIntent = new Intent(context, PublicWebModuleActivity.class);
            mainIntent.putExtra("viewFrom", 3);
            mainIntent.putExtra("title_name", title);
            mainIntent.putExtra("url_path", loadUrl);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
