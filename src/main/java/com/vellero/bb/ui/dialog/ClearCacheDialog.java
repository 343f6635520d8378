/*
 * Confirmation dialog that builds its layout in the constructor and listens to both buttons.
 * Confirm clears Universal Image Loader's memory and disk caches and shows a toast. Either button
 * then dismisses the dialog.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;

import com.vellero.bb.R;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存对话框：确认后清除图片的内存缓存和磁盘缓存
 */
public class ClearCacheDialog extends BaseDialog {

    public ClearCacheDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_clear_cache);
        getViewById(R.id.btn_clear_cache_cancel).setOnClickListener(this);
        getViewById(R.id.btn_clear_cache_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here is cancel, only dismisses the dialog.
        if (v.getId() == R.id.btn_clear_cache_confirm) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            ToastUtil.show(R.string.toast_clear_cache_success);
        }
        dismiss();
    }
}
