/*
 * Main screen: a scrollable tab bar whose tag strings choose which wallpaper fragment fills
 * fragContainer, with the HD fragment shown first. During creation it also starts the PAGSdk ad
 * SDK, whose success callback loads and shows an app-open ad. It places a banner and asks a
 * backend endpoint whether to reveal a link button. One FirebaseFirestore instance is created here
 * and passed, together with the inherited firebaseAnalytics, to every HD and video fragment, so
 * all of them share it. Each tab switch builds a new fragment and logs an analytics event.
 */
package com.lorvolia.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorvolia.livewallpaper.fragment.HDFragment;
import com.lorvolia.livewallpaper.fragment.LiquidZoneFragment;
import com.lorvolia.livewallpaper.fragment.VideoFragment;
import com.lorvolia.utils.AdUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rxhttp.RxHttp;

public class MainActivity extends BaseActivity implements View.OnClickListener, AndroidFragmentApplication.Callbacks {

    TabLayout tabLayout;
    ProgressBar progressBar;

    FirebaseFirestore firebaseFirestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        tabLayout = findViewById(R.id.tabLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The first tab added to an empty TabLayout becomes selected automatically. The listener
        // is attached only after both tabs exist, so it never fires for that selection, which is
        // why setToHD is called explicitly below.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.hd).setTag("HD"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live).setTag("LIVE"));
        // This must run before setToHD at the end of onCreate, because that call passes
        // firebaseFirestore into the fragment; moved later, HDFragment would receive null.
        firebaseFirestore=FirebaseFirestore.getInstance();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Dispatch uses the tag set in addTab, not the visible text. A tab added without a
                // tag would throw here, because getTag() is dereferenced.
                switch (tab.getTag().toString()) {
                    case "HD":
                        setToHD();
                        break;

                    case "LIVE":
                        setToLIVE();
                         break;
                    case "BOTTLE":
                        setToBottle();
                        break;
                    case "Liquid":
                        setToLiquid();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // loadTTOpenAd runs only from the success callback. A failed init is ignored, so no
        // app-open ad appears in that case.
        PAGSdk.init(this, buildNewConfig(this), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                loadTTOpenAd();
            }

            @Override
            public void fail(int code, String message) {

            }
        });
        AdUtils.showBanner(findViewById(R.id.adLayout), AdUtils.BANNER_SIZE_32050, this, null);

        setToHD();
        findViewById(R.id.btnShare).setOnClickListener(this);
        // Show the link button only when the server returns an https link
        RxHttp.postForm("https://api.backend.example/app/showDialBtn").asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The response body is itself the link. Anything not starting with "https",
                    // including plain http or an empty body, hides the button.
                    if (s != null && s.startsWith("https")) {
                        findViewById(R.id.btncallapp).setVisibility(View.VISIBLE);
                        // The lambda captures s, so every click opens the URL received while this
                        // activity was being created.
                        findViewById(R.id.btncallapp).setOnClickListener(v -> {
                            Uri uri = Uri.parse(s);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            logEvent("OpenLink");
                        });
                    } else {
                        findViewById(R.id.btncallapp).setVisibility(View.GONE);
                    }
                }, e -> {
                    // A failed request, e.g. offline, hides the button as well.
                    findViewById(R.id.btncallapp).setVisibility(View.GONE);
                });
    }

    private static PAGConfig buildNewConfig(Context context) {
        return new PAGConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appIcon(R.mipmap.ic_launcher)
                .debugLog(true)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * Both setToBottle and setToLiquid show a new LiquidZoneFragment; they differ only in the
     * event name they log.
     */
    private void setToBottle() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LiquidZoneFragment wallpaperFragment = new LiquidZoneFragment();
        // replace removes whatever fragment currently occupies fragContainer, so only one category
        // fragment is attached at a time. commit schedules the change rather than applying it
        // immediately.
        transaction.replace(R.id.fragContainer, wallpaperFragment);
        transaction.commit();
        logEvent("点击Bottle");
    }

    private void setToLiquid() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LiquidZoneFragment wallpaperFragment = new LiquidZoneFragment();
        transaction.replace(R.id.fragContainer, wallpaperFragment);
        transaction.commit();
        logEvent("点击Liquid");
    }

    private void setToLIVE() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fresh fragment is built on every selection, so nothing in the previous instance
        // survives a tab switch.
        VideoFragment wallpaperFragment = new VideoFragment(firebaseFirestore,firebaseAnalytics);
        transaction.replace(R.id.fragContainer, wallpaperFragment);
        transaction.commit();
        logEvent("点击视频分类");
    }

    private void setToHD() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        HDFragment hdFragment = new HDFragment(firebaseFirestore,firebaseAnalytics);
        transaction.replace(R.id.fragContainer, hdFragment);
        transaction.commit();
        logEvent("点击图片分类");
    }

    @Override
    public void onClick(View v) {
        // Of the views shown here, only btnShare registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.btnShare:
                logEvent("点击分享按钮");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a store listing URL built from getPackageName(), so it
                // follows whatever application id the build uses.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + getPackageName());
                sendIntent.setType("text/plain");
                // A null title leaves the chooser with its default heading.
                startActivity(Intent.createChooser(sendIntent, null));
                break;
        }
    }

    /**
     * Required by AndroidFragmentApplication.Callbacks; this is a no-op here.
     */
    @Override
    public void exit() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds an ad loader bound to this activity and requests one app-open ad for the slot. When
     * the ad loads, it attaches an interaction listener and shows the ad over MainActivity.
     */
    private void loadTTOpenAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_SLOT_ID")
                .build();
        TTAdNative.AppOpenAdListener openAdListener = new TTAdNative.AppOpenAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            //开屏广告加载成功时调用
            @Override
            public void onAppOpenAdLoaded(TTAppOpenAd appOpenAd) {
                // A null ad is skipped. Any exception while showing the ad is printed and
                // swallowed, so an ad failure does not crash the main screen.
                if (appOpenAd != null) {
                    try{
                        //设置广告的交互监听
                        appOpenAd.setOpenAdInteractionListener(new TTAppOpenAd.AppOpenAdInteractionListener() {
                            //广告展示时调用
                            @Override
                            public void onAdShow() {

                            }

                            //广告点击时调用
                            @Override
                            public void onAdClicked() {

                            }

                            //广告跳过时调用
                            @Override
                            public void onAdSkip() {

                            }

                            //广告倒计时结束时调用
                            @Override
                            public void onAdCountdownToZero() {

                            }
                        });
                        //广告加载成功后调用以下方法展示开屏广告
                        appOpenAd.showAppOpenAd(MainActivity.this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        //设置超时时间
        int timeoutMs = 5000;
        // The third argument is the load timeout in milliseconds, here five seconds.
        mTTAdNative.loadAppOpenAd(adSlot, openAdListener, timeoutMs);
    }
}
