/*
 * Fills the whole view with a translucent white (alpha 0xAA) and then draws the image over it, so
 * transparent parts of the picture show a light backdrop.
 */
package com.lorvolia.livewallpaper.black.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MyIvRect extends AppCompatImageView {
    Paint paint = new Paint();

    public MyIvRect(Context context) {
        super(context);
    }

    public MyIvRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyIvRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        // The fill covers the full canvas regardless of the image's bounds.
        canvas.drawColor(0xAAFFFFFF);


        // Drawing the image after the fill keeps the image on top.
        super.onDraw(canvas);
    }

}
