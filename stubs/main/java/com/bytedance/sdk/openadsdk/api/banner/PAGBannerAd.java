// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd {
    private final View bannerView;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(Context context, PAGBannerSize size) {
        float density = context.getResources().getDisplayMetrics().density;
        bannerView = new View(context);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(size.width * density), Math.round(size.height * density)));
        bannerView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    /** Answers on the main looper; a filled banner needs PAGSdk.init first (its context makes the view). */
    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        boolean fill = PAGSdk.hasTestFill();
        Context context = PAGSdk.getContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fill) {
                listener.onError(20001, "No fill");
            } else if (context == null) {
                listener.onError(-1, "PAGSdk not initialized");
            } else {
                listener.onAdLoaded(new PAGBannerAd(context, request.size));
            }
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }
}
