/*
 * Places an album as a named subfolder of the shared Pictures directory on external storage. The
 * folder is only described by the File here, not created, so it may not exist yet.
 */
package com.bradalor.pictorials.album;

import android.os.Environment;

import java.io.File;

/**
 * The album folder under the public Pictures directory (Environment's public directories exist
 * from Android 2.2, Froyo).
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
