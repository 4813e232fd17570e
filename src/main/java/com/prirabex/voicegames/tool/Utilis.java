package com.prirabex.voicegames.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utilis {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of text.
     */
    public static String Base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
