/*
 * Initializes the Facebook SDK and Google Mobile Ads at startup, and registers itself to watch
 * every activity in the process. Full-screen ad activities are recognized by canonical class name
 * when created and kept in two static fields. They are finished on the next activity resume, but
 * only if setResumeClose(true) was called after they were created, because creating an ad activity
 * resets canClose to false. SAVEUID and GETUID store and read one identifier in the "APPUID"
 * preferences.
 */
package com.lorvolia.livewallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorvolia.utils.AdUtils;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Request to close ad activities, used up by the next onActivityResumed. It is cleared
     * whenever an ad activity is created, so a request only applies to ads that are already open.
     */
    public boolean canClose;
    /**
     * Holds one activity at a time, so a newer AppLovin or Audience Network activity replaces the
     * older reference without finishing it.
     */
    public static Activity currentAdActivity = null;
    public static Activity currentGmsAdActivity = null;

    /**
     * Stores the id with "@" and the package name appended, so id "abc" in package "p" is saved as
     * "abc@p". commit() writes synchronously, so GETUID called right after sees the new value.
     */
    public static void SAVEUID(String id, SplashActivity splashActivity) {
        id = id + "@" + splashActivity.getPackageName();
        SharedPreferences sp = splashActivity.getSharedPreferences("APPUID", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString("UID", id);
        et.commit();
    }

    public static String GETUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("APPUID", Context.MODE_PRIVATE);
        // Returns "" until SAVEUID has stored a value.
        return sp.getString("UID", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.fullyInitialize();

        FacebookSdk.setIsDebugEnabled(BuildConfig.DEBUG);

        // Registering in Application.onCreate lets onActivityCreated see every activity, including
        // those started by ad SDKs.
        registerActivityLifecycleCallbacks(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    public void setResumeClose(boolean canClose) {
        this.canClose = canClose;
    }

    /**
     * Each finish has its own try, so a failure on one ad still lets the other close. Nulling the
     * fields keeps a second call from finishing them again.
     */
    public void closeAdActivity() {
        try {
            if (currentGmsAdActivity != null) {
                currentGmsAdActivity.finish();
                currentGmsAdActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (currentAdActivity != null) {
                currentAdActivity.finish();
                currentAdActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns the version code as a decimal string, for example 12 becomes "12", and "" if
            // the lookup throws.
            return pinfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns BuildConfig.VERSION_CODE on every API level.
     */
    public static int getVersionCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return BuildConfig.VERSION_CODE;
        } else {
            return BuildConfig.VERSION_CODE;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // If an activity class has no canonical name, getCanonicalName returns null, equals
        // returns false, and that activity is ignored.
        if ("com.google.android.gms.ads.AdActivity".equals(activity.getClass().getCanonicalName())) {
            currentGmsAdActivity = activity;
            canClose = false;
        }

        if ("com.applovin.adview.AppLovinFullscreenActivity".equals(activity.getClass().getCanonicalName())
                || "com.facebook.ads.AudienceNetworkActivity".equals(activity.getClass().getCanonicalName())) {
            currentAdActivity = activity;
            canClose = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            Log.d("xxx", "onActivityStarted " + activity.getLocalClassName());
            // Asks for an ad every time MainActivity starts, including on return from the
            // background. Exceptions are swallowed so an ad failure cannot break the start.
            if (activity instanceof MainActivity) {
                AdUtils.showChayeAd(activity, null);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is cleared before closing, so later resumes do nothing until
        // setResumeClose(true) is called again.
        if (canClose) {
            canClose = false;
            closeAdActivity();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
