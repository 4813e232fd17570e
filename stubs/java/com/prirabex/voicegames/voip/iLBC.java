// Stand-in for the native iLBC voice codec (JNI library, not rebuilt): frames pass through unchanged.
package com.prirabex.voicegames.voip;

public class iLBC {

	public void EncoderInit() {
	}

	public void Encoder(byte[] pcm, byte[] out) {
		System.arraycopy(pcm, 0, out, 0, Math.min(pcm.length, out.length));
	}

	public void EncoderFree() {
	}

	public void DecoderInit() {
	}

	public void Decoder20ms(byte[] frame, byte[] pcm) {
		System.arraycopy(frame, 0, pcm, 0, Math.min(frame.length, pcm.length));
	}

	public void DecoderFree() {
	}
}
