/*
 * Holds the wallpaper-binding permission name as a string constant.
 */
package com.bradalor.pictorials;

public final class Manifest {
    
    
    public static final class permission{
        
        public static final String BIND_WALLPAPER="android.permission.BIND_WALLPAPER";
    }
}
