/*
 * Keeps one shared PhoneNofinceAudio, built from the application context on the first request, and
 * plays the message and drift rings through it. Both ring calls do nothing if a sound is already
 * playing, so a running sound is not restarted.
 */
package com.gartavan.aiyou.media;

import android.content.Context;

import com.gartavan.aiyou.AppContext;

public class MyRingAudio {
    
    private static MyRingAudio g_instance = new MyRingAudio();
    public static MyRingAudio instance() {
        if (g_instance == null) {
            g_instance = new MyRingAudio();
        }
        return g_instance;
    }
    
    PhoneNofinceAudio phoneAudio = null;
	public static PhoneNofinceAudio getCallMusicPlayer() {
		if (instance().phoneAudio == null) {
			instance().phoneAudio = new PhoneNofinceAudio(
					AppContext.getInstance().getApplication());
		}
		return MyRingAudio.instance().phoneAudio;
	}
	
	public static void playReceiverMessageRing(Context context) {
		
		MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MESSAGE, null);
	}
	
	public static void playReceiverDriftRing() {
		
		MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_DRIFT, null);
	}
}
