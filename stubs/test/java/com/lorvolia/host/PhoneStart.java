// The start, not a test: starts the stub backend and the app from SplashActivity under
// Robolectric (the phone's stand-in), reports what the main screen shows and saves a screenshot.
// Run: mvn -B test -Dtest=PhoneStart [-Dinstaller=com.android.vending]
package com.lorvolia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvolia.livewallpaper.MainActivity;
import com.lorvolia.livewallpaper.R;
import com.lorvolia.livewallpaper.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    /** Runs the main looper until done says so or about 10 s pass. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend(0, StubBackend.DATA);
        RxHttp.setBaseUrl(backend.baseUrl());
        String installer = System.getProperty("installer", "");
        if (!installer.isEmpty()) {
            RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), installer);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("splash: saved uid " + com.lorvolia.livewallpaper.App.GETUID(splash)
                + ", finishing " + splash.isFinishing() + ", started " + (next[0] == null ? "nothing" : next[0].getComponent().getShortClassName()));
        if (next[0] == null) {
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView grid = main.findViewById(R.id.itemList);
        idleUntil(() -> main.isFinishing() || grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        idleUntil(() -> main.findViewById(R.id.btncallapp).getVisibility() == View.VISIBLE);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        StringBuilder report = new StringBuilder("main screen: tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            report.append(' ').append(tabs.getTabAt(i).getText());
        }
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        report.append(", fragment ").append(shown == null ? "none" : shown.getClass().getSimpleName())
                .append(", grid items ").append(grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount())
                .append(", call-app button ").append(main.findViewById(R.id.btncallapp).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                .append(", closed itself ").append(main.isFinishing());
        System.out.println(report);
        System.out.println("backend received: " + backend.received);
        save(main, "target/main-screen.png");
        backend.stop();
    }

    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
