package com.gartavan.aiyou.event;

/**
 * Like FastCallBack, plus one extra object passed through unchanged.
 */
public interface FastCallBackParameter {

    /**
     * 点击事件的回调
     *
     * @param eventId   事件类型
     * @param value     事件值
     * @param parameter 附加参数
     */
    void callback(int eventId, Object value, Object parameter);
}
