/*
 * Drives UploadService against a StubBackend. The intent carries a uid and the path of a picture
 * copied into the app cache; the test starts the service, then reads back the form the backend
 * received and the broadcast the app sent. A TestScheduler replaces the IO scheduler, so work the
 * service puts on Schedulers.io() waits until triggerActions. That lets the test check that the
 * service is still running mid-upload and that it stops itself afterwards. The finally block
 * resets the global RxHttp base URL and RxJava hook so later tests start clean.
 */
package com.lorvolia.livewallpaper.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvolia.host.PhoneStart;
import com.lorvolia.host.StubBackend;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    @Test
    public void uploadPostsUidAndFileThenBroadcastsSuccess() throws Exception {
        StubBackend backend = new StubBackend(0, StubBackend.DATA);
        RxHttp.setBaseUrl(backend.baseUrl());
        try {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.jpg");
            byte[] bytes = Files.readAllBytes(new File(backend.mediaDir, "image1.jpg").toPath());
            Files.write(picture.toPath(), bytes);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                    .putExtra("uid", "u1@pkg").putExtra("file", picture.getAbsolutePath());
            TestScheduler io = new TestScheduler();
            // The handler is installed before the service is built, so its Schedulers.io() calls
            // get this scheduler.
            RxJavaPlugins.setIoSchedulerHandler(s -> io);
            UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
            Thread.sleep(500);
            // Nothing on the test scheduler has run yet, so the service must not have called
            // stopSelf.
            assertFalse("stopped while uploading", shadowOf(service).isStoppedBySelf());
            // Releases the queued IO work, which lets the upload go ahead.
            io.triggerActions();
            PhoneStart.idleUntil(() -> shadowOf(service).isStoppedBySelf());
            assertTrue(shadowOf(service).isStoppedBySelf());
            // last gives the fields of the most recent form posted to /userUploadImage, and its
            // "file" entry is read as a path to the bytes received.
            Map<String, String> form = backend.last("/userUploadImage");
            assertEquals("u1@pkg", form.get("uid"));
            assertArrayEquals(bytes, Files.readAllBytes(new File(form.get("file")).toPath()));
            // The first broadcast the application sent must carry the success action.
            assertEquals("MEDIA_UPLOAD_SUCCESS",
                    shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        } finally {
            // The base URL and RxJava plugins are global, so they are reset here even when an
            // assert fails.
            backend.stop();
            RxHttp.setBaseUrl(null);
            RxJavaPlugins.reset();
        }
    }
}
