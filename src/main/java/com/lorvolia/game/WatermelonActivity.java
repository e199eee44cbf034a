/*
 * Starts the Watermelon game on an Android screen: onCreate runs the platform setup first, then
 * gives libGDX's initialize a new Watermelon built with the Application.
 */
package com.lorvolia.game;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Hosts the libGDX Watermelon game full screen.
 */
public class WatermelonActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new Watermelon(getApplication()));
    }
}
