// Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
// signatures; android-all 15 (SDK 35) has no such class, so WallpaperManager cannot initialize under
// Robolectric without this empty placeholder. Nothing calls it.
package android.app.wallpaper

/**
 * Only the fully qualified name has to exist on the test classpath; the class declares no members.
 */
class WallpaperDescription
