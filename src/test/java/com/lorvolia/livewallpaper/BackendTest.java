/*
 * Base for the backend tests: up gives each test a new StubBackend with RxHttp pointed at it and
 * the app marked as installed from the store; down stops the backend, clears the base URL, turns
 * off AdMob and Pangle fill and stops the local server if serve started one. The static helpers
 * open MainActivity's grids and rows, wait on the main looper, drive ExoPlayer, read media files
 * and attach the wallpaper engine.
 */
package com.lorvolia.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.os.*;
import android.service.wallpaper.*;
import androidx.recyclerview.widget.*;
import com.bytedance.sdk.openadsdk.api.init.*;
import com.google.android.exoplayer2.*;
import com.google.android.gms.ads.*;
import com.google.android.material.tabs.*;
import com.lorvolia.host.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import rxhttp.*;

/** Shared: the stub backend, an install from the store, no ads unless a test asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BackendTest {
    StubBackend backend;
    HttpServer server;
    /**
     * The service that engine last built; static because engine is static.
     */
    static VideoLiveWallpaper wallpaper;

    @Before
    public void up() throws Exception {
        backend = new StubBackend(0, StubBackend.DATA);
        RxHttp.setBaseUrl(backend.baseUrl());
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.lorvolia.livewallpaper", "com.android.vending");
    }

    @After
    public void down() {
        backend.stop();
        RxHttp.setBaseUrl(null);
        MobileAds.setTestFill(false);
        PAGSdk.setTestFill(false);
        if (server != null) server.stop(0);
    }

    static void idle(BooleanSupplier done) throws InterruptedException {
        PhoneStart.idleUntil(done);
    }

    /** The grid of MainActivity's tab 0 (HD) or 1 (LIVE). */
    static RecyclerView grid(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Runs the tab's fragment transaction now, so itemList is in the view tree when it is
        // looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.findViewById(R.id.itemList);
    }

    static int count(RecyclerView grid) {
        // 0 until the adapter is set, so waits can poll before the list has loaded.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    static RecyclerView.ViewHolder row(RecyclerView grid, int p) throws InterruptedException {
        grid.scrollToPosition(p);
        idle(() -> grid.findViewHolderForAdapterPosition(p) != null);
        return grid.findViewHolderForAdapterPosition(p);
    }

    /** Runs the fake clock, which ExoPlayer's thread goes by, until the player is ready. */
    static void play(Player p) throws InterruptedException {
        // At most 100 rounds of 50 ms looper time and a 20 ms real sleep, about 5 s and 2 s; it
        // returns quietly if the player never gets ready, so callers check the state themselves.
        for (int i = 0; i < 100 && p.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static String uri(Player p) {
        return p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Media item, playing, volume and repeat mode (2: all). */
    static String state(Player p) {
        return uri(p) + " " + p.getPlayWhenReady() + " " + p.getVolume() + " " + p.getRepeatMode();
    }

    static byte[] media(String name) throws Exception {
        // Media files sit in a media folder beside the DATA file.
        return Files.readAllBytes(new File(StubBackend.DATA.getParentFile(), "media/" + name).toPath());
    }

    /** Serves body, chunked when length is 0, waiting for gate after the first 1 KB. */
    String serve(byte[] body, long length, CountDownLatch gate) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // HttpServer sends a chunked body when length is 0; a length larger than the body
            // announces more than is sent, so the client sees the body cut short.
            x.sendResponseHeaders(200, length);
            try (OutputStream o = x.getResponseBody()) {
                // The body must be at least 1 KB; the rest waits until gate is counted down, so a
                // test can look at a download midway.
                o.write(body, 0, 1024);
                o.flush();
                // An interrupt here skips the rest of the body, and the stream is still closed.
                gate.await();
                o.write(body, 1024, body.length - 1024);
            } catch (InterruptedException e) {
            }
        });
        server.start();
        // Any path is answered, since the context is "/".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
    }

    /** Binds VideoLiveWallpaper as the system does and returns the engine it attached. */
    static VideoLiveWallpaper.VEngine engine(boolean preview) throws Exception {
        // Cleared first, so the wait below sees this service's engine and not one left from
        // before.
        VideoLiveWallpaper.engineWeakReference = null;
        wallpaper = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
        // Attaches with a connection proxy that returns null for every call, window type 2013, the
        // preview flag and a 320 x 470 size.
        IWallpaperService.Stub.asInterface(wallpaper.onBind(new Intent())).attach((IWallpaperConnection) Proxy.newProxyInstance(
                BackendTest.class.getClassLoader(), new Class[]{IWallpaperConnection.class}, (p, m, a) -> null),
                new Binder(), 2013 /* TYPE_WALLPAPER */, preview, 320, 470, new Rect(), 0, 1, null);
        idle(() -> VideoLiveWallpaper.engineWeakReference != null);
        return VideoLiveWallpaper.engineWeakReference.get();
    }
}
