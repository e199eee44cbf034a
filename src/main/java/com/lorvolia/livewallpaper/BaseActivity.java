/*
 * Base for the app's AppCompat screens. onCreate marks the window secure, gets Firebase Analytics,
 * copies the display size into the shared static outSize, and runs initAd, which may finish the
 * activity. It then colors the status and navigation bars and creates a Facebook event logger.
 * Subclasses must call super.onCreate before logEvent or before reading outSize. It also provides
 * one shared OkHttp client, a VPN check and a report dialog that hands the chosen entry to a
 * callback.
 */
package com.lorvolia.livewallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseActivity extends AppCompatActivity {
    /**
     * Shared by all activities and overwritten by every onCreate with the default display's size.
     */
    public static Point outSize = new Point();
    /**
     * One client for the whole process. It allows 30 s to connect and up to 600 s between reads,
     * so large, slow downloads are not cut off.
     */
    public static OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(600, TimeUnit.SECONDS).build();
    public AppEventsLogger appEventsLogger;

    /**
     * Finishes the activity when the SIM operator code starts with "460" or "454", or when the
     * package manager reports no installer for this package. finish() does not end onCreate, so
     * the rest of onCreate still runs. Exceptions are ignored, so a failing lookup simply skips
     * that check.
     */
    protected void initAd() {
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String operator = manager.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                if (operator.startsWith("460") || operator.startsWith("454")) {
                    finish();
                    // Returning here skips the installer check once the activity is already
                    // finishing.
                    return;
                }
            }
        } catch (Exception e) {
        }

        try {
            if (TextUtils.isEmpty(getPackageManager().getInstallerPackageName(getPackageName()))) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when a VPN-type network exists and is connected. With no VPN network, info is null
     * and the result is false.
     */
    public boolean useVPN() {
        boolean isVpnUsed = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        if (info != null) {
            if (info.isConnected()) {
                isVpnUsed = true;
            }
        }
        return isVpnUsed;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps screenshots and screen recordings from capturing any window of a
        // subclass.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindowManager().getDefaultDisplay().getSize(outSize);

        initAd();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorMain));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorMain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        appEventsLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * Immersive sticky mode on KitKat and later, so the hidden bars come back only briefly after a
     * swipe. Older versions just hide them.
     */
    public static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Assigned in onCreate and null before that, which is why logEvent checks it.
     */
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Does nothing when the layout has no btnReport. The list is read from resources at click
     * time, and the index "which" picks the string passed to the callback.
     */
    public void initReportButton(final OnReportSelected onReportSelected) {
        View view = findViewById(R.id.btnReport);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] reportList = getResources().getStringArray(R.array.reportArray);
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle("Report")
                            .setItems(reportList, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onReportSelected.select(reportList[which]);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    public interface OnReportSelected {
        public void select(String report);
    }

    /**
     * Logs the event without parameters, and does nothing if called before onCreate.
     */
    public void logEvent(String eventId) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventId, null);
        }
    }
}
