// Host step, not app code: on a phone facebook-core's init provider (merged into the manifest by
// the Android build) calls FacebookSdk.sdkInitialize before App.onCreate; Robolectric runs no such
// provider first, so this application takes that step and then is the app's own App.
package com.lorvolia.host;

import com.facebook.FacebookSdk;
import com.lorvolia.livewallpaper.App;

public class PhoneApp extends App {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
