/*
 * Live wallpaper service that plays a muted, looping video on the wallpaper surface with
 * ExoPlayer. It reads the video URI from the "AAA" preferences. The most recently created engine
 * is exposed through a static weak reference, so other code can call changeVideo on it. For the
 * service's lifetime it also registers a receiver that logs screen on and off events to Firebase
 * Analytics.
 */
package com.lorvolia.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Overwritten on every onCreateEngine, so it points at the newest engine, whether preview or
     * real. Being weak, it does not keep that engine alive.
     */
    public static WeakReference<VEngine> engineWeakReference;

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered dynamically here and unregistered in onDestroy, so screen events are received
        // only while the service exists.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public Engine onCreateEngine() {
        VEngine vEngine = new VEngine();
        engineWeakReference = new WeakReference<VEngine>(vEngine);
        return vEngine;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The analytics instance is created lazily on the first broadcast and reused
                // afterwards.
                if (firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        firebaseAnalytics.logEvent("屏幕关闭", null);
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        firebaseAnalytics.logEvent("屏幕开启", null);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each engine owns one player, built in the constructor. The player gets the surface in
     * onSurfaceCreated and is released in onDestroy.
     */
    class VEngine extends Engine {

        Surface surface;

        SimpleExoPlayer player;

        public VEngine() {
            player = new SimpleExoPlayer.Builder(VideoLiveWallpaper.this).build();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (player != null) {
                Log.d("xxx", "isPreview=" + isPreview());
                // A visible preview simply resumes playback. A visible real wallpaper reloads the
                // "liveOk" URI from preferences every time, so a newly stored video takes effect
                // whenever the wallpaper reappears. Becoming hidden pauses playback.
                if (visible) {
                    if (isPreview()) {
                        player.setPlayWhenReady(true);
                        player.getPlaybackState();
                    } else {
                        for (int i = 0; i < player.getMediaItemCount(); i++) {
                            player.removeMediaItem(i);
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("AAA", MODE_PRIVATE);
                        MediaItem mediaItem = MediaItem.fromUri(sharedPreferences.getString("liveOk", ""));
                        player.setMediaItem(mediaItem);
                        player.prepare();
                        player.play();
                    }
                } else {
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            Log.d("xxx", "onSurfaceCreated");
            surface = getSurfaceHolder().getSurface();
            initPlayer();
        }

        private void initPlayer() {

            player.setVideoSurface(surface);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.setVolume(0);

            // The video is scaled to fill the surface, cropping whatever overflows the aspect
            // ratio.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            SharedPreferences sharedPreferences = getSharedPreferences("AAA", MODE_PRIVATE);
            // The first video prefers the "preview" key, falls back to "liveOk", and uses an empty
            // string when neither key is set.
            MediaItem mediaItem = MediaItem.fromUri(sharedPreferences.getString("preview", sharedPreferences.getString("liveOk", "")));
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (player != null) {
                player.release();
            }
        }

        String videoPath = "";

        /**
         * Swaps video by releasing the player and building a new one with the same settings as
         * initPlayer. It reuses the surface stored by the last onSurfaceCreated, which is null if
         * this runs before any surface exists.
         */
        public void changeVideo(String videoPath) {
            this.videoPath = videoPath;
            player.release();
            player = new SimpleExoPlayer.Builder(VideoLiveWallpaper.this).build();
            player.setVideoSurface(surface);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.setVolume(0);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            MediaItem mediaItem = MediaItem.fromUri(videoPath);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        }
    }
}
