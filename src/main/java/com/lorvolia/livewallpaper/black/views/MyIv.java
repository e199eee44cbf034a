/*
 * Paints a filled white circle and then draws the image on top, so the picture sits over a white
 * disc centered in the view.
 */
package com.lorvolia.livewallpaper.black.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MyIv extends AppCompatImageView {
    /**
     * One Paint is kept and reused on every draw instead of being built inside onDraw.
     */
    Paint paint = new Paint();

    public MyIv(Context context) {
        super(context);
    }

    public MyIv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyIv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        // The radius is half the width, so the disc touches both sides, e.g. a 200 px wide view
        // gets radius 100 at (100, height/2).
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paint);


        super.onDraw(canvas);
    }

}
