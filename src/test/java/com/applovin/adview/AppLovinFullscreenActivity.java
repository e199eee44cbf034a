// Test stand-in named as AppLovin's ad screen.
package com.applovin.adview;

public class AppLovinFullscreenActivity extends android.app.Activity {
}
