package com.lorvolia.water;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Hosts the libGDX LibGdxAppPreviewTest scene full screen, with the picture path from the
 * "videoUri" extra.
 */
public class LibGdxAppPreviewTestActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new LibGdxAppPreviewTest(getApplicationContext(), getIntent().getStringExtra("videoUri")));
    }
}
