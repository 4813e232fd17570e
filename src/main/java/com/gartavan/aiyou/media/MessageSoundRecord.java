/*
 * Captures 16-bit mono microphone audio on its own thread, reduces it to 8 kHz frames of 20 ms,
 * denoises each frame, encodes it into 38 bytes and appends it to a file. The constructor picks a
 * capture rate and initRecord opens and starts the AudioRecord. setRecordName sets the file name
 * and the time limit, start runs the loop, and unInitRecord ends it. While running it reports
 * progress, a normal stop or an error, and sends one silence broadcast when nothing is heard.
 */
package com.gartavan.aiyou.media;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.prirabex.voicegames.voip.NS;
import com.prirabex.voicegames.voip.iLBC;
import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.file.FileManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@SuppressWarnings("unused")
public class MessageSoundRecord extends Thread {
	public static final String TAG = "MessageSoundRecord";
	protected MessageSoundManager.iMessageSoundCallBack m_recordListener = null;
	protected String m_recordFilePath = null;
	protected long m_recordFileLength = 0;
	protected volatile boolean m_keep_running;
	protected AudioRecord audioRecord;
	protected int m_rate;
	protected int m_bufsize;
	/**
	 * Bytes in one 20 ms capture frame at m_rate: 320 at 8 kHz, 640 at 16 kHz and 1920 at 48 kHz.
	 */
	protected int m_framelen = 320;
	protected int m_max_record_time;
	/**
	 * Set when run is about to return, on error or normally; unInitRecord waits on it.
	 */
	protected volatile boolean m_thread_exit = false;
	protected boolean ThreadSuccessStop = true;
	iLBC m_jniSjbBase = null;
	/**
	 * Size in bytes of each encoded frame written for 20 ms of audio.
	 */
	final int g729_codec_frame_len = 38;
	private String saveRecordFileName = null;
	Object mLock = new Object();
	
	public MessageSoundRecord() {
		m_max_record_time = 0;
		setName("imsr");
		audioRecord = null;
		int nMinSize48 = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int nMinSize8 = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int nMinSize16 = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int nMinSize32 = AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int nMinSize48Div6 = nMinSize48 / 6;
		Log.i(TAG, "SoundRecorder construct, min 8k=" + nMinSize8 + ",min 16k=" + nMinSize16 + ",min 32k=" + nMinSize32 + ",min 48k=" + nMinSize48);		
		int rate = 0;
		int framelen = 0;
		int bufsize = 0;
		// 8 kHz is chosen when its minimum buffer is exactly a sixth of the 48 kHz one, for
		// example 640 against 3840. Otherwise a 48 kHz minimum below 1920 bytes, the size of one
		// 20 ms frame, leads to 16 kHz if that size query gave a positive value, and to 8 kHz if
		// it did not.
		if (nMinSize8 == nMinSize48Div6) {
			rate = 8000;
			framelen = 320;// 8000 * 2 * 0.02, 单声道, 双字节, 20ms, 320 bytes
			bufsize = nMinSize8;
		}
		else if (nMinSize48 < 1920)
		{
			if (nMinSize16 > 0) {
				rate = 16000;
				framelen = 640;// 16000 * 2 * 0.02, 单声道, 双字节, 20ms, 640 bytes
				bufsize = nMinSize16;
			}
			else {
				rate = 8000;
				framelen = 320;
				bufsize = nMinSize8;
			}
		}
		else {
			rate = 48000;
			framelen = 1920;// 48000 * 2 * 0.02, 单声道, 双字节, 20ms, 1920 bytes
			bufsize = nMinSize48;
		}
		if ((320 == framelen) && (bufsize < nMinSize8))
			bufsize = nMinSize8;
		if ((640 == framelen) && (bufsize < nMinSize16))
			bufsize = nMinSize16;
		if ((1920 == framelen) && (bufsize < nMinSize48))
			bufsize = nMinSize48;

		m_bufsize = bufsize;
		m_framelen = framelen;
		m_rate = rate;
		Log.i(TAG, "Create Audio Recorder, rate=" + rate + ", bufsize=" + bufsize);
	}
	
	public String getSoundPath() {
		return m_recordFilePath;
	}
	public void setRecordName(String name, int seconds) {
		saveRecordFileName = name;
		m_max_record_time = seconds;
	}
	public long getSoundTimer() {
		return m_recordFileLength;
	}

	/**
	 * Must run before start, because run reads from audioRecord straight away.
	 */
	public void initRecord() {
		m_keep_running = true;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_rate
				, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, m_bufsize);
		audioRecord.startRecording();
		setPriority(MAX_PRIORITY);
	}

	/**
	 * Stops and releases the recorder, ignores errors and clears the field, so a second call does
	 * nothing.
	 */
	void ResetFreeRecoder(boolean isCloseRecoderFile) {
		try {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
			}
		} catch (Exception err) {
		}
		
		audioRecord = null;
	}
	
	/**
	 * Reports the failure to the listener with bStop set to false.
	 */
	void recordErrorBack() {
		ResetFreeRecoder(true);
		ThreadSuccessStop = true;
		if (m_recordListener != null) {
			m_recordListener.RecordEventActivated(this, false);
		}
		// 线程即将结束，避免 unInitRecord 一直等待
		m_thread_exit = true;
	}

	@Override
	public void run() {
		
		// The finished recording goes to the audio directory. A temp file with the same name is
		// deleted first.
		m_recordFilePath = FileManager.getInitModelFullDir(FileManager.FileType.Audio, saveRecordFileName);
		String tempFilePath = FileManager.getInitModelFullDir(FileManager.FileType.Temp, saveRecordFileName);
		FileManager.DeleteFile(tempFilePath);
		
		FileOutputStream mFile = null;
		
		try {
			// If this marker cannot be made, recording is abandoned and an error event is sent.
			boolean tempState = FileManager.createFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729", true); // 写录音标记
			if (!tempState) {
				recordErrorBack();
				return;
			}
			mFile = new FileOutputStream(m_recordFilePath);
		} catch (FileNotFoundException e) {
			recordErrorBack();
			return;
		} 
		catch (Exception err) {
			recordErrorBack();
			return;
		}

		ThreadSuccessStop = false;
		int maxSignal = 0;
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		iLBC m_jniSjbBase = null;
		NS ns = null;
		try {
			// pcm always holds 160 samples of 8 kHz audio, whatever the capture rate.
			byte[] pcm = new byte[320]; // 8K, 20ms
			byte[] buf1 = new byte[320]; // 8K
			byte[] encodeBuf = new byte[g729_codec_frame_len];
			byte[] capture = new byte[m_framelen];

			if (m_recordListener != null)
				m_recordListener.RecordTimerChange(this, 0);
			
			long timetick = System.currentTimeMillis();
			int mute_timer_send = 0;
			boolean bSlienceTipSend = false;
			boolean checkMuteIsOver = false;
			short normalVol = 0;
			
			m_jniSjbBase = new iLBC();
			m_jniSjbBase.EncoderInit();
			// 降噪开始
			ns = new NS();
			ns.Init(3);
			// 静音检测，开始(主动发送，检测静音)
			
			while (m_keep_running) {
				int nReads = audioRecord.read(capture, 0, m_framelen);
				if (nReads >= m_framelen) // 捕捉到了数据
				{
					// Samples are two little-endian bytes each. 16 kHz keeps every second sample
					// (byte offset i*4) and 48 kHz keeps every sixth (offset i*12), which gives
					// 160 samples in both cases.
					if (320 == m_framelen) {
						for (int i = 0; i < 160; i++) // 8k: 原样复制
						{
							pcm[i * 2] = capture[i * 2];
							pcm[i * 2 + 1] = capture[i * 2 + 1];
						}
					} else if (640 == m_framelen) {
						for (int i = 0; i < 160; i++) // 16k: 每2个采样取1个
						{
							pcm[i * 2] = capture[i * 4];
							pcm[i * 2 + 1] = capture[i * 4 + 1];
						}
					} else {
						for (int i = 0; i < 160; i++) // 48k: 每6个采样取1个
						{
							pcm[i * 2] = capture[i * 12];
							pcm[i * 2 + 1] = capture[i * 12 + 1];
						}
					}

					// 计算录音信号幅度大小 begin
					short maxtmpSignal = 0;
					// normalVol keeps the last nonzero sample seen in any frame so far, and
					// maxSignal keeps the largest.
					for (int i = 0; i < 160; i++)
					{
						maxtmpSignal = (short) (pcm[i * 2 + 1]);
						maxtmpSignal <<= 8;
						maxtmpSignal = (short) (maxtmpSignal | pcm[i * 2]);
						if (maxtmpSignal == 0)
							continue;
						normalVol = maxtmpSignal;
						if (normalVol > maxSignal) {
							maxSignal = normalVol;
						}
					}

					// The check runs once, on the 51st frame, about one second in. normalVol is
					// still 0 at that point only if every sample so far was zero, and in that case
					// the silence broadcast is sent.
					if (!checkMuteIsOver) {
						mute_timer_send++;
						if ((!bSlienceTipSend) && (mute_timer_send > 50)) {
							if (normalVol == 0) {
								bSlienceTipSend = true;
								Intent intent = new Intent("com.gartavan.aiyou.record_sound_mute_check_action");
								AppContext.getInstance().getApplication().sendBroadcast(intent);
							}
							checkMuteIsOver = true;
						}
					}

					// The limit is m_max_record_time seconds from the start of the loop. With the
					// default of 0 the first frame already ends the loop, and nothing is written.
					if (System.currentTimeMillis() - timetick < m_max_record_time * 1000) {
						
						ns.ProcessRaw(pcm, buf1);
						m_jniSjbBase.Encoder(buf1, encodeBuf);
						mFile.write(encodeBuf,0, g729_codec_frame_len);
						mFile.flush();
						m_recordFileLength += g729_codec_frame_len;

						// 1900 bytes is 50 frames of 38 bytes, which is one second at 20 ms each,
						// so the listener gets the byte count once per second.
						if (m_recordFileLength % 1900 == 0 && m_recordListener != null) {
							m_recordListener.RecordTimerChange(this, m_recordFileLength);
						}
					}
					else {
						m_keep_running = false;
					}
				}
			}
			// After a normal end the recorder and the codecs are released and the listener gets
			// bStop set to true. The file is closed only after that.
			ResetFreeRecoder(true);
			ns.Free();
			ns = null;
			m_jniSjbBase.EncoderFree();
			m_jniSjbBase = null;
			
			ThreadSuccessStop = true;
			if (m_recordListener != null) {
				m_recordListener.RecordEventActivated(this, true);
			}

			if (mFile != null) {
				mFile.close();
			}
			
		} catch (Exception err) {
			ResetFreeRecoder(true);
			try {
				if (ns != null)
					ns.Free();
				if (m_jniSjbBase != null)
					m_jniSjbBase.EncoderFree();
			} catch (Exception e) {
			}
			try {
				if (mFile != null)
					mFile.close();
			} catch (Exception e) {
			}
			ThreadSuccessStop = true;
			Log.i(TAG, "VoiceGame ### 11 ## Exception !!!!!!");

			if (m_recordListener != null) {
				// unInitRecord clears m_keep_running before it releases the recorder, so an
				// exception caused by that stop is reported as a normal stop. Any other exception
				// is reported as an error.
				m_recordListener.RecordEventActivated(this, m_keep_running ? false : true);
			}
		}
		m_thread_exit = true;
	}

	/**
	 * Blocks the caller, checking every 100 ms, until run sets m_thread_exit. That happens only
	 * once the thread has actually run.
	 */
	protected void unInitRecord() {
		m_keep_running = false;
		ResetFreeRecoder(true);
		while (!m_thread_exit) {
			try {
				Thread.sleep(100, 0);
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	public double getAmplitude() {
		if (audioRecord != null)
			return 0;
		else
			return 0;
	}
}
