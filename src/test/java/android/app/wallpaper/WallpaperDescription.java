// Test-scope placeholder for an Android 16 (API 36) class. Robolectric 4.18.1's ShadowWallpaperManager
// names it in its method signatures, but the SDK 35 android-all the tests run on does not have it, so
// without this class any use of WallpaperManager under the tests fails with NoClassDefFoundError. The
// app never uses it; it only has to be found.
package android.app.wallpaper;

/**
 * Left empty: only the name has to resolve, and no member is used.
 */
public final class WallpaperDescription {
}
