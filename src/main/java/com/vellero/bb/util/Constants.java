/*
 * Collects app-wide constants in nested classes: a developer-mode flag, the app name, storage
 * directory names, share platform ids, and a shared image loader with its display options. The
 * directory names are relative paths built from the app name, and StorageUtil resolves them under
 * the external storage root. The display options show one drawable while loading and another for
 * an empty URI or a failed load. They decode as RGB_565, stretch to the target size, round corners
 * with radius 5, and cache in memory but not on disc.
 */
package com.vellero.bb.util;

import android.graphics.Bitmap;

import com.vellero.bb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * 常量类
 */
public class Constants {
    private Constants() {
    }

    /**
     * 配置
     */
    public static class Config {
        /**
         * 开发者模式
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * 应用名称
     */
    public static final String APP_NAME = "b" + "b";

    /**
     * 文件目录常量
     */
    public static final class file {
        /**
         * 目录根
         */
        public static final String DIR_ROOT = Constants.APP_NAME;
        /**
         * 图片
         */
        public static final String DIR_IMAGE = Constants.APP_NAME + File.separator + "images";
        /**
         * 文件(非图片)
         */
        public static final String DIR_FILE = Constants.APP_NAME + File.separator + "file";
        /**
         * 缓存
         */

        public static final String DIR_CACHE = Constants.APP_NAME + File.separator + "cache";
    }

    /**
     * 分享平台常量
     */

    public static final class share {

        public static final class wx {
            public static final String WX_APP_ID = "YOUR_WX_APP_ID";
        }

        public static final class qq {
            /**
             * Read by QQShareUtil when it first creates its Tencent instance.
             */
            public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
        }
    }

    /**
     * ImageLoader的实例
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * ImageLoader的配置
     */
    public static DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_error)
            .showImageOnFail(R.drawable.ic_error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .displayer(new RoundedBitmapDisplayer(5))
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .build();
}
