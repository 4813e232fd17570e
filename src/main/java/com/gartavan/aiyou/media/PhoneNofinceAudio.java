/*
 * Maps ring-type constants to bundled raw sounds and plays them one at a time with a single
 * MediaPlayer, which is released before each new sound. The matching, incoming-call and
 * outgoing-call rings loop until stopped. Every other ring plays once and can report completion
 * through a FastCallBack.
 */
package com.gartavan.aiyou.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.event.FastCallBack;

public class PhoneNofinceAudio {
	/**
	 * Only one player exists at a time; the field is null when nothing is loaded.
	 */
	private MediaPlayer m_player;

	private Context m_context;

	public static final int RING_MATCH_HUNGUP = 1; // 匹配 本端挂断
	public static final int RING_CALL_IN = 2; // 被叫
	public static final int RING_MATCHING = 3; // 匹配中
	public static final int RING_USER_CALL_BUSY = 4; // 用户忙
	public static final int RING_USER_CALL_OFFLINE = 5; // 用户不在线
	public static final int RING_USER_CALL_REFUSED = 6; // 用户拒绝接听
	public static final int RING_USER_CALL_TIMEOUT = 7; // 用户长时间不接听
	public static final int RING_USER_CALL_NOGOLD = 8; // 没有金币
	public static final int RING_USER_HUNGUP = 9; // 对方挂电话
	public static final int RING_MESSAGE = 10; // 消息
	public static final int RING_CALL_OUT = 11; // 主叫
	public static final int RING_SEND_PARENT = 12;// 赠送礼物成功
	public static final int RING_RECEIVER_PARENT = 13;// 收到礼物
	public static final int RING_SPLASH_PLAY = 15; // 启动引导页播放
	public static final int RING_MATCH_MSG = 16;// 匹配中消息
	public static final int RING_DRIFT=18;//收到漂来的消息

	
	public PhoneNofinceAudio(Context context) {
		m_context = context;
	}

	public boolean PlayStatus = false;

	boolean m_LoopingPlay = false;

	/**
	 * Message and drift rings are skipped while any sound plays, so they never cut off another
	 * ring. For example, RING_MESSAGE during a looping RING_CALL_IN does nothing. Every other type
	 * stops the current sound first.
	 */
	public void playRing(int MusicType, final FastCallBack fastCallBack) {
		if((MusicType == RING_MESSAGE || MusicType == RING_DRIFT)  && m_player != null  && m_player.isPlaying())
			return;
		PlayStatus = false;
		m_LoopingPlay = false;
		stopPlaying();

		// An unknown type returns from the default case after the old sound has already been
		// stopped. It ends playback without starting anything.
		int musicResource = 0;
		switch (MusicType) {
		case RING_MATCHING:
			musicResource = R.raw.matching;
			m_LoopingPlay = true;
			break;
		case RING_USER_CALL_BUSY:
			musicResource = R.raw.user_call_busy;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_OFFLINE:
			musicResource = R.raw.user_call_offline;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_REFUSED:
			musicResource = R.raw.user_call_refused;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_TIMEOUT:
			musicResource = R.raw.user_call_timeout;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_NOGOLD:
			musicResource = R.raw.user_call_nogold;
			m_LoopingPlay = false;
			break;
		case RING_USER_HUNGUP:
			musicResource = R.raw.user_call_hungup;
			m_LoopingPlay = false;
			break;
		case RING_CALL_IN:
			musicResource = R.raw.call_in;
			m_LoopingPlay = true;
			break;
		// The outgoing-call ring reuses the matching sound.
		case RING_CALL_OUT:
			musicResource = R.raw.matching;
			m_LoopingPlay = true;
			break;
		case RING_MATCH_HUNGUP:
			m_LoopingPlay = false;
			musicResource = R.raw.match_hungup;
			break;
		case RING_MESSAGE:
			musicResource = R.raw.msg_recv;
			m_LoopingPlay = false;
			break;
		case RING_SEND_PARENT:
			musicResource = R.raw.gift_send;
			m_LoopingPlay = false;
			break;
		case RING_RECEIVER_PARENT:
			musicResource = R.raw.gift_receive;
			m_LoopingPlay = false;
			break;
		case RING_SPLASH_PLAY:
			musicResource = R.raw.splash_play;
			m_LoopingPlay = false;
			break;
		case RING_MATCH_MSG:
			musicResource = R.raw.match_msg;
			m_LoopingPlay = false;
			break;
		case RING_DRIFT:
			musicResource = R.raw.recv_drift;
			m_LoopingPlay = false;
			break;
		default:
			return;
		}
		try {
			if (m_player != null) {
				m_player.stop();
				m_player.release();
				m_player = null;
			}
			// MediaPlayer.create returns null when the resource cannot be prepared. start then
			// throws, and the catch calls stopPlaying.
			m_player = MediaPlayer.create(m_context, musicResource);
			m_player.start();

			// Looping is set after start. A looping player never reaches completion, so
			// fastCallBack fires only for one-shot rings, with code 1.
			m_player.setLooping(m_LoopingPlay);

			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (fastCallBack != null)
						fastCallBack.callback(1, null);
				}
			});

		} catch (Exception err) {
			stopPlaying();
			err.printStackTrace();
		}
	}

	/**
	 * False when no player is loaded.
	 */
	public boolean ringIsPlaying() {
		return m_player != null ? m_player.isPlaying() : false;
	}

	/**
	 * Does nothing when no player is loaded, so it can be called repeatedly. Errors from stop or
	 * release are printed, not thrown.
	 */
	public void stopPlaying() {
		m_LoopingPlay = false;
		if (m_player != null) {
			try {
				m_player.stop();
				m_player.release();
				m_player = null;
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

}
