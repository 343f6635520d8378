/*
 * A full-screen confirmation dialog for deleting a draft question. Its two buttons go through one
 * click handler, which hands a confirmed delete to an optional delegate.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vellero.bb.R;

public class DraftMenuQuestionDeleteDialog extends BaseDialog {

    private DraftDeleteDialogDelegate mDelegate;


    public DraftMenuQuestionDeleteDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_draft_question_delete);

        //使得对话框样式为全屏模式
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getViewById(R.id.draft_delete).setOnClickListener(this);
        getViewById(R.id.draft_delete_cancle).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dismissing before any other check means both buttons close the dialog, even when no
        // delegate is set. With a null delegate the tap does nothing more.
        dismiss();
        if (mDelegate==null) {
            return ;
        }
        switch (v.getId()){
            case R.id.draft_delete:
                mDelegate.draft_delete();
                break;
            case R.id.draft_delete_cancle:
                dismiss();
                break;
        }

    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * The delegate may be left unset or null, and onClick then only closes the dialog.
     */
    public void setDelegate(DraftDeleteDialogDelegate delegate){
        mDelegate = delegate;
    }

    public static interface DraftDeleteDialogDelegate{
        public void draft_delete();
    }
}
