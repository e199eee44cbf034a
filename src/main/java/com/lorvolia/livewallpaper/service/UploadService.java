package com.lorvolia.livewallpaper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.Semaphore;

import rxhttp.RxHttp;

/**
 * The upload runs in onStartCommand, not onHandleIntent, which logs and waits for an upload to end,
 * so the service is not stopped while one is running.
 */
public class UploadService extends IntentService {

    /**
     * One permit for each upload that has ended, whether it succeeded or failed.
     */
    private final Semaphore uploadsEnded = new Semaphore(0);

    public UploadService() {
        super("UploadService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("xxx", "onStartCommand");
        String uid = intent.getExtras().getString("uid");
        String file = intent.getExtras().getString("file");

        // Sends the "uid" and "file" extras as a form post. A success broadcasts
        // MEDIA_UPLOAD_SUCCESS on the main thread, and failures are only printed.
        RxHttp.postForm("https://api.backend.example/userUploadImage")
                .add("uid", uid)
                .add("file", new File(file))
                .asString()
                .doOnComplete(() -> {

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(uploadsEnded::release)
                .subscribe(s -> {
                    sendBroadcast(new Intent("MEDIA_UPLOAD_SUCCESS"));
                }, Throwable::printStackTrace);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("xxx", "onHandleIntent");
        uploadsEnded.acquireUninterruptibly();

    }
}
