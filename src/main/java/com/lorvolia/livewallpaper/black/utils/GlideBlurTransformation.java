/*
 * Glide transformation that centre-crops an image to the requested size and then returns a blurred
 * copy at half that size. The transform step runs the parent CenterCrop first and hands its result
 * to blurBitmap. That method downscales the image, runs the RenderScript blur intrinsic on it and
 * releases every RenderScript object before it returns. Equality, hash and disk cache key depend
 * only on the constant ID, so all instances count as the same transformation for Glide's caching.
 */
package com.lorvolia.livewallpaper.black.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GlideBlurTransformation extends CenterCrop {
    /**
     * Feeds both hashCode and the disk cache key; changing it makes images cached under the old
     * key unusable.
     */
    private static final String ID = "com.lorvolia.livewallpaper.black.utils.GlideBlurTransformation";
    /**
     * Kept only so blurBitmap can create a RenderScript context on each call.
     */
    private Context context;

    public GlideBlurTransformation(Context context) {
        super();
        this.context = context;
    }


    /**
     * Cropping comes first so the blur works on the final framing; with outWidth 1080 and
     * outHeight 1920 the blur runs on, and returns, a 540x960 bitmap, and odd sizes truncate, so
     * 1081 gives 540.
     */
    @Override
   protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return blurBitmap(
                context,
                bitmap,
                25,
                (int) (outWidth * 0.5),
                (int) (outHeight * 0.5)
        );
    }


    public Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius, int width, int height) {
        //创建渲染脚本
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // The output bitmap is created from the downscaled image, so the blur runs at the reduced
        // size and the result stays that size.
        Bitmap outputBitmap = Bitmap.createBitmap(scaleBitmap);
        // A fresh RenderScript context is created on every call and destroyed at the end, so no
        // state carries over between images.
        RenderScript rs = RenderScript.create(context);
        // U8_4 is four 8-bit channels per pixel, which matches RGBA bitmaps.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaleBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        //设置高斯模糊的的半径，最高25f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            intrinsicBlur.setRadius(blurRadius);
        // The radius was set just above only on API 17 and later; on older devices the intrinsic's
        // default radius is used.
        intrinsicBlur.setInput(tmpIn);
        // Writes the blurred pixels into tmpOut; they reach outputBitmap only through the copyTo
        // that follows.
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Native allocations, the script and the context are released only after the copy, since
        // the result must be read back first.
        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Every instance equals every other, whatever context it holds, which matches hashCode
     * returning a value based only on ID.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
