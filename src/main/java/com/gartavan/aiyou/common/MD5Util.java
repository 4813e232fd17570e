package com.gartavan.aiyou.common;

import com.gartavan.aiyou.net.utils.MyCrptyUtils;

/**
 * Hex MD5 of text; the same digest as MyCrptyUtils.MD5.
 */
public class MD5Util {

    public static String getMD5String(String text) {
        return MyCrptyUtils.MD5(text);
    }
}
