/*
 * Loads images with Glide into image views or a window background, each request started from the
 * application context that AppUtils gives, so every request goes through the application-level
 * request manager. Remote loads show a user-head placeholder unless a caller supplies one, and the
 * round, circle and priority variants add a crop or a thumbnail request to the same chain. Two
 * methods act on that shared manager or block for a bitmap instead of filling a view.
 */
package com.gartavan.aiyou.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartavan.aiyou.ApplicationBase;
import com.gartavan.aiyou.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtils {

    public static void loadImage(String imageUrl, ImageView imageView) {
        Glide.with(AppUtils.getAppContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_userhead_icon).into(imageView);

    }

    public static void loadImageNoDefault(String imageUrl,ImageView imageView) {
        Glide.with(AppUtils.getAppContext())
                .load(imageUrl).into(imageView);
    }

    public static void loadLocalImage(String filePath,ImageView imageView) {
        Glide.with(AppUtils.getAppContext())
                .load(new File(filePath)).into(imageView);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundImage(String imageUrl, ImageView imageView) {
        // Corners of radius 20 with margin 0 are rounded on all four sides, over the square head
        // placeholder.
        Glide.with(AppUtils.getAppContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_userhead_icon)
                .bitmapTransform(new RoundedCornersTransformation(AppUtils.getAppContext(), 20, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(String imageUrl, ImageView imageView) {
        ApplicationBase appContext = AppUtils.getAppContext();
        Glide.with(appContext)
                .load(imageUrl)
                .placeholder(R.drawable.default_userround_icon)
                .bitmapTransform(new CropCircleTransformation(appContext))
                .into(imageView);
    }


    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(String imageUrl, ImageView imageView, int defaultResource) {
        ApplicationBase appContext = AppUtils.getAppContext();
        // The caller's drawable resource replaces the default round placeholder while loading.
        Glide.with(appContext)
                .load(imageUrl)
                .placeholder(defaultResource)
                .bitmapTransform(new CropCircleTransformation(appContext))
                .into(imageView);
    }

    /**
     * 加载带优先级的图片
     */
    public static void loadPriorityImage(String highPriorityUrl, String lowPriorityUrl, ImageView imageView) {
        ApplicationBase appContext = AppUtils.getAppContext();
        // The high-priority image shows first, as the thumbnail, until the low-priority one is in.
        Glide.with(appContext)
                .load(lowPriorityUrl)
                .priority(Priority.LOW)
                .thumbnail(Glide.with(appContext)
                        .load(highPriorityUrl)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    public static void loadPriorityCircleImage(String highPriorityUrl, String lowPriorityUrl, ImageView imageView) {
        ApplicationBase appContext = AppUtils.getAppContext();
        // Both the thumbnail and the full request use the same circle crop and placeholder, so the
        // swap from one to the other keeps the round shape.
        Glide.with(appContext)
                .load(lowPriorityUrl)
                .placeholder(R.drawable.default_userround_icon)
                .bitmapTransform(new CropCircleTransformation(AppUtils.getAppContext()))
                .priority(Priority.LOW)
                .thumbnail(Glide.with(appContext)
                        .load(highPriorityUrl)
                        .placeholder(R.drawable.default_userround_icon)
                        .bitmapTransform(new CropCircleTransformation(AppUtils.getAppContext()))
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    public static void loadFastblurImage(final Window window, String imageUrl) {
        // Loads as a raw Bitmap into a SimpleTarget instead of a view, so the result can be set as
        // the window background.
        Glide.with(AppUtils.getAppContext()).load(imageUrl)
                .asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    try {
                        // If ImageUtils throws any exception while reshaping the bitmap, the
                        // unchanged bitmap is used as the background instead.
                        window.setBackgroundDrawable(new BitmapDrawable(ImageUtils.squareToRectangleBitmapByChatting(resource)));
                    } catch (Exception e) {
                        window.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                }
            }
        });
    }

    public static void stopLoadImage() {
        // Pauses every request on the application-level manager, which all the loads in this class
        // share.
        Glide.with(AppUtils.getAppContext()).pauseRequests();
    }

    public static Bitmap getImageBitMap(String url) {
        Bitmap bitMap = null;
        try {
            // Blocks the calling thread until a 100 by 100 center-cropped bitmap is ready; null is
            // returned when the wait is interrupted or the load fails.
            bitMap = Glide.with(AppUtils.getAppContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(100,100)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitMap;
    }
}
