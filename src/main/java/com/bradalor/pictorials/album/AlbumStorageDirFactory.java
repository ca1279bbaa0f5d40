/*
 * Abstract source of the directory where a named album lives.
 */
package com.bradalor.pictorials.album;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
