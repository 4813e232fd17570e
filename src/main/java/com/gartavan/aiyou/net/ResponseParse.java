/*
 * Turns a raw server reply into objects and reports the outcome through a ResponseListener.
 * parseJsonData first trims anything before the first '{' and URL-decodes the text. It then reads
 * the text once with Gson as JsonBasicsBean to get ret and msg. Only when ret parses to 200 does
 * it read the text again as the caller's class and pass that to requestSuccess; other paths call
 * requestFailure. A single shared instance comes from getInstance through a lazily loaded holder
 * class.
 */
package com.gartavan.aiyou.net;

import android.util.Log;

import com.google.gson.Gson;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonBasicsBean;

import java.net.URLDecoder;

/**
 * 返回json的解析
 */
public class ResponseParse {
    public final static String TAG = "Client_Response_TAG";
    /** JNI返回的数据有错误,返回为空的时候 */
    public final static int CODE_ERROR_CHECK = 600;
    /** JSON解析发生异常 */
    public static final int CODE_JSON_PARSE_EXCEPTION = 102;
    /** JNI返回的数据为空 */
    public final static int CODE_JNI_RESPONSE_EMPTY = 101;
    /** 返回后台说未知错误 */
    public final static int CODE_ERROR_Unknown = 700;
    /** 服务器返回的错误 */
    public final static int CODE_ERROR_SERVICE = 500;
    /** 客户端请求不合法 */
    public final static int CODE_ERROR_CLIENT_LAW = 400;
    /** 后台返回成功的错误代号 */
	public final static int CODE_SUCCESS = 200;

    public static ResponseParse getInstance(){
        return ResponseParseHolder.INSTANCE;
    }

    private static class ResponseParseHolder{
        private static final ResponseParse INSTANCE = new ResponseParse();
    }

    /**
     * errorCode is the class the whole reply is mapped into on success. responseData must be
     * non-null, because getBytes runs outside any try.
     */
    public Object parseJsonData(String responseData,Class<?> errorCode,ResponseListener responseResult){
        // 从第一个'{'开始截取数据,丢弃前面的内容
        byte[] bs = responseData.getBytes();
        // If no '{' is found the text is left unchanged; for "xx{...}" only "{...}" is kept.
        for(int i = 0;i < bs.length; i++){
            if(bs[i] == '{'){
                byte[] strArr = new byte[bs.length - i];
                for(int j = i ;j < bs.length ;j ++){
                    strArr[j - i] = bs[j];
                }
                responseData = new String(strArr);
                break;
            }
        }

        if(!StringUtils.stringEmpty(responseData)){
            try {
                responseData = URLDecoder.decode(responseData);
            } catch (Exception e) {
                Log.e(TAG, "编码异常>>>>>>");
                e.printStackTrace();
                responseResult.requestFailure(CODE_JSON_PARSE_EXCEPTION,null);
                return null;
            }
        }
        JsonBasicsBean basisBean = null;
        try {
            // 使用谷歌的Json解析类进行解析
            Gson gson = new Gson();
            basisBean = gson.fromJson(responseData, JsonBasicsBean.class);
            // ret must be a numeric string: a null or non-numeric value makes parseInt throw, and
            // the catch below reports that as 102.
            if (basisBean != null && CODE_SUCCESS == Integer.parseInt(basisBean.ret)) {
            	Object tempObj = gson.fromJson(responseData, errorCode);
                responseResult.requestSuccess(tempObj);
            }else{
                if (basisBean != null) {
                	int tempCode = Integer.parseInt(basisBean.ret);
                    responseResult.requestFailure(tempCode,basisBean.msg);
                } else {
                    Log.e(TAG,"###Json解析的结果为空###"+responseData);
                    responseResult.requestFailure(CODE_JNI_RESPONSE_EMPTY,null);
                }
            }
        } catch (Exception e) {
            responseResult.requestFailure(CODE_JSON_PARSE_EXCEPTION,null);
            e.printStackTrace();
            Log.e(TAG,"###Json解析异常###"+responseData);
        }
        // The header bean is returned whatever the outcome. It is null after an empty parse and
        // may be non-null even when requestFailure was called.
        return basisBean;
    }
}
