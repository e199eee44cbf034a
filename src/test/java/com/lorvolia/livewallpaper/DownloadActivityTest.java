/*
 * Drives DownloadActivity from the HD grid or from a hand-built intent, against the stub backend
 * or serve's local server, and checks the progress text, the saved file, the UCrop round trip, the
 * preview it starts and the error toasts. open waits until the screen either shows btnswn, when
 * the download is done, or finishes, when it failed; crop then taps btnswn and hands
 * UCropActivity's result back as the system would.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.text.format.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.yalantis.ucrop.*;
import java.io.*;
import java.nio.file.*;
import java.util.concurrent.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

public class DownloadActivityTest extends BackendTest {

    static DownloadActivity open(Intent intent) throws InterruptedException {
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        idle(() -> d.isFinishing() || d.findViewById(R.id.btnswn).isShown());
        return d;
    }

    static DownloadActivity open(String igUrl, long igSize, boolean needCrop) throws InterruptedException {
        // The item id names the file: id 7 is saved as LiveWallpaper/7.image in the app's Pictures
        // folder.
        return open(new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("needCrop", needCrop)
                .putExtra("datas", "{\"id\":7,\"igUrl\":\"" + igUrl + "\",\"igSize\":" + igSize + "}"));
    }

    static String progress(DownloadActivity d) {
        return ((ProgressBar) d.findViewById(R.id.progressBarH)).getProgress() + " " + ((TextView) d.findViewById(R.id.tvDownloadPercent)).getText();
    }

    /** Taps btnswn, feeds the crop screen's answer back, returns what is started then. */
    static Intent crop(DownloadActivity d) {
        d.findViewById(R.id.btnswn).performClick();
        IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        // Consumed so that the later getNextStartedActivity returns what the result starts, not
        // this crop request.
        shadowOf(d).getNextStartedActivity(); // the same intent
        // 69 is UCrop's request code.
        assertEquals(69, asked.requestCode);
        // Only create runs; the result code and intent it sets are then handed back to d.
        UCropActivity c = Robolectric.buildActivity(UCropActivity.class, asked.intent).create().get();
        shadowOf(d).receiveResult(asked.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Null when the result starts nothing, as in the video case.
        return shadowOf(d).getNextStartedActivity();
    }

    static String size(Intent preview) {
        Bitmap b = BitmapFactory.decodeFile(preview.getStringExtra("videoUri"));
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void tappedImageIsDownloadedCroppedToTheScreenAndPreviewed() throws Exception {
        RecyclerView grid = grid(0);
        idle(() -> count(grid) > 1);
        // The first row opens item 101, whose file matches image2.jpg.
        grid.getChildAt(0).performClick();
        DownloadActivity d = open(shadowOf((Activity) grid.getContext()).getNextStartedActivity());
        assertTrue(d.findViewById(R.id.downloadNativeAdLayout).isShown());
        assertEquals("100 2.89 kB/2.89 kB", progress(d));
        File image = new File(d.getExternalFilesDir("Pictures"), "LiveWallpaper/101.image");
        assertArrayEquals(media("image2.jpg"), Files.readAllBytes(image.toPath()));
        Intent preview = crop(d);
        assertEquals(GdxWallpaperPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(image.getPath() + ".crop", preview.getStringExtra("videoUri"));
        // The width of 360 stays and the height becomes 360 x 470 / 320 = 528.75, rounded to 529.
        assertEquals("360x529", size(preview)); // 360 x 640 cut in the middle to the 320 x 470 screen's shape
        assertTrue(d.isFinishing());
    }

    @Test
    public void withoutContentLengthIgSizeIsTheTotalAndBigCropsAreScaledDown() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        long n = jpeg.size();
        // Chunked, so there is no Content-Length and the igSize of n * 2 is taken as the total.
        DownloadActivity d = open(serve(jpeg.toByteArray(), 0, new CountDownLatch(0)), n * 2, true);
        // All n bytes arrived out of 2n, so the progress is 50.
        assertEquals("50 " + Formatter.formatFileSize(d, n) + "/" + Formatter.formatFileSize(d, n * 2), progress(d));
        // The 2000 x 2000 picture is cut to the 320:470 shape, then scaled to 1080 wide: 1080 x
        // 470 / 320 = 1586.25, giving 1586.
        assertEquals("1080x1586", size(crop(d)));
    }

    @Test
    public void noCropOpensTheDownloadAndFailuresToastAndClose() throws Exception {
        // Without a crop, the saved file itself goes to the next screen as videoUri.
        DownloadActivity d = open(backend.baseUrl() + "/media/image1.jpg", 0, false);
        d.findViewById(R.id.btnswn).performClick();
        assertEquals(new File(d.getExternalFilesDir("Pictures"), "LiveWallpaper/7.image").getPath(), shadowOf(d).getNextStartedActivity().getStringExtra("videoUri"));
        assertTrue(d.isFinishing());
        d = open(backend.baseUrl() + "/media/video.mp4", 0, true); // not a picture: nothing to crop
        assertNull(crop(d));
        // A failed crop toasts "Error !", while a failed download below toasts "Error".
        assertEquals("Error !", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        // not found, cut short (9000 bytes announced), unreachable
        for (String url : new String[]{backend.baseUrl() + "/media/none.jpg", serve(media("image2.jpg"), 9000, new CountDownLatch(0)), "http://127.0.0.1:1/x.jpg"}) {
            d = open(url, 0, true);
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isFinishing());
        }
    }
}
