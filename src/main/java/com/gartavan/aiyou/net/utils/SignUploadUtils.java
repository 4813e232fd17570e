/*
 * Uploads a recorded audio file for the logged-in or registering user as a signed form post, and
 * reports the outcome through a ResponseListener. UploadUserSingFile builds the request
 * parameters: a timestamp, a random nonce, a signature from AccountApi over those values plus the
 * user id and length, and a service name chosen by type. It then hands them to UploadUserSignFile.
 * That method checks that the file exists and is within a size limit, posts it with FileUpload,
 * and parses the reply into a JsonBasicsBean. A missing file, an oversized file and an empty
 * response all fail with code 110, while parse failures pass on the parser's own code.
 */
package com.gartavan.aiyou.net.utils;

import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.net.HttpInterfaceUri;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;

import java.util.HashMap;
import java.util.Map;

public class SignUploadUtils {
    private static final String TAG = "SignUploadUtils";

    /**
     * desc: 上传个性签名 or 用户语音库用
     *
     * @param type       1=> 个性签名上传;2=>用户语音库上传
     * @param sign_path  个性签名路径
     * @param voice_time 语音时间
     */
    public static void UploadUserSingFile(int type, String sign_path, int voice_time, final ResponseListener
            responseListener) {

        //加密串
        int timestamp = (int) System.currentTimeMillis();
        int nonce = AppUtils.getRandomNumber();

        // A zero id means no logged-in session, so the id saved during registration is used
        // instead.
        long userID = LoginUserSession.getInstance().getUserId();
        if (userID == 0)
            userID = AppSharedData.getRegisterSaveUserid(); //注册过程中使用

        // The same timestamp, nonce, id and length values feed both this signature and the params
        // below, so they must stay in step.
        final String Signature = AccountApi.getInstance().uploadUserSingSignature(timestamp, nonce, String.valueOf
                (userID), String.valueOf(voice_time));


        final Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("nonce", String.valueOf(nonce));
        params.put("signature", Signature);
        params.put("length", String.valueOf(voice_time));
        params.put("id", String.valueOf(userID));

        String service = "";
        // Type 1 picks service 1014 and type 2 picks service 91; any other type leaves service
        // empty, and the empty string is still sent.
        switch (type) {
            case 1://个性签名上传
                service = HttpInterfaceUri.getHttpInterfraceService(1014);
                break;
            case 2: //用户语音库上传
                service = HttpInterfaceUri.getHttpInterfraceService(91);
                break;
        }
        params.put("service", service);
        // Both types pass true here, so every upload from this path is checked against the 121
        // size limit.
        UploadUserSignFile(true, sign_path, responseListener, params);
    }

    /**
     * desc: 上传个性签名 or 用户语音库用
     *
     * @param isSign           是个性签名否true or 用户语音库false
     * @param sign_path        个性签名路径
     */
    private static void UploadUserSignFile(boolean isSign, String sign_path, final ResponseListener responseListener,
                                           Map<String, String> params) {


        Map<String, String> fileMap = new HashMap<String, String>();
        // The existence check and the uploaded path both resolve sign_path inside FileManager's
        // Audio directory.
        boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Audio, sign_path);
        if (!isFileOk) {
            responseListener.requestFailure(110, "录音文件不存在");
        } else {
            float recorderLenth = FileManager.fileSize(sign_path);   //录音文件大小
            if (isSign) {
                System.out.println(isFileOk + "文件大小:" + recorderLenth);
                // Oversized files are rejected before any network call; for example, a reported
                // size of 121.5 fails while exactly 121 passes.
                if (recorderLenth > 121.0F) {
                    responseListener.requestFailure(110, "文件格式大小出错!");
                    return;
                }
            } else {
                System.out.println(isFileOk + "文件大小:" + recorderLenth);
                if (recorderLenth > 100.0F) {
                    responseListener.requestFailure(110, "文件格式大小出错!");
                    return;
                }
            }

            fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Audio,
                    sign_path));  //上传的文件路径
            // The returned string is the raw response body; a null or empty result is treated as a
            // failure below.
            String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileMap);
            //请求成功，返回数据
            if (!StringUtils.stringEmpty(uploadResult)) {
                // The parse outcome is forwarded to the caller's listener, and on success the sign
                // is stored in LoginUserSession first, so the caller sees the updated session.
                ResponseParse.getInstance().parseJsonData(uploadResult, JsonBasicsBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object result) {
                        JsonBasicsBean signBean = (JsonBasicsBean) result;
                        // The session is updated only when data is present and its string form is
                        // non-empty, but success is reported to the caller either way.
                        if (signBean != null && signBean.data != null) {
                            String signUrl = String.valueOf(signBean.data);
                            if (!StringUtils.stringEmpty(signUrl)) {
                                LoginUserSession.getInstance().setUserSign(signUrl, sign_path); //更新个性地址
                            }
                        }
                        responseListener.requestSuccess(result);
                    }

                    @Override
                    public void requestFailure(int errorCode, String failureStr) {
                        responseListener.requestFailure(errorCode, failureStr);
                    }
                });

            } else {//error
                responseListener.requestFailure(110, "Response result is empty!");
            }
        }
    }
}
