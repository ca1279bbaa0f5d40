/*
 * Stand-in for an SDK 36 class, only so that the JVM can list the methods of Robolectric 4.18.1's
 * ShadowWallpaperManager (some take it as a parameter) when WallpaperManager loads on SDK 35: with
 * an android.jar of SDK 36 on the class path it would come from there; here the API 16 one is.
 */
package android.app.wallpaper;

/**
 * Needs no members: only the class name has to resolve when the JVM reads the shadow's method
 * signatures.
 */
public final class WallpaperDescription {
}
