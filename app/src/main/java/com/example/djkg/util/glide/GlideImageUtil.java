package com.example.djkg.util.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading with Glide.
 */
public class GlideImageUtil {

    /** A web image, kept in the disk cache at original and shown size, faded in. */
    public static void loadWebImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    /** An image by URL or local file path, with Glide's defaults. */
    public static void loadWebImageSimple(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** The picture path asking the image server (OSS image processing) for a copy scaled to width pixels. */
    public static String compressImage(String url, String width) {
        return url + "?x-oss-process=image/resize,w_" + width;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
