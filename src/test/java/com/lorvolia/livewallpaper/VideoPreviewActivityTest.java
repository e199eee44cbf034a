/*
 * Runs the video preview screen on an item whose JSON is built by preview. The screen downloads
 * the video from a local server into Pictures/LiveWallpaper/201.mp4, where 201 is the item id. The
 * tests follow the download, the reuse of a file already on disk, a download with the backend
 * down, and the set button's round trip through the live wallpaper chooser to the engine that
 * BackendTest creates.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.bytedance.sdk.openadsdk.api.init.*;
import com.google.android.exoplayer2.*;
import java.io.*;
import java.nio.file.*;
import io.reactivex.plugins.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoPreviewActivityTest extends BackendTest {

    static File file() {
        // The name carries the item id used in preview, so this is the file the activity writes
        // and plays.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "LiveWallpaper/201.mp4");
        // mkdirs lets tests write a stale or full copy before the activity starts.
        f.getParentFile().mkdirs();
        return f;
    }

    String video() {
        return backend.baseUrl() + "/media/video.mp4";
    }

    ActivityController<VideoPreviewActivity> preview(String url, long fileSize) {
        return Robolectric.buildActivity(VideoPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class).putExtra("datas",
                "{\"id\":201,\"videoUrl\":\"" + url + "\",\"thumbUrl\":\"" + backend.baseUrl() + "/media/image1.jpg\",\"fileSize\":" + fileSize + "}")).setup();
    }

    @Test
    public void downloadShowsThumbAndPercentThenPlaysMutedLoopingZoomed() throws Exception {
        PAGSdk.setTestFill(true);
        PAGSdk.init(RuntimeEnvironment.getApplication(), null, new PAGSdk.PAGInitCallback() { // as MainActivity does
            public void success() {}
            public void fail(int c, String m) {}
        });
        Files.write(file().toPath(), new byte[100]); // left by a broken download
        byte[] mp4 = media("video.mp4");
        CountDownLatch gate = new CountDownLatch(1);
        // Until gate is opened the download stays part way, leaving the percent and thumbnail on
        // screen.
        ActivityController<VideoPreviewActivity> c = preview(serve(mp4, mp4.length, gate), mp4.length);
        VideoPreviewActivity a = c.get();
        TextView percent = a.findViewById(R.id.tvDownloadPercent);
        idle(() -> percent.getText().length() > 0 && a.thumbImage.getDrawable() != null);
        // 1.02 kB received of 8.25 kB is 12%.
        assertEquals("12%\n1.02 kB/8.25 kB", percent.getText().toString());
        assertTrue(a.thumbImage.isShown() && a.thumbImage.getDrawable() != null);
        gate.countDown();
        idle(() -> a.player.getCurrentMediaItem() != null);
        play(a.player);
        // Byte for byte the served video: the stale 100 bytes were replaced, not appended to.
        assertArrayEquals(mp4, Files.readAllBytes(file().toPath()));
        // Playback state 3 is Player.STATE_READY.
        assertEquals(file() + " true 0.0 2 3", state(a.player) + " " + a.player.getPlaybackState());
        assertEquals(4, a.playerView.getResizeMode()); // zoom
        assertFalse(a.thumbImage.isShown() || percent.isShown());
        // The view is reported for item 201.
        assertEquals("201", backend.last("/bbsapi.php?act=videoView").get("mediaId"));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.vpadlayout)).getChildCount());
        c.pause();
        assertFalse(a.player.getPlayWhenReady());
        c.resume();
        assertTrue(a.player.getPlayWhenReady());
        idle(() -> a.findViewById(R.id.btncallapp).isShown());
        a.findViewById(R.id.btncallapp).performClick();
        assertEquals(backend.data.getString("showDialBtn"), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btnShare).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.lorvolia.livewallpaper"));
        a.findViewById(R.id.btnBack).performClick();
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState()); // released
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFileOfTheItemsSizePlaysAtOnceAndOneOfTheServersSizeIsKept() throws Exception {
        // The same 8247 is passed as the item's fileSize next, so this zero-filled file counts as
        // complete.
        byte[] copy = new byte[8247];
        Files.write(file().toPath(), copy);
        VideoPreviewActivity a = preview(video(), 8247).get();
        // No request is made at all, and the file on disk is played as it is.
        assertFalse(a.videoCallRequest.isExecuted());
        assertEquals(file().getPath(), uri(a.player));
        // With a fileSize that does not match, the server is asked; its size matches the file, so
        // the file is kept and played.
        VideoPreviewActivity b = preview(video(), 1).get();
        idle(() -> b.player.getCurrentMediaItem() != null);
        assertTrue(b.videoCallRequest.isExecuted());
        assertEquals(file().getPath(), uri(b.player));
        assertArrayEquals(copy, Files.readAllBytes(file().toPath())); // not fetched again
    }

    @Test
    public void withoutBackendOrContentLengthTheVideoIsStillDownloadedAndPlayed() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        file().delete();
        byte[] mp4 = media("video.mp4");
        String url = serve(mp4, 0, new CountDownLatch(0)); // chunked: no content-length
        // Stopped after serve, so the video is still served while the backend's requests fail.
        backend.stop();
        VideoPreviewActivity a = preview(url, mp4.length).get();
        idle(() -> a.player.getCurrentMediaItem() != null);
        RxJavaPlugins.reset();
        // No RxJava error escaped from the failed backend calls.
        assertEquals("[]", crashes.toString());
        assertArrayEquals(mp4, Files.readAllBytes(file().toPath()));
    }

    @Test
    public void setAsksForTheLiveWallpaperAndItsResultOrBroadcastSwitchesTheEngine() throws Exception {
        VideoPreviewActivity a = preview(video(), 8247).get();
        idle(() -> a.player.getCurrentMediaItem() != null);
        String path = file().getPath();
        a.findViewById(R.id.btnSet).performClick();
        SharedPreferences prefs = a.getSharedPreferences("AAA", 0);
        // Clicking set saves only the preview key before asking for the chooser.
        assertEquals("{preview=" + path + "}", prefs.getAll().toString());
        IntentForResult set = shadowOf(a).getNextStartedActivityForResult();
        ComponentName live = new ComponentName(a, VideoLiveWallpaper.class);
        assertEquals(666, set.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.intent.getAction());
        assertEquals(live, set.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Created now, as the chooser would create it, the engine plays the preview path.
        VideoLiveWallpaper.VEngine e = engine(true); // the chooser's preview
        assertEquals(path, uri(e.player));
        // 0 is RESULT_CANCELED, and the preferences are left as they were.
        shadowOf(a).receiveResult(set.intent, 0, null); // still a static wallpaper
        assertEquals("{preview=" + path + "}", prefs.getAll().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // The live component is made current, which needs the permission granted above, before
        // RESULT_OK (-1) is delivered.
        WallpaperManager.getInstance(a).setWallpaperComponent(live);
        Player old = e.player;
        shadowOf(a).receiveResult(set.intent, -1, null);
        // liveOk takes the path and preview is left empty, and the running engine gets a new
        // player on the same file.
        assertEquals(path + " ", prefs.getString("liveOk", "") + " " + prefs.getString("preview", null));
        assertNotSame(old, e.player);
        assertEquals(path, uri(e.player));
        Player swapped = e.player;
        // The wallpaper-changed broadcast swaps the player once more and shows the success toast.
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(() -> e.player != swapped);
        assertEquals("Set Live Wallpaper  Success", ShadowToast.getTextOfLatestToast());
        play(e.player);
        assertEquals(path + " true 0.0 2 3", state(e.player) + " " + e.player.getPlaybackState());
    }
}
