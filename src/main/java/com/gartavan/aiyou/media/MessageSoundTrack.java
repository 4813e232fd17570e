/*
 * Plays a file of 38-byte encoded frames on its own thread. Each frame is decoded into 20 ms of 8
 * kHz 16-bit mono PCM and streamed to an AudioTrack on the music stream. start reapplies the
 * voice-call volume and launches run, which reports 1 at the start, 2 at the end unless
 * unInitTrack stopped it, and -1 on a setup error. unInitTrack may run on another thread, so both
 * writing and releasing lock the player.
 */
package com.gartavan.aiyou.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.prirabex.voicegames.voip.iLBC;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.file.FileManager;

import java.io.FileInputStream;
import java.io.InputStream;

public class MessageSoundTrack extends Thread {
	public static final String TAG = "MessageSoundTrack";
	protected MessageSoundManager.iMessageSoundCallBack m_trackdListener = null;
	/**
	 * One decoded frame: 160 samples, 320 bytes.
	 */
	protected byte[] m_pcmbuff = null;
	/**
	 * One encoded frame as read from the file.
	 */
	protected byte[] m_prewriteBuf = null;
	boolean m_isManualStop = false;
	final int max_encoded_frame_len = 320;
	final int g729_codec_frame_len = 38;
	
	protected String m_trackFilePath = null;
	InputStream m_inputStream = null;
	protected boolean m_keep_running = false;
	public boolean ThreadSuccessStop = true;
	iLBC m_jniSjbBase = null;

	protected AudioTrack audioPlayer = null;
	public MessageSoundTrack() {
		setName("imst");
		try {
			audioPlayer = null;
			m_keep_running = true;
			int nMinBufSize = 0;
			try {
				nMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				int nBufSize = nMinBufSize; 
				String model = Build.MODEL; 
				if (model != null && !"".equals(model)) {
					
				}
				else {
					model = Build.BOARD;
				}
				// If creation throws, audioPlayer stays null. run then still decodes the file to
				// its end and reports 2 without playing anything.
				audioPlayer = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, 
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, nBufSize, AudioTrack.MODE_STREAM );
			}
			catch (Exception err) {
				err.printStackTrace();
			}
			
			m_pcmbuff = new byte[max_encoded_frame_len];
			m_prewriteBuf = new byte[g729_codec_frame_len];
		} catch (Exception err) {
			Log.i(TAG, "VoiceGame ### 22 ## Exception !!!!!!");
		}

	}

	void trackErrorBack(int errorState) {
		ResetFreeeAudioTrack(true);
		ThreadSuccessStop = true;
		sendTackPayoutState(-1);
	}
	void sendTackPayoutState(int state) {
		if (m_trackdListener != null) {
			m_trackdListener.TrackEventActivated(this, state);
		}
	}
	@Override
	public void start(){
		m_keep_running = true;
		initVolume();
		super.start();
	}
	@Override
	public void run() {
		ThreadSuccessStop = false;
		if (!FileManager.checkDirIsExists(m_trackFilePath)) {
			trackErrorBack(-1);
			return;
		}
		// A null player passes this check; only a player that was created but is not initialised
		// counts as an error.
		if (audioPlayer != null && audioPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
			trackErrorBack(-1);
			return;
		}
		
		try {
			int trackState = 1;
			sendTackPayoutState(trackState);
			
			m_inputStream = new FileInputStream(m_trackFilePath);
			System.gc();
			if (audioPlayer != null) {
				synchronized(audioPlayer) {
					audioPlayer.play();
				}
			}
			// 播放循环开始
			m_jniSjbBase = new iLBC();
			m_jniSjbBase.DecoderInit();
			while (m_keep_running) {
				
				// A short read, including a partial frame at the end, ends playback the same way
				// end of file does.
				int length = m_inputStream.read(m_prewriteBuf, 0, g729_codec_frame_len);
				if (length > 0) { // if received data
					if (length != g729_codec_frame_len) {
						break;
					}
					try {
						// If decoding throws, m_pcmbuff still holds the previous frame, and that
						// frame is written again.
						m_jniSjbBase.Decoder20ms(m_prewriteBuf, m_pcmbuff);
					} catch(Exception err) {
						Log.i(TAG, "VoiceGame ### 55 ## Exception !!!!!!");
					}
					
					AudioTrack player = audioPlayer;
					if (player != null && m_keep_running) {
						synchronized(player) {
							// unInitTrack may release and null audioPlayer between the outer check
							// and the lock. Checking again under the lock avoids writing to a
							// released track.
							if (audioPlayer == player && m_keep_running) {
								player.write(m_pcmbuff, 0, 160 * 2);
							}
						}
					}
				}
				else {
					break;
				}
			}
			
			ResetFreeeAudioTrack(true);
			ThreadSuccessStop = true;
			if (!m_isManualStop) {
				sendTackPayoutState(2);
			}
		}

		catch (Exception err) {
			// Clearing m_keep_running first means the test below depends only on m_isManualStop,
			// so an error during playback also ends with event 2.
			m_keep_running = false;
			ResetFreeeAudioTrack(true);
			ThreadSuccessStop = true;
			Log.i(TAG, "VoiceGame ### 33 ## Exception !!!!!!");
			if (!m_keep_running && !m_isManualStop){
				sendTackPayoutState(2);
			}
		}
		finally {
			if (m_inputStream != null) {
				try {
					m_inputStream.close();
				} catch (Exception err) {
				}
				m_inputStream = null;
			}
			System.gc();
		}
		
		// The decoder is freed after the stream closes, on both normal and error ends.
		if (m_jniSjbBase != null) {
			m_jniSjbBase.DecoderFree();
		}
		m_jniSjbBase = null;
	}

	/**
	 * Reads the voice-call volume and sets it back unchanged; any failure is ignored.
	 */
	public void initVolume(){
		try {
			AudioManager m_am = (AudioManager) AppContext.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
			int m_savedVolume = m_am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//获取通话音量
			m_am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_savedVolume, 0);//重新设置通话音量
		}
		catch (Exception err) {
			
		}
	}
	/**
	 * Locks the player so release never runs during a write, then clears the field so later calls
	 * do nothing.
	 */
	void ResetFreeeAudioTrack(boolean isResetTackFile) {

		try {
			if (audioPlayer != null) {
				synchronized(audioPlayer) {
					try {
						audioPlayer.stop();
						audioPlayer.release();
					}
					catch (Exception err) {
						
					}
					audioPlayer = null;	
				}
			}
		} catch (Exception err) {
			Log.i(TAG, "VoiceGame ### 44 ## Exception !!!!!!");
			audioPlayer = null;
		}
		
	}

	/**
	 * Returns at once without waiting for the thread. m_isManualStop suppresses the event 2 the
	 * thread would otherwise send.
	 */
	protected void unInitTrack() {
		m_keep_running = false;
		m_isManualStop = true;
		ResetFreeeAudioTrack(true);
	}
}
