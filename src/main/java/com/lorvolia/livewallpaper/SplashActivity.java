/*
 * Splash screen that, on a background thread, stores a user id through App.SAVEUID and then opens
 * MainActivity. The id is the advertising id, or a random UUID if fetching it throws. Before
 * opening the main screen, it finishes without navigating when the SIM operator code starts with
 * either of two listed prefixes.
 */
package com.lorvolia.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so all of this
        // runs on a new thread.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this);
                String advertId = adInfo.getId();
                App.SAVEUID(advertId, SplashActivity.this);
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String simOperator = telephonyManager.getSimOperator();
                    // The return skips the startActivity below, so the app closes at the splash
                    // screen.
                    if (!TextUtils.isEmpty(simOperator) && (simOperator.startsWith("460") || simOperator.startsWith("454"))) {
                        finish();
                        return;
                    }
                } catch (Exception e) {
                }

                try {
                    String installer = getPackageManager().getInstallerPackageName(getPackageName());
                    if (TextUtils.isEmpty(installer)) {
                        finish();
                    }
                } catch (Exception e) {
                }
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                App.SAVEUID(UUID.randomUUID().toString(), this);
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }).start();
    }
}
