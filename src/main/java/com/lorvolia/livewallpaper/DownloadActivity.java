/*
 * Downloads one wallpaper image, described by JSON in the "datas" extra, into the app's own
 * pictures directory under LiveWallpaper/<id>.image. A 300x250 banner is requested first, and the
 * download starts only from its loaded or failed callback. The body is streamed on an OkHttp
 * thread while the progress bar and size text update on the UI thread. When the download finishes,
 * a button appears. Depending on the "needCrop" extra, it either crops the image to the screen's
 * aspect ratio with UCrop, whose result comes back in onActivityResult, or opens
 * GdxWallpaperPreview with the file path.
 */
package com.lorvolia.livewallpaper;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorvolia.livewallpaper.black.entities.HDItem;
import com.lorvolia.utils.AdListener;
import com.lorvolia.utils.AdUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadActivity extends BaseActivity {
    ProgressBar progressBarH;
    TextView tvDownloadPercent;
    RelativeLayout downloadNativeAdLayout;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.download_dialog);
        prepareDownload();
    }

    private void prepareDownload() {
        // The file name comes from the item id, so downloading the same item again overwrites the
        // earlier file.
        final HDItem hdItem = JSON.parseObject(getIntent().getStringExtra("datas"), HDItem.class);
        final File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final File dir = new File(picturesDir.getAbsolutePath() + "/LiveWallpaper");
        dir.mkdirs();
        final File imageFile = new File(dir.getAbsolutePath() + "/" + hdItem.getId() + ".image");
        logEvent("下载图片");

        tvDownloadPercent = findViewById(R.id.tvDownloadPercent);
        progressBarH = findViewById(R.id.progressBarH);
        downloadNativeAdLayout = findViewById(R.id.downloadNativeAdLayout);

        // The download is not started here. loadBanner starts it from the ad callbacks.
        loadBanner(hdItem, imageFile);
    }

    private void download(HDItem hdItem, File imageFile) {
        // OkHttp calls back on a worker thread, so every view update below goes through
        // runOnUiThread.
        Call call = httpClient.newCall(new Request.Builder().get().url(hdItem.getIgUrl()).build());
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // An error status such as 404 is a failed download: its body is not a picture.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                // The item's stored size is the fallback total. If the content-length header is
                // missing, parseLong(null) throws, the exception is caught, and this value stays.
                long contentLength = hdItem.getIgSize();
                try {
                    contentLength = Long.parseLong(response.header("content-length"));
                } catch (Exception e) {
                }
                long writeLen = 0;
                byte[] buffer = new byte[1024];
                int len;
                // Opening the stream truncates any earlier file with the same name.
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                        writeLen += len;
                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                        String downloadPercent = Formatter.formatFileSize(DownloadActivity.this, writeLen) + "/" + Formatter.formatFileSize(DownloadActivity.this, contentLength);
                        // Percent is the written bytes over the total. For example, 524288 of
                        // 2097152 bytes gives 0.25 × 100 = 25.
                        int percent = (int) (writeLen * 1.0f / contentLength * 1.0f * 100);
                        // percent and downloadPercent are new locals on each pass, so each posted
                        // update shows the values of its own chunk.
                        runOnUiThread(() -> {
                            progressBarH.setProgress(percent);
                            tvDownloadPercent.setText(downloadPercent);
                        });
                    }
                } catch (IOException e) {
                    // A read or write that breaks off closes the file and the response and fails
                    // like a lost connection.
                    fileOutputStream.close();
                    response.close();
                    onFailure(call, e);
                    return;
                }

                // The UI switches to the finished state only after the whole body has been written
                // and the streams closed.
                fileOutputStream.flush();
                fileOutputStream.close();
                response.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logEvent("下载图片成功");
                        setImage(imageFile, true);
                    }
                });
            }
        });
    }


    /**
     * Both the loaded and the failed callback start the download, so an ad failure does not block
     * it. Clicks and dismissal are ignored.
     */
    public void loadBanner(HDItem hdItem, File imageFile) {
        downloadNativeAdLayout.setVisibility(View.VISIBLE);
        AdUtils.showBanner(downloadNativeAdLayout, AdUtils.BANNER_SIZE_300250, this, new AdListener() {
            @Override
            public void onAdLoaded() {
                download(hdItem, imageFile);
            }

            @Override
            public void onAdFailedToLoad() {
                download(hdItem, imageFile);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop passes the path of the cropped ".crop" file, not the original, to the
        // preview.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);

                Intent it = new Intent(DownloadActivity.this, GdxWallpaperPreview.class);
                it.putExtra("videoUri", resultUri.getPath());
                startActivity(it);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error is read but not shown. Only a generic toast appears.
            UCrop.getError(data);
            Toast.makeText(this, "Error !", Toast.LENGTH_SHORT).show();
        }
        // Finishes in every case, including when the crop was cancelled.
        finish();
    }

    private void setImage(File imageFile, boolean immediately) {
        findViewById(R.id.btnswn).setVisibility(View.VISIBLE);
        findViewById(R.id.btnswn).setOnClickListener(v -> {
            Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(realSize);
            // The ratio is height over width. A 1080x2400 display gives about 2.22, so the crop is
            // 1:2.22 and at most 1080 by about 2400 pixels.
            final float ratio = (realSize.y * 1.0f / realSize.x * 1.0f);
            // Crops unless the caller passed needCrop=false.
            if (getIntent().getBooleanExtra("needCrop", true)) {
                if (immediately) {
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(true);
                    // The crop is written next to the download as "<id>.image.crop". Bottom
                    // controls are hidden only on this immediate path.
                    UCrop.of(Uri.fromFile(imageFile), Uri.fromFile(new File(imageFile.getAbsolutePath() + ".crop")))
                            .withAspectRatio(1, ratio)
                            .withOptions(options)
                            .withMaxResultSize(1080, (int) (1080 * ratio)).start(DownloadActivity.this);
                } else {
                    // The delayed path waits 1000 ms on the decor view before starting the same
                    // crop.
                    getWindow().getDecorView().postDelayed(() -> {
                        UCrop.of(Uri.fromFile(imageFile), Uri.fromFile(new File(imageFile.getAbsolutePath() + ".crop")))
                                .withAspectRatio(1, ratio)
                                .withMaxResultSize(1080, (int) (1080 * ratio)).start(DownloadActivity.this);
                    }, 1000);
                }
            } else {
                if (immediately) {
                    Intent it = new Intent(DownloadActivity.this, GdxWallpaperPreview.class);
                    it.putExtra("videoUri", imageFile.getAbsolutePath());
                    startActivity(it);
                    finish();
                } else {
                    getWindow().getDecorView().postDelayed(() -> {
                        Intent it = new Intent(DownloadActivity.this, GdxWallpaperPreview.class);
                        it.putExtra("videoUri", imageFile.getAbsolutePath());
                        startActivity(it);
                        finish();
                    }, 1000);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            downloadNativeAdLayout.getChildCount();
        } catch (Exception e) {
        }
    }
}
