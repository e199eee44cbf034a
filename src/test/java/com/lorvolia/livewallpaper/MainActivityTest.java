/*
 * Starts the main screen against a StubBackend and checks what it builds from the answers: the HD
 * and LIVE tabs, the first image page, banner and interstitial ads, and the share and call-app
 * buttons. Each test points RxHttp at a fresh backend before it runs and resets it after. start
 * waits until either the screen closes itself or the grid and the call-app button are ready.
 * Screens not recorded as store installs, or running on some SIM operators, finish at once.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.tabs.TabLayout;
import com.lorvolia.host.PhoneStart;
import com.lorvolia.host.StubBackend;
import com.lorvolia.livewallpaper.fragment.HDFragment;
import com.lorvolia.livewallpaper.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend(0, StubBackend.DATA);
        // The app's RxHttp calls go to this backend until tearDown clears the base URL again.
        RxHttp.setBaseUrl(backend.baseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
        RxHttp.setBaseUrl(null);
    }

    public static void installFromStore() {
        Context app = RuntimeEnvironment.getApplication();
        // Records the store's package as installer; without it the main screen finishes itself, as
        // the last test shows.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    public static MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting only for the grid would wait in vain on screens that close at start, so
        // finishing also ends the wait.
        PhoneStart.idleUntil(() -> main.isFinishing() || backend(main));
        return main;
    }

    static boolean backend(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.itemList);
        // More than one item and a visible call-app button mean both the image page and the
        // showDialBtn answer have arrived.
        return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1
                && main.findViewById(R.id.btncallapp).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mainScreenShowsTabsHdGridBannerAndInterstitial() throws Exception {
        installFromStore();
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("HD", tabs.getTabAt(0).getText().toString());
        assertEquals("LIVE", tabs.getTabAt(1).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof HDFragment);
        // The first image request asks for offset 1, the first page.
        assertEquals("1", backend.last("/gallery/listImages").get("offset"));
        // Banner and interstitial both asked the backend which network to use.
        assertEquals("[Banner, Interstitial]", backend.received.stream().map(m -> m.get("adUnit"))
                .filter(u -> u != null).sorted().collect(java.util.stream.Collectors.toList()).toString());
        assertTrue(((RelativeLayout) main.findViewById(R.id.adLayout)).getChildCount() > 0);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // The loading dialog is still the latest one even after it has closed, so its message can
        // be checked.
        assertEquals("Loading Ads ... ", shadowOf(loading).getMessage().toString());
        assertFalse("no fill closes the loading dialog", loading.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabsSwapFragmentsAndShareAndCallAppOpenLinks() throws Exception {
        installFromStore();
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        PhoneStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof VideoFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof VideoFragment);
        tabs.getTabAt(0).select();
        // Unlike the switch to LIVE, no condition is awaited here; the HD fragment is checked
        // after idling.
        PhoneStart.idleUntil(() -> false);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof HDFragment);

        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the store link sits in the inner intent's
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvolia.livewallpaper",
                send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btncallapp).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.data.getString("showDialBtn"), view.getDataString());
    }

    @Test
    public void callAppButtonStaysHiddenForAnAnswerThatIsNotHttps() throws Exception {
        installFromStore();
        // An answer that is not https leaves the button gone even after both requests have been
        // received.
        backend.data.put("showDialBtn", "http://plain.example/app");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both requests directly, since start would never see the hidden button.
        PhoneStart.idleUntil(() -> backend.last("/app/showDialBtn") != null && backend.last("/gallery/listImages") != null);
        assertEquals(View.GONE, main.findViewById(R.id.btncallapp).getVisibility());
    }

    @Test
    public void unreachableBackendNeitherCrashesNorKeepsTheLoadingDialog() throws Exception {
        installFromStore();
        backend.stop();
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this list instead of the default handler, and
        // the list must stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        PhoneStart.idleUntil(() -> !loading.isShowing());
        RxJavaPlugins.reset();
        assertEquals("[]", crashes.toString());
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.btncallapp).getVisibility());
    }

    @Test
    public void outsideInstallOrChineseOperatorClosesTheScreen() throws Exception {
        // Before installFromStore no installer is recorded, so the screen closes.
        assertTrue("no installer recorded", start().isFinishing());
        installFromStore();
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The installer stays recorded for the rest of the test, so only the SIM operator changes
        // between starts: the first two codes close the screen and the last keeps it open.
        shadowOf(phone).setSimOperator("46001");
        assertTrue(start().isFinishing());
        shadowOf(phone).setSimOperator("45400");
        assertTrue(start().isFinishing());
        shadowOf(phone).setSimOperator("31026");
        assertFalse(start().isFinishing());
    }
}
