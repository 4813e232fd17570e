/*
 * Scans incoming SMS messages for a verification code and passes it to the FastCallBack supplied
 * at construction. A message qualifies only if it contains AppConfig.pipeiStr1 or pipeiStr3 and
 * also pipeiStr2. Its digits are then extracted by patternCode, and only a five-digit result is
 * delivered, with callback id 1. Each PDU in the broadcast is handled as a separate message.
 */
package com.gartavan.aiyou.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppConfig;

public class SmsReceiver extends BroadcastReceiver {

    private FastCallBack fastCallBack;

    public SmsReceiver(FastCallBack fastCallBack) {
        this.fastCallBack = fastCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // "pdus" holds one raw byte array per message part.
        Object[] objs = (Object[]) intent.getExtras().get("pdus");
        for (Object obj : objs) {
            byte[] pdu = (byte[]) obj;
            SmsMessage sms = SmsMessage.createFromPdu(pdu);
            String message = sms.getMessageBody();
            if (message != null) {
                if (message.contains(AppConfig.pipeiStr1) || message.contains(AppConfig.pipeiStr3)) {
                    if (message.contains(AppConfig.pipeiStr2)) {//过滤短信
                        String code = patternCode(message);
                        // Every digit in the body is collected, so a message with any other number
                        // in it yields more than five digits and is ignored.
                        if (!TextUtils.isEmpty(code) && code.length() == 5) {//判断是否已经切割
                            if (fastCallBack != null) {//将code传递到主页进行验证
                                fastCallBack.callback(1, code);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 截取数字: 从第一个数字起拼接之后出现的所有数字
     */
    private String patternCode(String smsContent) {
        String patternCoder = "";
        boolean isSearch = false;
        if (smsContent != null && !"".equals(smsContent)) {
            // Characters 48 to 57 are '0' to '9'. Every digit anywhere in the text is appended and
            // non-digits are skipped, so "code 12-34 5" gives "12345"; the reset before the first
            // digit leaves the empty string unchanged.
            for (int i = 0; i < smsContent.length(); i++) {
                if (smsContent.charAt(i) >= 48 && smsContent.charAt(i) <= 57) {
                    isSearch = true;
                    patternCoder = patternCoder + smsContent.charAt(i);
                } else if (!isSearch) {
                    patternCoder = "";
                }
            }
        }
        return patternCoder;
    }
}
