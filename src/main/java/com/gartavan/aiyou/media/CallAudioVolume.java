/*
 * Holds one AudioManager, fetched from the application context, and switches call audio between
 * loudspeaker and earpiece. Instance() builds the single object on its first call, and later calls
 * return that same object.
 */
package com.gartavan.aiyou.media;

import android.content.Context;
import android.media.AudioManager;

import com.gartavan.aiyou.AppContext;

public class CallAudioVolume {
	public static final String TAG = "CallAudioVolume";
	public AudioManager m_audioManager = null;
	private static CallAudioVolume instance = null;

	private CallAudioVolume() {// 禁止外部构造
		m_audioManager = (AudioManager) AppContext.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	public static CallAudioVolume Instance() {
		if (instance == null) {
			instance = new CallAudioVolume();
		}
		return instance;
	}
	public boolean getCurrentEarphoneState(){
		return m_audioManager.isWiredHeadsetOn();
	}
	/**
	 * Returns true whenever no exception is thrown, including when m_audioManager is null and
	 * nothing changes.
	 */
	public boolean setSpeakerState(boolean SpeakOn) {
		try {
			if (m_audioManager != null) {
				// Speaker on uses normal mode and raises the voice-call stream to its maximum.
				// Speaker off uses in-call mode and sets the stream to its current level, which
				// leaves the level unchanged.
				if (SpeakOn) {
					m_audioManager.setMode(AudioManager.MODE_NORMAL);
					m_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
					m_audioManager.setSpeakerphoneOn(true);
				}
				else {
					m_audioManager.setMode(AudioManager.MODE_IN_CALL);
					m_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
					m_audioManager.setSpeakerphoneOn(false);
				}
			}
			return true;
		} catch (Exception err) {
			return false;
		}
	}
	
	public void setModelReduction(){
		if (m_audioManager != null) {
			m_audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

}
