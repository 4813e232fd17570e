package com.gartavan.aiyou.net;

/**
 * 返回数据的监听
 */
public interface ResponseListener {
    /**
     * 请求成功
     * @param obj 成功请求到的数据
     */
    public void requestSuccess(Object obj);

    /**
     * 请求失败
     * @param errorCode 错误代码
     * @param errorMsg  错误消息
     */
    public void requestFailure(int errorCode, String errorMsg);
}
