/*
 * Reacts to telephony call-state changes by broadcasting a call-in action through the Application
 * whenever a call rings or is answered; the idle state sends nothing.
 */
package com.gartavan.aiyou.reveiver;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gartavan.aiyou.AppContext;

public class MyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://无任何状态时
                break;
            // Ringing and off-hook both broadcast, so an incoming call that is then answered sends
            // the action twice.
            case TelephonyManager.CALL_STATE_OFFHOOK://接起电话时
                sendSystemCallInReceiver();
                break;
            case TelephonyManager.CALL_STATE_RINGING://电话进来时
                sendSystemCallInReceiver();     //有电话，取消匹配
                break;
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     * Uses the Application context, so the broadcast does not depend on any activity being alive.
     */
    public void sendSystemCallInReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.abo.yuai.telephony.call_in.action");
        AppContext.getInstance().getApplication().sendBroadcast(intent);
    }


}
