package android.app.wallpaper;

/**
 * Lets Robolectric 4.18.1 load its wallpaper shadow on SDK 35: the shadow names this class, which
 * Android adds only in SDK 36. The app never uses it.
 */
public final class WallpaperDescription {
}
