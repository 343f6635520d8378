/*
 * Shares a link with a QQ friend through the Tencent SDK. shareQqhy makes sure a launcher-icon PNG
 * exists in the image directory. It packs the title, link, summary, app name and that image path
 * into a Bundle and hands it to doShareToQQ, which posts the share call to the SDK's main handler.
 * One static listener turns the cancel, complete and error callbacks into toasts, and it only
 * hears the result when the calling Activity forwards onActivityResult here.
 */
package com.vellero.bb.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享链接到QQ好友
 */
public class QQShareUtil {
    /**
     * Created on the first share with that call's Activity and reused for every later share.
     */
    private static Tencent mTencent;
    private static final IUiListener mQQShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.show(R.string.cancel_qq_tip);

        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.show(R.string.qq_success_tip);
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.show(R.string.qq_failure_tip);
        }
    };

    /**
     * 分享链接给QQ好友
     */
    public static void shareQqhy(Activity activity, String title, String desc, String url) {
        // getImageDir throws a RuntimeException when external storage is not writable, and that
        // exception propagates out of this method.
        File shareLogoFile = new File(StorageUtil.getImageDir(), "share_logo.png");
        // The icon is written again only when the file is missing or empty, so later shares reuse
        // it.
        if (!shareLogoFile.exists() || shareLogoFile.length() <= 0) {
            FileOutputStream shareLogoFos = null;
            // 写入分享用的Logo
            try {
                shareLogoFos = new FileOutputStream(shareLogoFile);
                BitmapFactory.decodeResource(App.getInstance().getResources(),
                        R.mipmap.ic_launcher).compress(Bitmap.CompressFormat.PNG, 100, shareLogoFos);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the error is logged and the share still proceeds
                // with the same path.
                e.printStackTrace();
            } finally {
                if (null != shareLogoFos) {
                    try {
                        shareLogoFos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 分享参数
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", desc);
        params.putString("appName", App.getInstance().getString(R.string.app_name));
        params.putString("imageLocalUrl", shareLogoFile.getAbsolutePath());
        doShareToQQ(activity, params);
    }

    private static void doShareToQQ(final Activity activity, final Bundle params) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants.share.qq.QQ_APP_ID, activity);
        }
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQQ(activity, params, mQQShareListener);
            }
        });
    }

    /**
     * 需在Activity的onActivityResult中调用,以接收分享结果
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
        // Only for request code 10103 with RESULT_OK is the data also passed to handleResultData,
        // after onActivityResultData has already seen it.
        if (requestCode == 10103) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, mQQShareListener);
            }
        }
    }
}
