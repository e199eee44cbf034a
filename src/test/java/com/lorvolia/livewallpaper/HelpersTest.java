package com.lorvolia.livewallpaper;

import static android.net.ConnectivityManager.TYPE_VPN;
import static com.lorvolia.host.PhoneStart.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.view.*;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lorvolia.host.StubBackend;
import com.lorvolia.livewallpaper.black.utils.*;
import com.lorvolia.livewallpaper.black.views.*;

import java.security.MessageDigest;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Job: ImageUtils adds width and height to a backend picture's URL; Glide loads it. */
    @Test
    public void loadImageFetchesSizedPictureThroughGlide() throws Exception {
        StubBackend backend = new StubBackend(0, StubBackend.DATA);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView view = new ImageView(activity);
            activity.setContentView(view, new ViewGroup.LayoutParams(80, 60));
            String url = backend.baseUrl() + "/media/image1.jpg";
            ImageUtils.loadImage(activity, url, view, 40, 30);
            idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            String request = String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
            assertTrue(request, request.contains("[model=" + url + "?width=40&height=30,"));
        } finally {
            backend.stop();
        }
    }

    /** "" for empty or non-http URLs, "&" after a query, else "?"; one argument: as is. */
    @Test
    public void imageUrlSizing() {
        assertEquals(asList("", "", "http://h/a?width=9&height=9", "https://h/a?v=2&width=9&height=9", "a"),
                asList(ImageUtils.getImageUrl(null, 9), ImageUtils.getImageUrl("ftp://h/a", 9),
                        ImageUtils.getImageUrl("http://h/a", 9), ImageUtils.getImageUrl("https://h/a?v=2", 9), ImageUtils.getImageUrl("a")));
    }

    /** The first call records the first open and says no; then yes until setReviewsShowed. */
    @Test
    public void reviewDialogAfterFirstOpenUntilShown() {
        assertFalse(SpUtils.showReviewDialog(app));
        assertTrue(SpUtils.showReviewDialog(app));
        SpUtils.setReviewsShowed(app);
        assertFalse(SpUtils.showReviewDialog(app));
    }

    /** Center-crops (the blue bands go), halves 401x300 to 200x150. ScriptIntrinsicBlur is a no-op
     *  under Robolectric (its output is the unblurred copy), so the blur is not checked. */
    @Test
    public void blurCropsThenHalvesTheTargetSize() {
        Bitmap src = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(src);
        canvas.clipRect(150, 0, 650, 300);
        canvas.drawColor(Color.RED);
        Bitmap out = new GlideBlurTransformation(app).transform(app, BitmapResource.obtain(src, Glide.get(app).getBitmapPool()), 401, 300).get();
        assertEquals(asList(200, 150, Color.RED, Color.RED), asList(out.getWidth(), out.getHeight(), out.getPixel(0, 75), out.getPixel(199, 75)));
    }

    /** Its cache keys are not a plain center crop's, so the cache keeps the two apart. */
    @Test
    public void blurCachesApartFromCenterCrop() throws Exception {
        MessageDigest plain = MessageDigest.getInstance("SHA-256"), blur = MessageDigest.getInstance("SHA-256");
        new CenterCrop().updateDiskCacheKey(plain);
        new GlideBlurTransformation(app).updateDiskCacheKey(blur);
        assertFalse(Arrays.equals(plain.digest(), blur.digest()));
        assertNotEquals(new GlideBlurTransformation(app), new CenterCrop());
    }

    /** MyIv paints a white disc of half its width; MyIvRect washes its area with 0xAAFFFFFF. */
    @Test
    public void myIvDrawsDiscAndMyIvRectWashes() {
        Bitmap disc = draw(new MyIv(app), 101);
        assertEquals(asList(Color.WHITE, Color.WHITE, 0), asList(disc.getPixel(50, 50), disc.getPixel(50, 1), disc.getPixel(2, 2)));
        assertEquals(0xAAFFFFFF, draw(new MyIvRect(app), 10).getPixel(0, 0));
    }

    /** Without btnReport nothing is set; with it the chosen R.array.reportArray string is passed on. */
    @Test
    public void reportDialogPassesChosenReason() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        activity.initReportButton(chosen::add);
        View button = new View(activity);
        button.setId(R.id.btnReport);
        activity.setContentView(button);
        assertFalse(button.hasOnClickListeners());
        activity.initReportButton(chosen::add);
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(asList("Violent content"), chosen);
    }

    /** useVPN is true only for a connected VPN network. */
    @Test
    public void vpnOnlyWhenVpnNetworkConnected() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        assertFalse(activity.useVPN());
        cm.setNetworkInfo(TYPE_VPN, ShadowNetworkInfo.newInstance(null, TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.useVPN());
        cm.setNetworkInfo(TYPE_VPN, ShadowNetworkInfo.newInstance(null, TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.useVPN());
    }

    private static Bitmap draw(View view, int size) {
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
