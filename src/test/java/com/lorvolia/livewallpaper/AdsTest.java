/*
 * Checks the app's ad flow against a StubBackend, with AdMob and Pangle filling only on request:
 * MainActivity's loading dialog, banner and app-open ad, the interstitial's fallback from AdMob to
 * Pangle, the download screen's ad slot, click reports, the close-on-resume flag and the grid's
 * native ad rows. setUp points RxHttp at a new backend, marks the app as installed from the store
 * and saves the uid u1; tearDown undoes this and turns fill off, so each test has no ads unless it
 * calls setTestFill.
 */
package com.lorvolia.livewallpaper;

import static com.lorvolia.host.PhoneStart.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.*;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.lorvolia.host.StubBackend;
import com.lorvolia.livewallpaper.fragment.*;
import com.lorvolia.utils.*;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application Robolectric built, used to read and set canClose and the resume-close flag.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend(0, StubBackend.DATA);
        RxHttp.setBaseUrl(backend.baseUrl());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The saved uid comes back in click reports as "u1@" plus the package name.
        App.SAVEUID("u1", Robolectric.buildActivity(SplashActivity.class).get());
    }

    @After
    public void tearDown() {
        backend.stop();
        RxHttp.setBaseUrl(null);
        MobileAds.setTestFill(false);
        PAGSdk.setTestFill(false);
    }

    /** Job: MainActivity shows AdMob's interstitial, banner and the app-open ad; clicks on them. */
    @Test
    public void mainActivityShowsAdsAndHandlesClicks() throws Exception {
        MobileAds.setTestFill(true);
        PAGSdk.setTestFill(true);
        // Both SDKs fill, so all three ads can load; setup runs create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Loading Ads ... ", shadowOf(dialog).getMessage().toString());
        RelativeLayout layout = main.findViewById(R.id.adLayout);
        // Waits for adLayout's second child (the banner), the dialog's dismissal and the app-open
        // ad shown over main, in whatever order they come.
        idleUntil(() -> layout.getChildCount() == 2 && !dialog.isShowing() && TTAppOpenAd.getShownActivity() == main);
        assertTrue(!dialog.isShowing() && TTAppOpenAd.getShownActivity() == main);
        AdView banner = (AdView) layout.getChildAt(1);
        assertEquals(asList("ca-app-pub-0000000000000000/0000000000", AdSize.BANNER), asList(banner.getAdUnitId(), banner.getAdSize()));
        banner.performClick();
        // A click removes both of adLayout's children, not only the banner.
        assertEquals(0, layout.getChildCount());
        idleUntil(() -> backend.last("/backend/appAdClick") != null);
        Map<String, String> click = backend.last("/backend/appAdClick");
        assertEquals(asList("u1@" + app.getPackageName(), app.getPackageName()), asList(click.get("uid"), click.get("pkg")));
        // The interstitial started an AdActivity; building it from that intent lets the test click
        // the ad's content.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // A click only raises canClose; the screen closes on the next resume, which pause then
        // resume brings.
        assertTrue(app.canClose && !ad.get().isFinishing());
        ad.pause().resume();
        assertTrue(ad.get().isFinishing());
    }

    /** The interstitial's listener hears both failures, or Pangle's load, click, dismissal. */
    @Test
    public void interstitialFallbackReportsToSameListener() throws Exception {
        // The proxy adds the name of each listener method called, so events keeps the calls in
        // order.
        List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Round one: AdMob and Pangle both fail, two failures. Round two: AdMob fails again and
        // Pangle loads, which gives the three failures and one load that the expected list starts
        // with.
        for (boolean fill : new boolean[]{false, true}) {
            PAGSdk.setTestFill(fill);
            AdUtils.showChayeAd(activity, (AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{AdListener.class}, (proxy, method, args) -> events.add(method.getName())));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The loading dialog closes however the load ends.
            idleUntil(() -> !dialog.isShowing());
            assertFalse(dialog.isShowing());
        }
        // Pangle's click and dismissal reach the same listener as onAdClicked and
        // onAdDismissedFullScreenContent.
        PAGInterstitialAd.getShownListener().onAdClicked();
        PAGInterstitialAd.getShownListener().onAdDismissed();
        assertEquals(asList("onAdFailedToLoad", "onAdFailedToLoad", "onAdFailedToLoad", "onAdLoaded",
                "onAdClicked", "onAdDismissedFullScreenContent"), events);
    }

    /** Download starts on AdMob's 300x250, on Pangle's after AdMob fails (same listener) or at once
     *  (status not 200, empty body), or on no fill. */
    @Test
    public void downloadStartsAfterBannerAnswer() throws Exception {
        PAGSdk.init(app, new PAGConfig.Builder().build(), new PAGSdk.PAGInitCallback() {
            public void success() {}
            public void fail(int code, String message) {}
        });
        // Each row gives the backend status, the body, AdMob fill, Pangle fill, then the class of
        // the slot's last child and the slot's child count. AdMob with fill shows its AdView;
        // AdMob without fill falls back to Pangle's view, with one more child; status 500 goes
        // straight to Pangle; an empty body with no Pangle fill leaves only the ProgressBar.
        for (Object[] a : new Object[][]{{200, "id", true, true, AdView.class, 2}, {200, "id", false, true, View.class, 3},
                {500, "id", true, true, View.class, 2}, {200, "", true, false, ProgressBar.class, 1}}) {
            // Rewrites the backend's showAdmobAd answer for this row before the screen asks for
            // it.
            backend.data.getJSONObject("showAdmobAd").fluentPut("status", a[0]).put("body", a[1]);
            MobileAds.setTestFill((Boolean) a[2]);
            PAGSdk.setTestFill((Boolean) a[3]);
            Intent intent = new Intent(app, DownloadActivity.class)
                    .putExtra("datas", "{\"id\":1,\"igUrl\":\"" + backend.baseUrl() + "/media/image1.jpg\"}");
            DownloadActivity dl = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            // btnswn turns visible when the download ends, which follows the ad answer.
            idleUntil(() -> dl.findViewById(R.id.btnswn).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, dl.findViewById(R.id.btnswn).getVisibility());
            RelativeLayout layout = dl.findViewById(R.id.downloadNativeAdLayout);
            View last = layout.getChildAt(layout.getChildCount() - 1);
            assertEquals(asList(a[4], a[5]), asList(last.getClass(), layout.getChildCount()));
            // An AdView must be MEDIUM_RECTANGLE; any other view but the ProgressBar must be laid
            // out at 300 x 250.
            assertTrue(last instanceof AdView ? ((AdView) last).getAdSize() == AdSize.MEDIUM_RECTANGLE
                    : last instanceof ProgressBar || last.getLayoutParams().width == 300 && last.getLayoutParams().height == 250);
        }
        // Only the last request is checked: it asked for the "Banner" unit.
        assertEquals("Banner", backend.last("/backend/showAdmobAd").get("adUnit"));
    }

    /** A click whose report cannot reach the backend still clears the banner; nothing crashes. */
    @Test
    public void clickReportThatFailsIsDropped() throws Exception {
        MobileAds.setTestFill(true);
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver go into crashes instead of the thread, so a lost click
        // report would show up here.
        RxJavaPlugins.setErrorHandler(crashes::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        AdUtils.showBanner(layout, 2, activity, null);
        idleUntil(() -> layout.getChildCount() == 2);
        // With the backend stopped, the click report cannot connect.
        backend.stop();
        layout.getChildAt(1).performClick();
        // Gives the request's thread time to fail; the idle call then runs what it posted to the
        // main looper.
        Thread.sleep(500);
        idleUntil(() -> true);
        // Reset before asserting, so a failed assertion does not leave the handler set for later
        // tests.
        RxJavaPlugins.reset();
        // One string shows both the errors and the child count if it fails.
        assertEquals("[] 0", crashes + " " + layout.getChildCount());
    }

    /** A new ad screen clears the close flag; AppLovin's and Audience Network's match by name. */
    @Test
    public void newAdScreenClearsFlagAndOthersCloseByName() {
        app.setResumeClose(true);
        // Creating an AdActivity clears the flag set just before it, so this screen stays open.
        AdActivity gms = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertFalse(gms.isFinishing());
        for (Class<? extends Activity> type : asList(com.applovin.adview.AppLovinFullscreenActivity.class,
                com.facebook.ads.AudienceNetworkActivity.class)) {
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type).setup();
            // Set again after setup, because the new ad screen has just cleared it.
            app.setResumeClose(true);
            // Resuming with the flag set finishes this screen and the AdMob one, and clears
            // canClose.
            other.pause().resume();
            assertTrue(other.get().isFinishing() && gms.isFinishing() && !app.canClose);
        }
    }

    /** HD rows 9 and 19 and LIVE row 9 get their own queued ad; a click hides the shown ones. */
    @Test
    public void gridAdRowsTakeQueuedAdsOnce() throws Exception {
        MobileAds.setTestFill(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] ads = new View[3];
        // Array entries carry the found views out of the lambdas, which can only read effectively
        // final locals.
        idleUntil(() -> (ads[0] = ad(9)) != null);
        idleUntil(() -> (ads[1] = ad(19)) != null);
        assertTrue(ads[0] instanceof NativeAdView && ads[1] instanceof NativeAdView && ads[0] != ads[1]);
        // currentNativeAd holds the last ad shown, which is row 19's.
        assertSame(ads[1], HDFragment.currentNativeAd);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The LIVE grid uses position 9 too, so the wait also needs a view other than HD's ad.
        idleUntil(() -> (ads[2] = ad(9)) != null && ads[2] != ads[0]);
        assertSame(ads[2], VideoFragment.currentNativeAd);
        ads[2].performClick();
        // One click hides the LIVE ad and the HD fragment's current one.
        assertEquals(asList(View.GONE, View.GONE), asList(ads[2].getVisibility(), ads[1].getVisibility()));
    }

    /** No fill: no ad screen, no native ad; HD's ad row stays hidden, LIVE's shows empty. The
     *  pages send App.getVersionCode, as getVersion gives it. */
    @Test
    public void gridAdRowsWithoutFill() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup[] hd = new ViewGroup[1];
        idleUntil(() -> (hd[0] = slot(9)) != null);
        assertEquals(View.GONE, ((View) hd[0].getParent()).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The version sent with listImages must equal what App.getVersion gives.
        assertEquals(asList("689", "689"), asList(backend.last("/gallery/listImages").get("version"), App.getVersion(main)));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idleUntil(() -> slot(9) != null && slot(9) != hd[0]);
        assertEquals(asList(View.VISIBLE, 0), asList(((View) slot(9).getParent()).getVisibility(), slot(9).getChildCount()));
        assertNull(VideoFragment.currentNativeAd);
    }

    private View ad(int position) {
        ViewGroup slot = slot(position);
        return slot == null ? null : slot.getChildAt(0);
    }

    /** Lays the grid out at position; that row's ad slot (nativeAdLayoutsub0), or null. */
    private ViewGroup slot(int position) {
        RecyclerView grid = main.findViewById(R.id.itemList);
        // Null while the grid, its adapter or the row is not there yet, so idleUntil keeps
        // polling.
        if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() <= position) {
            return null;
        }
        grid.scrollToPosition(position);
        View root = main.getWindow().getDecorView();
        int exactly = View.MeasureSpec.EXACTLY;
        // scrollToPosition only acts at the next layout; measuring and laying out the window's
        // root at 1080 x 1920 runs that layout now, so the row's holder exists.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        root.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.nativeAdLayoutsub0);
    }
}
