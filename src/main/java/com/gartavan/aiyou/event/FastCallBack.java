package com.gartavan.aiyou.event;

/**
 * Single-method listener; eventId decides how value should be read.
 */
public interface FastCallBack {

    /**
     * 点击事件的回调
     *
     * @param eventId 事件类型
     * @param value   事件值
     */
    void callback(int eventId, Object value);
}
