/*
 * Resolves the app's image, cache and file directories on external storage. Each getter checks
 * that storage is mounted and throws a RuntimeException otherwise. It then builds the path from
 * the storage root and a directory name from Constants.file, and creates any missing folders with
 * mkdirs.
 */
package com.vellero.bb.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtil {
    private StorageUtil() {
    }

    /**
     * 是否可写
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; read-only mounts and removed media return false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回图片目录的File,外部存储不可写时抛出RuntimeException
     */
    public static File getImageDir() {
        if (!isExternalStorageWritable())
            throw new RuntimeException("外部存储不可写");
        File imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.file.DIR_IMAGE);
        if (!imageDir.exists()) {
            // mkdirs also creates the app's root folder when the image folder is the first one
            // requested.
            imageDir.mkdirs();
        }
        return imageDir;
    }

    /**
     * 返回缓存目录的File,外部存储不可写时抛出RuntimeException
     */
    public static File getCacheDir() {
        if (!isExternalStorageWritable())
            throw new RuntimeException("外部存储不可写");
        File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.file.DIR_CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 返回文件目录的File,外部存储不可写时抛出RuntimeException
     */
    public static File getFileDir() {
        if (!isExternalStorageWritable())
            throw new RuntimeException("外部存储不可写");
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.file.DIR_FILE);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }
}
