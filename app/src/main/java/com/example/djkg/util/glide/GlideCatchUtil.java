package com.example.djkg.util.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.example.djkg.application.CRMApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's disk cache (the folder GlideCatchConfig names, set by GlideCatchModule).
 */
public class GlideCatchUtil {
    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    private Context getContext() {
        return CRMApplication.Companion.getInstance();
    }

    /** The cache's size, e.g. "12.34MB". */
    public String getCacheSize() {
        File dir = new File(getContext().getCacheDir(), GlideCatchConfig.GLIDE_CARCH_DIR);
        return String.format(Locale.US, "%.2fMB", getFolderSize(dir) / 1024.0 / 1024.0);
    }

    private long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /** Clears the disk cache; Glide clears it only off the main thread, so from there a thread does it. */
    public boolean clearCacheDiskSelf() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(getContext()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(getContext()).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
