/*
 * Lifecycle hooks an engine implements: pause, resume and visibility changes.
 */
package com.lorvolia.water;

public interface EngineInterface {

    void onPause();

    void onResume();

    void onVisibilityChanged(boolean visible, boolean renderingViewInitialized);
}
