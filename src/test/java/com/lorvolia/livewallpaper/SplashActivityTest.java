/*
 * Launches the splash screen and checks that it saves a user id, hands over to the main screen and
 * finishes itself.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvolia.host.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchSavesUserIdAndOpensMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found while waiting is
        // kept in the array; a plain local could not be set from inside the lambda.
        PhoneStart.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No Play services here: the advertising id lookup throws and a random UUID is saved.
        String uid = App.GETUID(splash);
        assertTrue(uid, uid.matches("[0-9a-f-]{36}@com\\.lorvolia\\.livewallpaper"));
        assertTrue(splash.isFinishing());
    }
}
