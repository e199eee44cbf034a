/*
 * Shared base for the wallpaper list fragments: it logs analytics events, keeps a queue of native
 * ad views built ahead of use, and cancels the running page request when the view goes away.
 * Subclasses call loadNativeAd each time they fetch a page; the ad callback inflates and fills an
 * ad view and appends it to the queue. When a list row needs an ad, getNativeAdView takes the
 * oldest one, or returns null if none has arrived yet. A click on an ad hides the ad view last
 * recorded by the video and HD lists.
 */
package com.lorvolia.livewallpaper.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorvolia.livewallpaper.R;

import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.Queue;

public class BaseFragment extends Fragment {
    private static final String TAG = "Ad";
    FirebaseAnalytics firebaseAnalytics;
    FirebaseFirestore firebaseFirestore;
    /**
     * Filled asynchronously by the ad callback and drained by getNativeAdView in arrival order, so
     * each ad view is handed to one row only.
     */
    Queue<View> nativeAdViewQueue = new LinkedList<View>();
    /**
     * The page request in flight, disposed with the view.
     */
    Disposable loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in a constructor, so logEvent only records events once onCreate has
        // run.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page still loading no longer fills the grid that is gone.
        if (loading != null)
            loading.dispose();
    }

    public void logEvent(String info) {
        // Calls made before onCreate are dropped instead of failing.
        if (firebaseAnalytics == null)
            return;
        Bundle bundle = new Bundle();
        // Every event goes under the same event name, with the text carried in the InApp
        // parameter.
        bundle.putString("InApp", info);
        firebaseAnalytics.logEvent("AppLog", bundle);
    }

    public void loadNativeAd() {
        // A new loader is built on each call, so each call asks for one more native ad.
        AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(nativeAd -> {
                    try {
                        // Runs once per loaded ad; if building the view throws, the error is
                        // printed and the ad is dropped, leaving the queue unchanged.
                        NativeAdView adView = (NativeAdView) View.inflate(getActivity(), R.layout.layout_nativead_view, null);
                        ImageView adIcon = adView.findViewById(R.id.adIcon);
                        // Without an icon URI the whole icon area is hidden rather than left
                        // blank.
                        if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null)
                            Glide.with(getContext()).load(nativeAd.getIcon().getUri()).into(adIcon);
                        else
                            adView.findViewById(R.id.adIconLayout).setVisibility(View.GONE);
                        String desc = nativeAd.getBody();
                        // Falls back to the advertiser name when the ad has no body text.
                        if (TextUtils.isEmpty(desc))
                            desc = nativeAd.getAdvertiser();
                        adView.setMediaView(adView.findViewById(R.id.media_view));
                        ((TextView) adView.findViewById(R.id.appTitle)).setText(nativeAd.getHeadline());
                        adView.setHeadlineView(adView.findViewById(R.id.appTitle));

                        ((TextView) adView.findViewById(R.id.appDesc)).setText(desc);

                        ((Button) adView.findViewById(R.id.btnInstall)).setText(nativeAd.getCallToAction());
                        adView.setCallToActionView(adView.findViewById(R.id.btnInstall));

                        // Called after the media, headline and call-to-action views are
                        // registered, so the ad is bound to those views.
                        adView.setNativeAd(nativeAd);
                        // Ads that arrive after a row was bound wait here for the next full-width
                        // row.
                        nativeAdViewQueue.add(adView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // The two hides are wrapped separately so a failure for one list still
                        // lets the other be hidden.
                        Log.d("xxx", "onAdClicked");
                        try {
                            if (VideoFragment.currentNativeAd != null)
                                VideoFragment.currentNativeAd.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                        try {
                            if (HDFragment.currentNativeAd != null)
                                HDFragment.currentNativeAd.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        // Only starts a request when this loader is not already loading.
        if (!adLoader.isLoading())
            adLoader.loadAd(new AdRequest.Builder().build());
    }

    public View getNativeAdView() {
        if (nativeAdViewQueue == null)
            return null;
        // Returns null when no ad has arrived yet; the calling row is then bound without an ad.
        if (nativeAdViewQueue.size() == 0)
            return null;
        return nativeAdViewQueue.poll();
    }
}
