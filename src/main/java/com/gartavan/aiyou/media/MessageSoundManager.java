/*
 * Runs at most one recording thread and one playback thread per manager, and gives each the shared
 * m_messageSoundListener when it starts. The static record flag is shared by all managers and only
 * shows whether startRecord or stopRecord ran last.
 */
package com.gartavan.aiyou.media;

public class MessageSoundManager {
	public static final String TAG = "MessageSoundManager";
	MessageSoundRecord m_soundRecord = null;
	MessageSoundTrack m_soundTrack = null;
	public iMessageSoundCallBack m_messageSoundListener = null;
	private static boolean currentIsRecordState = false;
	public static boolean getCurrentRecordingState(){
		return currentIsRecordState;
	}
	
	/**
	 * An earlier recorder is stopped first, and unInitRecord blocks until its thread has ended.
	 * initRecord opens the microphone before start, so the new thread can read at once.
	 */
	public boolean startRecord(String saveRecordFileName,int max_record_time) {
		
		currentIsRecordState = true;
		
		synchronized (this) {
			if (m_soundRecord != null) {
				m_soundRecord.unInitRecord();
			}
			// 新建一个Record对象
			m_soundRecord = new MessageSoundRecord();
			m_soundRecord.initRecord();
			m_soundRecord.setRecordName(saveRecordFileName,max_record_time);
		}
		// The listener is copied at this point, so a later change to m_messageSoundListener does
		// not reach a running recorder.
		m_soundRecord.m_recordListener = m_messageSoundListener;
		m_soundRecord.start();
		return true;
	}

	/**
	 * Returns false only when no recorder has ever been made. Otherwise it blocks until the
	 * recording thread has finished.
	 */
	public boolean stopRecord() {
		currentIsRecordState = false;
		if (m_soundRecord != null) {
			m_soundRecord.unInitRecord();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Stopping first keeps a single track playing, and the stopped track is flagged as manual so
	 * it sends no end-of-play event.
	 */
	public synchronized void playSoundByInternal(String soundPath) {
		stopSoundByInternal();
		m_soundTrack = new MessageSoundTrack();
		m_soundTrack.m_trackFilePath = soundPath;
		m_soundTrack.m_trackdListener = m_messageSoundListener;
		m_soundTrack.start();
	}

	public synchronized boolean stopSoundByInternal() {
		if (m_soundTrack != null) {
			synchronized (m_soundTrack) {
				m_soundTrack.unInitTrack();
				m_soundTrack = null;
			}
		}
		
		return true;
	}
	public interface iMessageSoundCallBack {
		 
		void TrackEventActivated(MessageSoundTrack vTrack,int EventID);     // 1.开始播放   2.播放结束   -1.播放错误
		void RecordTimerChange(MessageSoundRecord pRecor,long TimeLength);  // 录音过程中的录音时长变化
		void RecordEventActivated(MessageSoundRecord pRecor,boolean bStop); // true 是正常停止，false 录音错误
	}
}
