/*
 * Plain stand-in for com.umeng.socialize.media.UMImage (Umeng social SDK, which no registry
 * serves): the image of a share; sharing is not rebuilt, so it holds nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
