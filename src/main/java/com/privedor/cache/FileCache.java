/*
 * Picks a folder under base, or base itself when name is null or empty. It creates that folder
 * with any missing parents on construction, and getMCacheDir returns it.
 */
package com.privedor.cache;

import android.content.Context;

import java.io.File;

/**
 * A cache folder: name under base, created when missing.
 */
public class FileCache {

    private final File mCacheDir;

    public FileCache(Context context, File base, String name) {
        mCacheDir = name == null || name.length() == 0 ? base : new File(base, name);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public File getMCacheDir() {
        return mCacheDir;
    }
}
