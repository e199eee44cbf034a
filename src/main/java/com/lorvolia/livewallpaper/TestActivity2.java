/*
 * Demo screen: a full-screen SurfaceView draws seven nested outlined rectangles and a line of
 * text, shifted sideways as the accelerometer tilts. Sensor callbacks mutate the shared vertex
 * list and push it onto a queue. A separate draw thread polls that queue and redraws whenever it
 * finds an entry. The queue holds references to that one list, so each redraw shows its current
 * state, not a snapshot taken when the event arrived.
 */
package com.lorvolia.livewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TestActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars let the surface extend underneath them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        MySurfaceView surfaceView = new MySurfaceView(this);
        setContentView(surfaceView);
    }

    class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {
        SurfaceHolder holder;
        Paint paint;
        DrawThread drawThread;
        Thread thread;
        List<Rect> vertex = new ArrayList<>();
        ConcurrentLinkedDeque<List<Rect>> queue = new ConcurrentLinkedDeque<>();
        private Lock mWorldLock = new ReentrantLock();
        ExecutorService executorService= Executors.newScheduledThreadPool(1);
        /**
         * Field initializers run before the constructor body, so mManager and mAccelerometer
         * already exist when registerListener is called.
         */
        private SensorManager mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        private Sensor mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        public MySurfaceView(Context context) {
            super(context);
            // Sensor events can arrive before surfaceChanged has filled vertex; the loop then does
            // nothing and an empty list is queued.
            mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            holder = getHolder();
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            // A new draw thread is started for each surface creation; surfaceDestroyed interrupts
            // it.
            drawThread = new DrawThread();
            thread = new Thread(drawThread);
            thread.start();
        }

        int width;
        int height;

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            // Clearing first means a size change rebuilds the seven rectangles instead of
            // appending more.
            vertex.clear();
            // Rectangle i is inset 50*i pixels on every side. For a 1080x1920 surface, i=1 gives
            // (50,50,1030,1870) and i=7 gives (350,350,730,1570). Surfaces narrower than 700
            // pixels produce inner rectangles whose left edge exceeds their right.
            for (int i = 1; i < 8; i++) {
                Rect rect = new Rect(50 * i, 50 * i, width - 50 * i, height - 50 * i);
                vertex.add(rect);
            }
            tx = width / 2;
            ty = width / 2;
        }

        float gX;
        float gY;
        int tx;
        int ty;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the x and z accelerometer axes are read; only gX steers the movement.
            gX = event.values[0];
            gY = event.values[2];
            Rect lastRect = null;
            float speedFactor = 1;
            for (Rect rect : vertex) {
                // speedFactor takes the values 1.8, 2.6, 3.4 and so on, so inner rectangles move
                // farther per event. For a positive tilt, gX is reset to 1 after the first
                // rectangle: gX=3 gives speeds 5.4, 2.6, 3.4, and so on. A negative gX stays raw
                // for all seven.
                float speed = gX * (speedFactor += 0.8f);
                if (gX > 0) {
                    gX = 1;
                    // Positive tilt moves a rectangle left only while its left edge is above 0. It
                    // moves only if it is the first rectangle or still right of the previous one's
                    // left edge, which keeps the nesting. At the edge only left is pinned to 0, so
                    // right stays put. tx drops by 1 for each rectangle still moving, up to 7 per
                    // event.
                    if (rect.left > 0) {
                        tx = (int) (tx - gX);
                        if (lastRect != null && rect.left > lastRect.left) {
                            rect.left = (int) (rect.left - speed);
                            rect.right = (int) (rect.right - speed);
                        } else if (lastRect == null) {
                            rect.left = (int) (rect.left - speed);
                            rect.right = (int) (rect.right - speed);
                        }
                    } else {
                        rect.left = 0;
                    }
                } else {
                    // With negative gX, speed is negative, so subtracting it moves rectangles
                    // right. tx grows by |gX| for each rectangle whose right edge is below width.
                    // An inner rectangle moves only while the outer one's right edge lies beyond
                    // its own.
                    if (rect.right < width) {
                        tx = (int) (tx - gX);
                        if (lastRect != null && lastRect.right > rect.right) {
                            rect.left = (int) (rect.left - speed);
                            rect.right = (int) (rect.right - speed);
                        } else if (lastRect == null) {
                            rect.left = (int) (rect.left - speed);
                            rect.right = (int) (rect.right - speed);
                        }
                    } else {
                        rect.right = width;
                    }
                }
                lastRect = rect;
            }
            // Listeners registered without a handler are called on the main thread, while the draw
            // thread reads this same list concurrently.
            queue.addLast(vertex);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Interrupting sets the flag checked by the run loop, which ends the draw thread after
            // its current pass.
            thread.interrupt();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Pairs with the registration in the constructor; sensor updates continue until the
            // view is detached.
            mManager.unregisterListener(this);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        class DrawThread implements Runnable {

            @Override
            public void run() {
                // The loop spins without sleeping and redraws only when poll returns a list.
                while (!Thread.currentThread().isInterrupted()) {
                    List<Rect> rects = queue.poll();
                    if (rects != null) {
                        try {
                            // Skipping here drops the polled list; the next sensor event queues it
                            // again.
                            if (holder == null || paint == null) {
                                continue;
                            }
                            Canvas canvas = holder.lockCanvas();
                            paint.setStrokeWidth(5);
                            paint.setStyle(Paint.Style.STROKE);
                            // The CLEAR mode wipes the previous frame to transparent before the
                            // outlines and the text at tx are redrawn.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            for (Rect rect : rects) {
                                canvas.drawRect(rect, paint);
                            }
                            paint.setTextSize(90);
                            canvas.drawText("测试", tx, (height / 2), paint);
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
}
