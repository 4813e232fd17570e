/*
 * Turns any string into a fixed-length hex fingerprint with the JDK MessageDigest, and rethrows
 * both checked exceptions unchecked because they arise only if the platform lacks MD5 or UTF-8.
 */
package com.gartavan.aiyou.net.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of text, as 32 lower-case hex digits (UTF-8 bytes). MD5Util uses this one implementation.
 */
public class MyCrptyUtils {

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte into 0–255, so -1 prints as ff, not as a
                // negative number; %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
