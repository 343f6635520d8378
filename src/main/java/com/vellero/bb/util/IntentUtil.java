/*
 * Builds two media intents: one picks an image from the shared image collection, and one has a
 * camera app capture a photo into a given file.
 */
package com.vellero.bb.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用Intent工具类
 */
public class IntentUtil {
    private IntentUtil() {
    }

    /**
     * 从图库选择图片的Intent,结果的getData()是所选图片的Uri
     */
    public static Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 拍照的Intent,照片写入file
     */
    public static Intent getPhotographIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full-size image to this file instead of
        // returning a small thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
