// Test stand-in named as Audience Network's ad screen.
package com.facebook.ads;

public class AudienceNetworkActivity extends android.app.Activity {
}
