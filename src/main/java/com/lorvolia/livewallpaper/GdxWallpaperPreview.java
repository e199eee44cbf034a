/*
 * Shows a full-screen libGDX preview of the content passed in the videoUri extra. It also offers
 * switches for ball and water effects, a grid of ball sprites read from assets, and a button that
 * installs the LiveWp service. All choices live in the WP_CONFIG preferences: BALL, Water and
 * BALLNAME as toggled or tapped, and STATIC_WP for the chosen content. STATIC_WP_PREVIEW holds
 * videoUri while the screen is resumed or the system chooser is opened, and is emptied on pause,
 * on destroy and once setting succeeds. Success is recorded in three places: goSet when LiveWp is
 * already active, the wallpaper-changed broadcast, and a cancelled chooser result.
 */
package com.lorvolia.livewallpaper;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvolia.utils.AdUtils;
import com.lorvolia.water.LibGdxAppPreview;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rxhttp.RxHttp;

public class GdxWallpaperPreview extends AndroidApplication implements View.OnClickListener {

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy. On any
     * wallpaper change with a non-empty videoUri, it stores that uri as STATIC_WP, empties
     * STATIC_WP_PREVIEW, shows a toast and logs a success event.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("xxx", "broadcastReceiver " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_WALLPAPER_CHANGED)) {
                if (!TextUtils.isEmpty(videoUri)) {
                    SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
                    editor.putString("STATIC_WP", videoUri);
                    editor.putString("STATIC_WP_PREVIEW", "");
                    // commit() writes synchronously, so the new values are saved before the toast
                    // appears.
                    editor.commit();
                    Toast.makeText(context, "Set Live Wallpaper  Success", Toast.LENGTH_SHORT).show();
                    logEvent("图片壁纸设置成功");
                }
            }
        }
    };

    /**
     * rewarded gates an automatic goSet in onResume, and autoGoSet limits that to once per
     * activity instance.
     */
    boolean rewarded = false;
    boolean autoGoSet = false;

    /**
     * Sends a parameterless analytics event, and does nothing until onCreate has obtained the
     * Firebase instance.
     */
    public void logEvent(String str) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(str, null);
        }
    }

    /**
     * Taken from the launching intent's videoUri extra and may be null, in which case onResume and
     * onPause skip their STATIC_WP_PREVIEW writes.
     */
    String videoUri;

    RelativeLayout relativeLayout;
    ProgressBar adProgressBar;
    RecyclerView spritesList;
    SwitchCompat ballSwitcher;
    LibGdxAppPreview libGdxAppPreview;

    public AppEventsLogger appEventsLogger;
    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Hides the status and navigation bars; the flags come from getSystemUiVisibility.
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.layout_gdx_preview);
        relativeLayout = findViewById(R.id.rootA);
        bannerAdLayout = findViewById(R.id.bannerAdLayout);
        loadAd(bannerAdLayout);
        adProgressBar = findViewById(R.id.adProgressBar);
        spritesList = findViewById(R.id.spritesList);
        ballSwitcher = findViewById(R.id.ballSwitcher);
        videoUri = getIntent().getStringExtra("videoUri");
        // The scene is built from videoUri and its libGDX view is placed in the rootA layout, so
        // the scene must exist before initBall and initWater wire the switches to it.
        libGdxAppPreview = new LibGdxAppPreview(getApplicationContext(), videoUri);
        View view = initializeForView(libGdxAppPreview, cfg);
        relativeLayout.addView(view);
        appEventsLogger = AppEventsLogger.newLogger(this);
        initBall(libGdxAppPreview);
        initWater(libGdxAppPreview);
        logEvent("图片壁纸预览");
        try {
            // Each file in assets/balls becomes one grid cell, six per row, with the file name as
            // tag and the asset path as the url Glide loads. If listing throws IOException, the
            // grid gets no adapter.
            String[] ballFiles = getAssets().list("balls");
            spritesList.setLayoutManager(new GridLayoutManager(getContext(), 6));
            SpriteAdapter spriteAdapter = new SpriteAdapter();
            for (String ballFile : ballFiles) {
                SpriteItem spriteItem = new SpriteItem();
                spriteItem.tag = ballFile;
                spriteItem.url = "file:///android_asset/balls/" + ballFile;
                spriteAdapter.datas.add(spriteItem);
            }
            spritesList.setAdapter(spriteAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Balanced by unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        loadRewardAd();
        AdUtils.showBanner(findViewById(R.id.bannerAdLayout), AdUtils.BANNER_SIZE_32050, this, null);

        // Shares this app's store page as plain text through the system chooser.
        findViewById(R.id.btnShare).setOnClickListener((view1) -> {
            logEvent("图片分享");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, null));
        });
        // The server answers with a link; only an https link shows the call-app button.
        RxHttp.postForm("https://api.sample-host.example/api/showDialBtn")
                .asString()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
            if (url != null && url.startsWith("https")) {
                findViewById(R.id.btncallapp).setVisibility(View.VISIBLE);
                findViewById(R.id.btncallapp).setOnClickListener(view1 -> {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    logEvent("OpenLink");
                });
            } else {
                findViewById(R.id.btncallapp).setVisibility(View.GONE);
            }
        }, e -> {
            // So does a failed request, e.g. offline.
            findViewById(R.id.btncallapp).setVisibility(View.GONE);
        });
    }

    /**
     * Sets the ball switch from the stored BALL flag, which is true when absent, then saves each
     * change before forwarding it to the scene. The stored value itself is not pushed to the scene
     * here.
     */
    private void initBall(LibGdxAppPreview libGdxAppPreview) {
        SharedPreferences prefs = getSharedPreferences("WP_CONFIG", MODE_PRIVATE);

        boolean showBall = prefs.getBoolean("BALL", true);
        // Checked before the listener is attached, so restoring the saved state does not log or
        // re-save.
        ballSwitcher.setChecked(showBall);
        ballSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    logEvent("关闭弹球");
                } else {
                    logEvent("打开弹球");
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("BALL", isChecked);
                editor.commit();
                libGdxAppPreview.changeBall(isChecked);
            }
        });
    }

    /**
     * Water defaults to false, and the stored value is applied to the scene at once. Each later
     * toggle is logged, saved and forwarded.
     */
    private void initWater(LibGdxAppPreview libGdxAppPreview) {
        SwitchCompat waterSwitcher = findViewById(R.id.waterSwitcher);
        SharedPreferences prefs = getSharedPreferences("WP_CONFIG", MODE_PRIVATE);

        boolean showWater = prefs.getBoolean("Water", false);
        waterSwitcher.setChecked(showWater);
        libGdxAppPreview.changeWater(showWater);
        waterSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    logEvent("关闭水波纹");
                } else {
                    logEvent("打开水波纹");
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Water", isChecked);
                editor.commit();
                libGdxAppPreview.changeWater(isChecked);
            }
        });
    }

    /**
     * Unregisters the receiver from onCreate and empties STATIC_WP_PREVIEW, so the preview value
     * does not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
        editor.putString("STATIC_WP_PREVIEW", "");
        editor.commit();
    }

    /**
     * The click listener is attached once per holder, but tag is rebound in onBindViewHolder, so a
     * tap always uses the current item. For a file red.png, a tap stores BALLNAME as balls/red.png
     * and has the scene preview that path.
     */
    class SpriteHolder extends RecyclerView.ViewHolder {

        ImageView spriteImage;
        String tag;

        public SpriteHolder(@NonNull View itemView) {
            super(itemView);
            spriteImage = itemView.findViewById(R.id.spriteImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
                    editor.putString("BALLNAME", "balls/" + tag);
                    editor.commit();
                    Log.d("xxx", "click ball " + tag);
                    if (libGdxAppPreview != null) {
                        libGdxAppPreview.previewBall("balls/" + tag);
                    }
                }
            });
        }
    }

    class SpriteItem {
        String tag;
        String url;
    }

    /**
     * datas is filled in onCreate before setAdapter and is not changed afterwards.
     */
    class SpriteAdapter extends RecyclerView.Adapter<SpriteHolder> {

        List<SpriteItem> datas = new ArrayList<>();

        @NonNull
        @Override
        public SpriteHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflated with a null parent, so the layout params from the item XML's root are not
            // applied.
            return new SpriteHolder(View.inflate(viewGroup.getContext(), R.layout.layout_item_sprite, null));
        }

        @Override
        public void onBindViewHolder(@NonNull SpriteHolder spriteHolder, int position) {
            Glide.with(spriteHolder.itemView.getContext()).load(datas.get(position).url).into(spriteHolder.spriteImage);
            spriteHolder.tag = datas.get(position).tag;
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * From KITKAT on, IMMERSIVE_STICKY keeps the bars hidden after a swipe reveals them briefly.
     * Older versions get only FULLSCREEN and HIDE_NAVIGATION, which the first touch clears.
     */
    public static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    /**
     * Each time the screen returns, this publishes videoUri as STATIC_WP_PREVIEW again, undoing
     * the clear done in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rewarded && !autoGoSet) {
            goSet();
            autoGoSet = true;
        }
        if (videoUri != null) {
            SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
            editor.putString("STATIC_WP_PREVIEW", videoUri);
            editor.commit();
        }
    }

    /**
     * Empties STATIC_WP_PREVIEW while the screen is not in front, including when goSet's chooser
     * covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoUri != null) {
            SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
            editor.putString("STATIC_WP_PREVIEW", "");
            editor.commit();
        }
    }

    RelativeLayout bannerAdLayout;

    public void loadAd(RelativeLayout mAdContainer) {

    }

    private void loadRewardAd() {

    }

    private void loadVideoRewardAd() {

    }

    /**
     * Back closes the screen and Set runs goSet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSet:
                goSet();
                break;
        }
    }

    /**
     * First saves videoUri as STATIC_WP_PREVIEW, then checks the current live wallpaper. If that
     * is already this package's LiveWp, only the preferences change and a toast confirms.
     * Otherwise, including when no live wallpaper is set, STATIC_WP and STATIC_WP_PREVIEW both get
     * videoUri. The system live-wallpaper chooser then opens preset to LiveWp with request code 0,
     * and onActivityResult handles the outcome.
     */
    private void goSet() {
        SharedPreferences.Editor editor = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
        editor.putString("STATIC_WP_PREVIEW", videoUri);
        editor.commit();

        WallpaperInfo liveWallpaper = WallpaperManager.getInstance(this).getWallpaperInfo();
        if (liveWallpaper != null) {
            String wallpaperPackage = liveWallpaper.getPackageName();
            String wallpaperClass = liveWallpaper.getServiceName();
            // The package must match exactly, while the service name is compared
            // case-insensitively with LiveWp's full class name.
            if (wallpaperPackage.equals(this.getPackageName()) && wallpaperClass.equalsIgnoreCase(LiveWp.class.getName())) {
                SharedPreferences.Editor editor1 = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
                editor1.putString("STATIC_WP", videoUri);
                editor1.putString("STATIC_WP_PREVIEW", "");
                editor1.commit();
                logEvent("图片壁纸设置成功");
                Toast.makeText(this, getString(R.string.sssss), Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor1 = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
                editor1.putString("STATIC_WP", videoUri);
                editor1.putString("STATIC_WP_PREVIEW", videoUri);
                editor1.commit();
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                ComponentName componentName = new ComponentName(this, LiveWp.class);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                startActivityForResult(intent, 0);
            }
        } else {
            SharedPreferences.Editor editor1 = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
            editor1.putString("STATIC_WP", videoUri);
            editor1.putString("STATIC_WP_PREVIEW", videoUri);
            editor1.commit();
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            ComponentName componentName = new ComponentName(this, LiveWp.class);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Handles the chooser opened by goSet without checking requestCode; any result other than
     * RESULT_CANCELED is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success is judged from the wallpaper actually installed, matched by package only, not by
        // service class.
        if (resultCode == RESULT_CANCELED) {
            WallpaperInfo liveWallpaper = WallpaperManager.getInstance(this).getWallpaperInfo();
            if (liveWallpaper != null) {
                String wallpaperPackage = liveWallpaper.getPackageName();
                if (wallpaperPackage.equals(this.getPackageName())) {
                    SharedPreferences.Editor editor1 = getSharedPreferences("WP_CONFIG", MODE_PRIVATE).edit();
                    editor1.putString("STATIC_WP", videoUri);
                    editor1.putString("STATIC_WP_PREVIEW", "");
                    editor1.commit();
                    logEvent("图片壁纸设置成功");
                }
            }
        }
    }
}
