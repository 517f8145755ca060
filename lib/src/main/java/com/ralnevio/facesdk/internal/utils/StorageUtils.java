/*
 * Reports free bytes on the file system containing a given path.
 */
package com.ralnevio.facesdk.internal.utils;

import android.os.StatFs;

/**
 * Free bytes of the file system holding a path.
 */
public final class StorageUtils {
    public long getFreeSpace(String path) {
        // A new StatFs is built on every call, so each result is a fresh reading.
        // getAvailableBytes counts only the space usable by non-root callers.
        return new StatFs(path).getAvailableBytes();
    }
}
