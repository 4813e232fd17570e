package com.gartavan.aiyou.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.net.utils.ImageDownloadUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery, camera and crop intents, and bitmap helpers.
 */
public class ImageUtils {

    /**
     * Longest side of a picture prepared for sending (revitionImageSize).
     */
    private static final int SEND_IMAGE_MAX_SIDE = 1000;
    /**
     * Longest side of a small head picture (getSmallHeadBitmap).
     */
    private static final int SMALL_HEAD_MAX_SIDE = 200;

    /**
     * Opens the gallery to pick one image.
     */
    public static void selectImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera, which writes the photo to outputUri.
     */
    public static void takePhoto(Activity activity, int requestCode, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the crop screen on uri with a width:height frame, writing a JPEG of that size to
     * outputUri.
     */
    public static void startPhotoZoom(Activity activity, Uri uri, int width, int height,
                                      Uri outputUri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the image at uri, sampled down so its longer side is at most about maxSize; null
     * when it can't be read.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the picture at path scaled down (powers of two) until its longer side is at most
     * SEND_IMAGE_MAX_SIDE.
     */
    public static Bitmap revitionImageSize(String path) {
        return decodeFileSampled(path, SEND_IMAGE_MAX_SIDE);
    }

    /**
     * The downloaded image of url at full size, or null when it isn't stored yet; then it is
     * downloaded and callBack (may be null) is called when the download ends.
     */
    public static Bitmap getMaxBigZoomBitmap(String url, FastCallBack callBack) {
        String name = NetworkUtils.getNetUrlNameBy(url);
        if (FileManager.checkFileIsExists(FileManager.FileType.Image, name)) {
            return FileManager.GetBitmap(FileManager.FileType.Image, name);
        }
        ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, url, callBack);
        return null;
    }

    /**
     * As getMaxBigZoomBitmap, decoded small (longer side at most SMALL_HEAD_MAX_SIDE).
     */
    public static Bitmap getSmallHeadBitmap(String url, FastCallBack callBack) {
        String name = NetworkUtils.getNetUrlNameBy(url);
        if (FileManager.checkFileIsExists(FileManager.FileType.Image, name)) {
            return decodeFileSampled(FileManager.getInitModelFullDir(FileManager.FileType.Image, name),
                    SMALL_HEAD_MAX_SIDE);
        }
        ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, url, callBack);
        return null;
    }

    /**
     * The centre square of bitmap cut to a circle, outside transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Cuts the middle of a (square) picture to the screen's portrait proportions, for a chat
     * window background.
     */
    public static Bitmap squareToRectangleBitmapByChatting(Bitmap bitmap) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int height = bitmap.getHeight();
        int width = Math.min(bitmap.getWidth(), height * dm.widthPixels / dm.heightPixels);
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, height);
    }

    /**
     * A blurred copy of bitmap: three horizontal and vertical box-blur passes of the given
     * radius, which approach a Gaussian blur.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, edges repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int[] sum = new int[4];
            for (int k = -r; k <= r; k++) {
                add(sum, src[start + clamp(k, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16
                        | (sum[2] / div) << 8 | (sum[3] / div);
                add(sum, src[start + clamp(i - r, len) * step], -1);
                add(sum, src[start + clamp(i + r + 1, len) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static Bitmap decodeFileSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Power of two that brings the longer side of the bounds in options down to maxSide.
     */
    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
