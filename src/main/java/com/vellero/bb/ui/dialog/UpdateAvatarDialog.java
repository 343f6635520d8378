/*
 * Shows a full-screen avatar prompt whose backdrop, cancel, gallery and photograph views all share
 * one click handler, and passes the chosen picture source to a delegate set through setDelegate.
 * Every click dismisses the dialog first; only the gallery and photograph options then reach the
 * delegate.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vellero.bb.R;

/**
 * 更新用户头像提示对话框
 */
public class UpdateAvatarDialog extends BaseDialog {

    private UpdateAvatarDialogDelegate mDelegate;

    public UpdateAvatarDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_update_avatar);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getViewById(R.id.v_update_avatar_transparent).setOnClickListener(this);
        getViewById(R.id.tv_update_avatar_gallery).setOnClickListener(this);
        getViewById(R.id.tv_update_avatar_photograph).setOnClickListener(this);
        getViewById(R.id.tv_update_avatar_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the delegate call means the dialog is closed even when no delegate is
        // set or the click was on the backdrop or cancel.
        dismiss();
        if (mDelegate != null) {
            if (v.getId() == R.id.tv_update_avatar_gallery) {
                mDelegate.chooseByGallery();
            } else if (v.getId() == R.id.tv_update_avatar_photograph) {
                mDelegate.chooseByPhotograph();
            }
        }
    }

    public void setDelegate(UpdateAvatarDialogDelegate delegate) {
        mDelegate = delegate;
    }

    public interface UpdateAvatarDialogDelegate {
        void chooseByGallery();

        void chooseByPhotograph();
    }
}
