/*
 * Plain stand-in for com.facebook.drawee.backends.pipeline.Fresco (Fresco; its image pipeline
 * needs native libraries the host can't load): the app only initialises it and loads no image
 * through it, so initialize does nothing.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
