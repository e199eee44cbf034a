/*
 * Plays a full-screen, muted, looping preview of one video wallpaper, which arrives as JSON in the
 * "datas" extra. The MP4 is downloaded into a LiveWallpaper folder under the app's external
 * pictures directory, unless a local copy of the expected size is already there. OkHttp runs the
 * download on its own callback thread and posts progress and the final setVideo call to the UI
 * thread. setVideo fills previewPath, which goSet, the wallpaper-changed receiver and
 * onActivityResult all read. goSet opens the system live-wallpaper chooser for VideoLiveWallpaper,
 * and onDestroy releases the player, unregisters the receiver and cancels the download.
 */
package com.lorvolia.livewallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorvolia.livewallpaper.black.entities.VideoItem;
import com.lorvolia.utils.AdUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import rxhttp.RxHttp;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tvDownloadPercent)
    TextView tvDownloadPercent;
    @BindView(R.id.thumbImage)
    ImageView thumbImage;
    @BindView(R.id.btnSet00)
    RelativeLayout btnSet00;
    SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * Kept as a field so onDestroy can cancel a download that is still running.
     */
    Call videoCallRequest;
    VideoItem videoItem;
    /**
     * Absolute path of the file being played. It stays empty until setVideo runs, so the receiver
     * ignores wallpaper changes that happen before a video is ready.
     */
    String previewPath = "";

    /**
     * Lets onResume open the chooser on its own at most once after rewarded becomes true.
     */
    boolean isAutoSet=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRewardAd();
        // Window features must be requested before setContentView, which comes a few steps below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(getSystemUiVisibility());
        // Every later step reads the id, URLs and file size from this parsed item.
        videoItem = JSON.parseObject(getIntent().getStringExtra("datas"), VideoItem.class);
        setVideoViews(videoItem.getId());
        setContentView(R.layout.activity_video_preview);
        // Fills the three @BindView fields through VideoPreviewActivity_ViewBinding, so it has to
        // follow setContentView.
        ButterKnife.bind(this);
        logEvent("视频壁纸预览");
        AdUtils.showPGBanner(findViewById(R.id.vpadlayout), AdUtils.BANNER_SIZE_32050, null);
        // The server answers with a link to open, or with anything else to hide the button
        RxHttp.postForm("https://api.livepaper.example/livepaper/showDialBtn")
                .asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // The button is shown only for a reply that starts with "https"; a tap hands
                    // that reply to ACTION_VIEW as a Uri.
                    if (url != null && url.startsWith("https")) {
                        findViewById(R.id.btncallapp).setVisibility(View.VISIBLE);
                        findViewById(R.id.btncallapp).setOnClickListener(view -> {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            logEvent("OpenLink");
                        });
                    } else {
                        findViewById(R.id.btncallapp).setVisibility(View.GONE);
                    }
                }, e -> {
                    // A failed request, e.g. offline, keeps the button gone as well.
                    findViewById(R.id.btncallapp).setVisibility(View.GONE);
                });
        playerView = findViewById(R.id.player_view);
        // The player starts with no media; it waits for setVideo to give it a local file.
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setPlayer(player);
        playerView.setUseController(false);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        player.setVolume(0);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // The call is built even when the cached file is used, so the cancel in onDestroy always
        // has a non-null call.
        videoCallRequest = httpClient.newCall(new Request.Builder().get().url(videoItem.getVideoUrl()).build());
        File picdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dirPath = new File(picdir.getAbsolutePath() + "/LiveWallpaper");
        dirPath.mkdirs();
        File videoFile = new File(dirPath.getAbsolutePath() + "/" + videoItem.getId() + ".mp4");
        // A cache hit needs an exact size match, e.g. 5,242,880 bytes on disk and a fileSize of
        // 5,242,880 in the item; then playback starts with no network request.
        if (videoFile.exists() && videoFile.length() == videoItem.getFileSize()) {
            setVideo(videoFile);
        } else {
            logEvent("下载视频壁纸");
            // The thumbnail stays visible while the download runs, and setVideo hides it.
            Glide.with(this).load(videoItem.getThumbUrl()).into(thumbImage);
            // OkHttp calls back on a background thread, so every view update below goes through
            // runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(videoCallRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoPreviewActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            // Any network failure closes the preview, because there is nothing to
                            // play.
                            finish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status such as 404 is a failed download: its body is not a video.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    InputStream is = response.body().byteStream();
                    long count = 0;
                    long total = 0;
                    try {
                        // A missing or non-numeric content-length leaves total at 0.
                        total = Long.parseLong(response.header("content-length"));
                    } catch (Exception ignored) {
                    }
                    // Local copy already has the server's size, so skip the download. An unknown
                    // size (0) proves nothing, so the video is downloaded then.
                    if (total > 0 && total == videoFile.length()) {
                        runOnUiThread(() -> setVideo(videoFile));
                        response.close();
                    } else {
                        final byte[] buffer = new byte[1024];
                        // Opening the stream without append overwrites any partial file left by an
                        // earlier attempt.
                        final FileOutputStream fos = new FileOutputStream(videoFile);
                        int len;
                        try {
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                fos.flush();
                                count += len;
                                String progress = Formatter.formatFileSize(VideoPreviewActivity.this, count)
                                        + "/"
                                        + Formatter.formatFileSize(VideoPreviewActivity.this, total);
                                // For example, count 524,288 of total 1,048,576 gives 0.5 × 100,
                                // which is 50%.
                                int percent = (int) (count * 1.0f / total * 1.0f * 100);
                                // percent and progress are fresh locals in each loop pass, so
                                // every posted update shows the numbers for its own chunk.
                                runOnUiThread(() -> {
                                    tvDownloadPercent.setText(percent + "%\n" + progress);
                                });
                            }
                        } catch (IOException e) {
                            // A read that breaks off, e.g. the call cancelled in onDestroy, still
                            // closes the file and the response.
                            fos.close();
                            response.close();
                            throw e;
                        }
                        // The file is closed before setVideo reads it on the UI thread.
                        fos.close();
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logEvent("下载视频壁纸成功");
                                setVideo(videoFile);
                            }
                        });
                    }
                }
            });
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        findViewById(R.id.btnShare).setOnClickListener(view -> {
            logEvent("视频分享");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The shared text is the store page built from this app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, null));
        });
        if (appEventsLogger != null) {
            appEventsLogger.logEvent("fb_mobile_content_view");
        }
    }

    private void initRewardAd() {
    }

    private void loadInsAd() {
    }

    /**
     * Reports one view of the item to the server. The reply is ignored, and errors are only
     * printed, so the preview never waits on this request.
     */
    private void setVideoViews(int videoId) {
        try {
            RxHttp.postForm("https://php.livepaper.example/bbsapi.php?act=videoView")
                    .add("mediaId", videoItem.getId())
                    .asString()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {

                    }, Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread. It hides the download overlay, records previewPath for goSet and
     * the receiver, and starts playback from the local file.
     */
    private void setVideo(final File f) {
        thumbImage.setVisibility(View.GONE);
        tvDownloadPercent.setVisibility(View.GONE);
        previewPath = f.getAbsolutePath();
        MediaItem item = MediaItem.fromUri(f.getAbsolutePath());
        player.setMediaItem(item);
        player.prepare();
        player.play();

    }

    /**
     * Playback resumes when the activity returns. When rewarded is true, goSet also runs, but only
     * on the first such resume, because isAutoSet blocks later ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (player != null) {
                player.setPlayWhenReady(true);
                player.getPlaybackState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rewarded) {
            if (!isAutoSet){
                isAutoSet=true;
                goSet();
            }
        }
    }

    /**
     * Playback is paused but not released, so onResume can continue from the same player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Releases the player, unregisters the receiver and cancels the download. Cancelling makes a
     * call that is still pending fail, and the download loop then closes its streams.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        try {
            if (broadcastReceiver != null) {

                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the surrounding try swallows it.
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
        try {
            videoCallRequest.cancel();
        } catch (Exception e) {
        }

    }

    /**
     * From KitKat on, immersive sticky mode is added, so the bars hide again after the user swipes
     * them in.
     */
    public static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Releases the player here as well. onDestroy releases it again later.
                if (player != null) player.release();
                finish();
                break;
            case R.id.btnSet:
                goSet();
                logEvent("点击设置视频壁纸");
                break;
        }
    }

    boolean rewarded=false;

    /**
     * Saves previewPath under "preview" with commit, which writes synchronously, so the value is
     * stored before the chooser starts. It then opens the chooser preset to VideoLiveWallpaper;
     * request code 666 is matched in onActivityResult.
     */
    private void goSet() {
        SharedPreferences sp = getSharedPreferences("AAA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("preview", previewPath);
        edit.commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(VideoPreviewActivity.this, VideoLiveWallpaper.class));
        startActivityForResult(intent, 666);
    }

    /**
     * Acts only after a video is ready. If the wallpaper engine is still alive through its weak
     * reference, it switches at once to previewPath.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_WALLPAPER_CHANGED) &&
                    !TextUtils.isEmpty(previewPath)) {
                logEvent("视频壁纸设置成功");
                if (VideoLiveWallpaper.engineWeakReference != null) {
                    if (VideoLiveWallpaper.engineWeakReference.get() != null) {
                        VideoLiveWallpaper.engineWeakReference.get().changeVideo(
                                previewPath
                        );
                    }
                }
                Toast.makeText(context, "Set Live Wallpaper  Success", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The result code is ignored. Success is judged by whether the active wallpaper now belongs to
     * this package; if so, "preview" is cleared, the path is kept as "liveOk", and a running
     * engine is switched to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666) {
            WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
            if (info != null && info.getPackageName().equals(getPackageName())) {
                SharedPreferences sp = getSharedPreferences("AAA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("preview", "");
                edit.putString("liveOk", previewPath);
                edit.commit();
                logEvent("视频壁纸设置成功");
                if (VideoLiveWallpaper.engineWeakReference != null) {
                    if (VideoLiveWallpaper.engineWeakReference.get() != null) {
                        VideoLiveWallpaper.engineWeakReference.get().changeVideo(
                                previewPath
                        );
                    }
                }

            }
        }
    }


}
