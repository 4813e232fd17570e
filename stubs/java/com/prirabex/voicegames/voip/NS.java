// Stand-in for the native noise suppressor (JNI library, not rebuilt): frames pass through unchanged.
package com.prirabex.voicegames.voip;

public class NS {

	public void Init(int mode) {
	}

	public void ProcessRaw(byte[] in, byte[] out) {
		System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
	}

	public void Free() {
	}
}
