/*
 * Reads a whole asset file through the application's asset manager and returns it as UTF-8 text,
 * wrapping any I/O failure in an unchecked exception.
 */
package com.vellero.bb.util;

import com.vellero.bb.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets工具类
 */
public class AssetsUtils {
    private AssetsUtils() {
    }

    /**
     * 读取assets中文件的全部文本(UTF-8),读取失败时抛出RuntimeException
     */
    public static String getString(String fileName) {
        try {
            InputStream is = App.getInstance().getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies 4096-byte chunks until read returns -1, so a file of any size is read
                // whole, and an empty file yields "".
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decoding happens only after all bytes are collected, so a multi-byte character
                // split across two chunks stays intact.
                return out.toString("UTF-8");
            } finally {
                // The finally block runs after the return value is built, and an IOException from
                // close is also wrapped by the catch below.
                is.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("读取assets文件失败: " + fileName, e);
        }
    }
}
