/*
 * Starts the rank-list and access-history requests off the calling thread and reports their
 * outcome back through an Android Handler. Each request method first checks network availability.
 * With no network it sends the matching failure code at once; otherwise it runs the blocking API
 * call on the app's shared thread pool. The raw response string goes to ResponseParse together
 * with a bean class, and the listener callbacks wrap the parsed bean or the failure text into a
 * Message whose what field is one of the four codes below. Callers must match those codes in their
 * Handler and should expect obj to be null when the failure came from the network check.
 */
package com.gartavan.aiyou.ui.activity.ranklist;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.webapi.AccountApi;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonHistoryListUserBean;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;

public class ListRequestUtils {
    /**
     * Message codes placed in Message.what. LovingList_Fragment's handler matches the rank pair by
     * the literals 0x01 and 0x02, so these values cannot change on their own.
     */
    public static final int GET_RankLIST_SUCCESS = 0x01;
    public static final int GET_RankLIST_FAILURE = 0x02;

    /**
     * Codes for the access-history request, distinct from the rank codes, so a Handler that
     * receives both can tell them apart.
     */
    public static final int GET_ACCESS_HISTORY_SUCCESS = 0x03;
    public static final int GET_ACCESS_HISTORY_FAILURE = 0x04;

    /**
     * 获取排行榜列表
     *
     * @param sortkey
     */
    public static void httpRequestCommunityList(final long sortkey, final int type, final int boardType, final Handler mHandler) {
        // With no network, the failure message is sent synchronously on the caller's thread with
        // obj left null, and nothing is queued on the pool.
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(GET_RankLIST_FAILURE);
        } else {
            // Logging happens on the caller's thread before the request is queued.
            printRequestLog(type, boardType);
            // The API call below blocks, so it runs on the shared pool; results come back through
            // mHandler, which delivers them on the thread its Looper belongs to.
            AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    // sortkey is the paging cursor, passed through unchanged: LovingList_Fragment
                    // sends 0 for the first page and the last row's sortkey for the next one.
                    String requestResult = AccountApi.getInstance().getRankListByType(sortkey, type, boardType);
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonRankListUserBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            Message msg = new Message();
                            msg.what = GET_RankLIST_SUCCESS;
                            msg.obj = result;
                            // The message is sent before the refresh time is recorded, so the
                            // Handler may already be processing it while the switch below runs.
                            mHandler.sendMessage(msg);
                            // Types 0 to 3 each record the same value 10; any other type still
                            // gets the success message but records nothing.
                            switch (type) {
                                case 0://女神榜
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;
                                case 1://男神榜
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;

                                case 2://恩爱榜
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;
                                case 3:
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;
                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = GET_RankLIST_FAILURE;
                            // obj carries the parser's failure text; errorCode is not forwarded.
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

            });
        }
    }

    /**
     * Maps the numeric list type and board type to labels for one info log line. An unknown value
     * leaves its label empty, so type 2 with boardType 0 logs 总榜->恩爱, while type 3 with boardType
     * 5 logs just ->.
     */
    public static void printRequestLog(final int type, final int boardType) {
        String typeStr = "";
        String boardTypeStr = "";
        switch (type) {
            case 0://女神榜
                typeStr = "女神";
                break;
            case 1://男神榜
                typeStr = "男神";
                break;

            case 2://恩爱榜
                typeStr = "恩爱";
                break;
            default:
                break;

        }
        switch (boardType) {
            case 0:
                boardTypeStr = "总榜";
                break;
            case 1:
                boardTypeStr = "新人榜";
                break;
        }
        Log.i("ListRequestUtils", boardTypeStr +"->"+ typeStr);

    }

    /**
     * 访问别人的历史记录
     *
     * @param sortkey
     */
    public static void httpRequestAccesHistoryList(final long sortkey, final int type, final Handler mHandler) {
        // Same flow as the rank request, but it uses the history codes, writes no log line and
        // parses into JsonHistoryListUserBean.
        if (!NetworkUtils.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(GET_ACCESS_HISTORY_FAILURE);
        } else {
            AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    String requestResult = AccountApi.getInstance().getAccessHistoryListByType(sortkey, type);
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonHistoryListUserBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            Message msg = new Message();
                            msg.what = GET_ACCESS_HISTORY_SUCCESS;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                            // Here only types 0 and 1 record the refresh time.
                            switch (type) {
                                case 0:
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;
                                case 1:
                                    AppSharedData.setRefreshTimeByType(10);
                                    break;

                            }
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            Message msg = new Message();
                            msg.what = GET_ACCESS_HISTORY_FAILURE;
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

            });
        }
    }
}
