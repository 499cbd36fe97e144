package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
 * its methods, and SDK 35 lacks it, so WallpaperManager can't load under Robolectric without it.
 */
public final class WallpaperDescription {
}
