/*
 * Shows banner and interstitial ads, choosing AdMob or Pangle for each request by first asking a
 * backend through canShowAdmobAd. For banners, showBanner puts a spinner in the container and runs
 * the check: allow hands the returned AdMob unit id to showAdmobBanner, and deny goes to
 * showPGBanner, which is also the fallback when an AdMob banner fails to load. For interstitials,
 * showChayeAd opens a loading dialog and runs the same check, choosing showAdmobInsAd or
 * showTTInterstitialAd, with the latter also the fallback after an AdMob load failure. The
 * caller's AdListener may be null and receives load, failure, click and dismissal events. AdMob
 * clicks are also reported to the backend through saveAdClick.
 */
package com.lorvolia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorvolia.core.AdClickResponse;
import com.lorvolia.livewallpaper.App;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rxhttp.RxHttp;

public class AdUtils {


    /**
     * Loads a Pangle banner and adds it to rootView; only a load failure is passed to the caller,
     * and no other network is tried after it.
     */
    public static void showPGBanner(RelativeLayout rootView, int adSize, AdListener adListener) {

        PAGBannerSize size = PAGBannerSize.BANNER_W_300_H_250;

        // With adSize 2 the banner is 320x50; with 1, or any other value, it stays 300x250.
        if (adSize == BANNER_SIZE_32050) {
            size = PAGBannerSize.BANNER_W_320_H_50;
        }

        PAGBannerAd.loadAd("YOUR_PANGLE_BANNER_PLACEMENT_ID",
                new PAGBannerRequest(size),
                new PAGBannerAdLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        saveAppLog("PG Banner Error " + message, rootView.getContext());
                        if (adListener != null) {
                            adListener.onAdFailedToLoad();
                        }
                    }

                    @Override
                    public void onAdLoaded(PAGBannerAd ad) {

                        // The background is cleared only once an ad has arrived, so the container
                        // keeps its own background while loading and after a failure.
                        rootView.setBackgroundColor(Color.TRANSPARENT);

                        ad.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                            @Override
                            public void onAdShowed() {

                            }

                            @Override
                            public void onAdClicked() {
                                if (adListener != null) {
                                    adListener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdDismissed() {

                            }
                        });

                        // The caller hears onAdLoaded before the banner view is attached to
                        // rootView.
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }

                        View bannerView = ad.getBannerView();

                        // After addView, the view's layout params are RelativeLayout.LayoutParams
                        // because the parent generates or converts them, and the cast on the next
                        // line relies on that; casting before adding could fail.
                        rootView.addView(bannerView);
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bannerView.getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        bannerView.setLayoutParams(params);
                    }
                });
    }

    /**
     * Fire-and-forget click report. The response is ignored, and failures, synchronous or not,
     * are swallowed.
     */
    private static void saveAdClick(Context context) {
        try {
            // Only the AdMob click handlers call this; Pangle clicks reach the caller and the log
            // but are not reported here.
            RxHttp.postForm("https://api.backend.example/backend/appAdClick")
                    .add("uid", App.GETUID(context))
                    .add("pkg", context.getPackageName())
                    .asClass(AdClickResponse.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(k -> {
                    }, e -> {
                    });
        } catch (Exception exception) {
        }
    }

    /**
     * Size codes for adSize: 2 gives 320x50 on both networks and 1 gives 300x250 on both.
     * showAdmobBanner treats any value other than 1 as the 320x50 banner, while showPGBanner
     * treats any value other than 2 as 300x250, so the two differ for values such as 0.
     */
    public static final int BANNER_SIZE_32050 = 2;
    public static final int BANNER_SIZE_300250 = 1;

    /**
     * Entry point for banners: shows a progress spinner in rootView, then fills the container with
     * an AdMob or Pangle banner depending on the backend's answer.
     */
    public static void showBanner(RelativeLayout rootView, int adSize, Activity activity, AdListener adListener) {

        // The spinner is added before the network call, so the slot shows progress during both the
        // backend check and the ad load.
        final ProgressBar progressBar = new ProgressBar(rootView.getContext());

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootView.addView(progressBar);

        progressBar.setLayoutParams(params);

        // Both allow and deny arrive on the main thread, because the request observes on it, and
        // that is needed since both branches add views to rootView.
        canShowAdmobAd(new AdmobAdStatusCheckerListener() {
            @Override
            public void allow(String admobID) {
                showAdmobBanner(rootView, adSize, adListener, admobID);
            }

            @Override
            public void deny() {
                showPGBanner(rootView, adSize, adListener);
            }
        }, activity, UNIT_ID_BANNER);
    }

    /**
     * Creates an AdMob banner for the given unit id, attaches it to rootView, and then loads it; a
     * load failure passes the same container, size code and listener on to Pangle.
     */
    private static void showAdmobBanner(RelativeLayout rootView, int adSize, AdListener adListener, String admobID) {
        final AdView admobBanner = new AdView(rootView.getContext());

        // With adSize 1 the banner is the 300x250 medium rectangle; with 2 or any other value it
        // is the standard 320x50 banner.
        if (BANNER_SIZE_300250 == adSize) {
            admobBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            admobBanner.setAdSize(AdSize.BANNER);
        }

        admobBanner.setAdUnitId(admobID);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        admobBanner.setLayoutParams(params);
        rootView.addView(admobBanner);

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                // After the click is reported, removeAllViews clears the banner and any spinner
                // from the container, so a banner is gone after one click.
                saveAdClick(rootView.getContext());
                rootView.removeAllViews();
                saveAppLog("Admob banner click", rootView.getContext());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // The caller's onAdFailedToLoad is not called here; it is reported only if the
                // Pangle fallback also fails.
                showPGBanner(rootView, adSize, adListener);
                saveAppLog("Admob banner load failed " + adError.getMessage(), rootView.getContext());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                saveAppLog("Admob banner impression", rootView.getContext());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // As with Pangle, the container becomes transparent only once an ad has loaded.
                rootView.setBackgroundColor(Color.TRANSPARENT);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);
    }

    /**
     * Entry point for interstitials; the dialog cannot be dismissed by the user, so it closes only
     * when a load callback below cancels it.
     */
    public static void showChayeAd(Activity activity, AdListener adListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage("Loading Ads ... ")
                .setCancelable(false)
                .show();

        // Both branches receive the same dialog, so whichever network loads or fails first is
        // responsible for closing it.
        canShowAdmobAd(new AdmobAdStatusCheckerListener() {
            @Override
            public void allow(String admobID) {
                showAdmobInsAd(alertDialog, activity, adListener, admobID);
            }

            @Override
            public void deny() {
                showTTInterstitialAd(alertDialog, activity, adListener);
            }
        }, activity, UNIT_ID_INTERSTITIAL);
    }

    /**
     * Loads an AdMob interstitial and shows it as soon as it loads; on load failure it falls back
     * to Pangle with the dialog still open.
     */
    private static void showAdmobInsAd(AlertDialog alertDialog, Activity activity, AdListener adListener, String admobID) {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(alertDialog.getContext(), admobID, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                saveAppLog("Admob InterstitialAd onAdLoaded", activity);
                // The dialog is cancelled before show, so it does not remain on screen behind or
                // over the ad.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (adListener != null) {
                            adListener.onAdDismissedFullScreenContent();
                        }
                    }

                    // A failure to show is reported as a dismissal, so a caller waiting on
                    // dismissal continues in both cases.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (adListener != null) {
                            adListener.onAdDismissedFullScreenContent();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                        // After reporting the click, the handler logs it and sets the App's
                        // resume-close flag; the cast requires the application context to be App.
                        saveAdClick(activity);
                        saveAppLog("Admob InterstitialAd onAdClicked", alertDialog.getContext());
                        ((App) activity.getApplicationContext()).setResumeClose(true);
                    }
                });

                // The ad is shown straight from the load callback, so it appears without a further
                // call from the caller.
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The caller is told of the failure before the Pangle attempt, so it may hear
                // onAdFailedToLoad followed by onAdLoaded for the same request.
                if (adListener != null) {
                    adListener.onAdFailedToLoad();
                }
                saveAppLog("Admob InterstitialAd onAdFailedToLoad" + loadAdError.getMessage(), activity);
                showTTInterstitialAd(alertDialog, activity, adListener);
            }
        });
    }

    /**
     * Loads and shows a Pangle interstitial; alertDialog may be null, since each use of it is
     * guarded.
     */
    public static void showTTInterstitialAd(AlertDialog alertDialog, Activity activity, AdListener adListener) {
        saveAppLog("load tt interstitial ad  ", activity);


        PAGInterstitialAd.loadAd("YOUR_PANGLE_INTERSTITIAL_PLACEMENT_ID", new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String message) {

                // On error the caller is told and the dialog is closed; nothing further is tried
                // after this.
                if (adListener != null) {
                    adListener.onAdFailedToLoad();
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                saveAppLog("tt interstitial ad error " + message, activity);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {

                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                // The dialog is cancelled before the ad is shown, as in the AdMob path.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.cancel();
                }

                saveAppLog("tt interstitial ad onAdLoaded ", activity);

                ad.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                    @Override
                    public void onAdShowed() {

                    }

                    @Override
                    public void onAdClicked() {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                        saveAppLog("tt interstitial ad click ", activity);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d("xxx", "pg onAdDismissed");
                        if (adListener != null) {
                            adListener.onAdDismissedFullScreenContent();
                        }
                    }
                });
                ad.show(activity);
            }
        });
    }

    // Asks the backend whether AdMob may be used; a 200 status with a non-empty body carries the AdMob unit id.
    private static void canShowAdmobAd(AdmobAdStatusCheckerListener listener, Activity activity, String adUnit) {

        // A synchronous exception while building or sending the request is swallowed, and in that
        // case neither allow nor deny is called.
        try {

            // Sends the unit type ("Banner" or "Interstitial"), the uid and the package name; the
            // reply's status and body decide the network.
            RxHttp.postForm("https://api.backend.example/backend/showAdmobAd")
                    .add("adUnit", adUnit)
                    .add("uid", App.GETUID(activity))
                    .add("pkg", activity.getPackageName())
                    .asClass(AdClickResponse.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {

                        // For example, status 200 with body "x" calls allow("x"); status 200 with
                        // a null or empty body calls deny; any other status calls deny.
                        if (200 != s.getStatus()) {
                            if (activity != null) {
                                // The callback already runs on the main thread because of
                                // observeOn, so runOnUiThread runs the lambda at once rather than
                                // posting it.
                                activity.runOnUiThread(() -> {
                                    listener.deny();
                                });
                            }
                        } else {
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    if (!TextUtils.isEmpty(s.getBody())) {
                                        listener.allow(s.getBody());
                                    } else {
                                        listener.deny();
                                    }
                                });
                            }
                        }
                    }, e -> {
                        // A failed request, e.g. offline, selects Pangle as well, whose callbacks
                        // close the loading dialog or tell the caller.
                        listener.deny();
                    });
        } catch (Exception e) {
        }
    }


    /**
     * These strings are sent to the backend as adUnit to say which kind of ad is being requested.
     */
    public static final String UNIT_ID_BANNER = "Banner";
    public static final String UNIT_ID_INTERSTITIAL = "Interstitial";

    private static void saveAppLog(String msg, Context context) {
    }

}
