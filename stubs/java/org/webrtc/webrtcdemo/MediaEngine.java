/*
 * Plain stand-in for org.webrtc.webrtcdemo.MediaEngine, the WebRTC demo voice engine (Java over
 * native code that is not in the tree and not rebuilt): the calls AbaoYuaiService makes to set up,
 * start and stop a voice channel do nothing, so the code after them runs; no audio is sent.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;

public class MediaEngine {

    public MediaEngine(Context context) {
    }

    public void setRemoteIp(String remoteIp, int proxyPort, int keyValue) {
    }

    public void setAudio(boolean audioEnabled) {
    }

    public void setAudioTxPort(int audioTxPort) {
    }

    public void setAudioRxPort(int audioRxPort) {
    }

    public void setDebuging(boolean debug) {
    }

    public void setEc(boolean enable) {
    }

    public void setNs(boolean enable) {
    }

    public void setAgc(boolean enable) {
    }

    /** The index of the iSAC codec among the engine's codecs; with no engine there are none, so 0. */
    public int getIsacIndex() {
        return 0;
    }

    public void setAudioCodec(int codecNumber) {
    }

    public void setMute(int mute) {
    }

    public void setRoomInfo(int roomId, int userId) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void dispose() {
    }
}
