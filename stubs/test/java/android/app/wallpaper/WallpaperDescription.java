// Host stand-in, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
// class in its methods, and the SDK 35 android-all jar lacks it, so WallpaperManager could not load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
