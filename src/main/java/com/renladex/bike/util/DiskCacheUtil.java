package com.renladex.bike.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's files on disk, and their clearing.
 */
public class DiskCacheUtil {

    private static final String UPLOAD_IMAGE_DIR = "upload_image";
    private static final String WELCOME_ADS_DIR = "welcome_ads";
    private static final String BIKE_ICON_DIR = "bike_icon";

    /**
     * Where photos to upload are written (shared with the camera through the FileProvider).
     */
    public static File getUploadImage(Context context) {
        return dir(context, UPLOAD_IMAGE_DIR);
    }

    /**
     * Where the welcome ads' images are downloaded.
     */
    public static File getWelcomeAdsDir(Context context) {
        return dir(context, WELCOME_ADS_DIR);
    }

    /**
     * Where the bike marker icons are downloaded.
     */
    public static File getBikeIconDir(Context context) {
        return dir(context, BIKE_ICON_DIR);
    }

    private static File dir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes the app's cache folders (internal and external) and answers how many bytes that
     * freed.
     */
    public static long clearCache(Context context) {
        long freed = deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            freed += deleteContents(external);
        }
        return freed;
    }

    /**
     * Deletes everything inside the folder, keeping the folder, and answers the bytes freed.
     */
    public static long deleteContents(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                freed += deleteContents(file);
                file.delete();
            } else {
                long length = file.length();
                if (file.delete()) {
                    freed += length;
                }
            }
        }
        return freed;
    }
}
