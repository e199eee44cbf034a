/*
 * Helpers that load remote images into an ImageView with Glide, each using centre crop, a
 * translucent grey placeholder and an opaque red error colour. The circle variants add a circular
 * crop. Some overloads append width and height query parameters to the URL, and the size overload
 * instead asks Glide itself to load at a fixed size. The loaders pass URLs through the
 * one-argument getImageUrl, which returns its input unchanged. Every loader builds its options
 * first and returns without loading when the context is null.
 */
package com.lorvolia.livewallpaper.black.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils {


    // Appends square size parameters; returns "" for empty or non-http urls
    public static String getImageUrl(String originUrl, int size) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        // A relative value such as img.png with size 200 becomes img.png?width=200&height=200,
        // which then fails the http check below and yields "".
        String finalUrl = originUrl.contains("?")
                ? originUrl + "&width=" + size + "&height=" + size
                : originUrl + "?width=" + size + "&height=" + size;
        // Only the prefix is tested, so both http and https URLs pass.
        if (!finalUrl.startsWith("http")) {
            return "";
        }
        return finalUrl;
    }

    /**
     * Returns its argument as is, so a null or empty URL reaches Glide unchanged in the loaders
     * that use only this.
     */
    public static String getImageUrl(String originUrl) {
        return originUrl;
    }

    public static void loadImage(Context context, String url, ImageView view) {
        String finalUrl = getImageUrl(url);
        // Colours are ARGB: this placeholder is grey at alpha 0x66, the other loaders use alpha
        // 0x22, and the error colour is opaque red.
        RequestOptions options =
                RequestOptions.centerCropTransform()
                        .placeholder(new ColorDrawable(0x66666666))
                        .error(new ColorDrawable(0xffff0000));
        if (context == null) return;
        Glide.with(context).load(finalUrl).apply(options).into(view);
    }
    /**
     * The URL must be non-null because contains is called on it; img.png with w 100 and h 50
     * becomes img.png?width=100&height=50, and an empty URL becomes just the query string.
     */
    public static void loadImage(Context context, String url, ImageView view, int w, int h) {
        String afterAppend = getImageUrl(url);
        String finalUrl = afterAppend.contains("?")
                        ? afterAppend + "&width=" + w + "&height=" + h
                        : afterAppend + "?width=" + w + "&height=" + h;
        RequestOptions options =
                RequestOptions.centerCropTransform()
                        .placeholder(new ColorDrawable(0x22666666))
                        .error(new ColorDrawable(0xffff0000));
        if (context == null) return;
        Glide.with(context).load(finalUrl).apply(options).into(view);
    }
    public static void loadCircleImage(Context context, String url, ImageView view, int w, int h) {
        String afterAppend = getImageUrl(url);
        String finalUrl = afterAppend.contains("?")
                ? afterAppend + "&width=" + w + "&height=" + h
                : afterAppend + "?width=" + w + "&height=" + h;
        RequestOptions options =
                RequestOptions.centerCropTransform()
                        .optionalCircleCrop()
                        .placeholder(new ColorDrawable(0x22666666))
                        .error(new ColorDrawable(0xffff0000));
        if (context == null) return;
        Glide.with(context).load(finalUrl).apply(options).into(view);
    }
    public static void loadCircleImage(Context context, String url, ImageView view) {
        String finalUrl = getImageUrl(url);
        RequestOptions options =
                RequestOptions.centerCropTransform()
                        .optionalCircleCrop()
                        .placeholder(new ColorDrawable(0x22666666))
                        .error(new ColorDrawable(0xffff0000));
        if (context == null) return;
        Glide.with(context).load(finalUrl).apply(options).into(view);
    }
    /**
     * Here no query parameters are added; override(size) makes Glide load the image at size by
     * size pixels.
     */
    public static void loadImage(Context context, String url, ImageView view, int size) {
        RequestOptions options =
                RequestOptions.centerCropTransform()
                        .override(size)
                        .placeholder(new ColorDrawable(0x22666666))
                        .error(new ColorDrawable(0xffff0000));
        if (context == null) return;
        Glide.with(context).load(getImageUrl(url)).apply(options).into(view);
    }
}
