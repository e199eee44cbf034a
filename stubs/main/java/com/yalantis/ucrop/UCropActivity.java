// Stand-in written for this project: a crop screen that crops at once, without UI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the largest centred region with the asked ratio, scales it down to fit the max size,
 * writes it as JPEG (quality 90) and finishes with RESULT_OK, or RESULT_ERROR on any failure.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            // Decoding, scaling and writing all run on the main thread inside onCreate, where
            // uCrop does them in a background task.
            crop(in.getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), in.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            // The result holds only the output URI; uCrop also puts the crop's aspect ratio, image
            // width and height and offsets in it.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Throwable t) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t));
        }
        finish();
    }

    private void crop(Uri src, Uri dst, float rx, float ry, int maxW, int maxH) throws IOException {
        if (src == null || dst == null) throw new IOException("Missing source or destination");
        Bitmap source;
        try (InputStream is = open(src)) {
            source = BitmapFactory.decodeStream(is);
        }
        if (source == null) throw new IOException("Cannot decode " + src);
        Rect r = cropRect(source.getWidth(), source.getHeight(), rx, ry);
        Point size = scaledSize(r.width(), r.height(), maxW, maxH);
        Bitmap result = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        if (size.x != r.width() || size.y != r.height()) {
            result = Bitmap.createScaledBitmap(result, size.x, size.y, true);
        }
        try (OutputStream os = "file".equals(dst.getScheme()) || dst.getScheme() == null
                ? new FileOutputStream(new File(dst.getPath()))
                : getContentResolver().openOutputStream(dst)) {
            if (os == null || !result.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("Cannot write " + dst);
            }
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null) throw new IOException("Cannot open " + uri);
        return is;
    }

    /** Largest region of a w x h image, centred, with width:height = ratioX:ratioY. */
    static Rect cropRect(int w, int h, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) return new Rect(0, 0, w, h);
        float ratio = ratioX / ratioY;
        int cw = w;
        int ch = h;
        if ((float) w / h > ratio) {
            cw = Math.max(1, Math.min(w, Math.round(h * ratio)));
        } else {
            ch = Math.max(1, Math.min(h, Math.round(w / ratio)));
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    /** Size of a w x h region scaled down, ratio kept, to fit maxW x maxH (0 = no limit). */
    static Point scaledSize(int w, int h, int maxW, int maxH) {
        float scale = 1f;
        if (maxW > 0 && w > maxW) scale = Math.min(scale, (float) maxW / w);
        if (maxH > 0 && h > maxH) scale = Math.min(scale, (float) maxH / h);
        if (scale >= 1f) return new Point(w, h);
        return new Point(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }
}
