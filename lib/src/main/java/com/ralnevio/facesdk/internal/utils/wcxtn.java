package com.ralnevio.facesdk.internal.utils;

import android.os.StatFs;

/**
 * Free bytes of the file system holding a path.
 */
public final class wcxtn {
    public long m(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
