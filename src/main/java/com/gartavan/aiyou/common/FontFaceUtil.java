/*
 * Always yields a null typeface, since both branches return null for any number.
 */
package com.gartavan.aiyou.common;

import android.graphics.Typeface;

public class FontFaceUtil {



    public static Typeface getTypaFace(int no) {
        if (no == 0) {
            return null;
        } else {
            return null;
        }
    }
}
