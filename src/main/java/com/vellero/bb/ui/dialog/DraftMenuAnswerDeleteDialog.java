/*
 * A full-screen confirmation dialog for deleting a draft answer. The constructor routes both
 * buttons to this dialog's own click handler, and a confirm tap is passed to a delegate that must
 * be set with setDelegate before the user can press it.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vellero.bb.R;

public class DraftMenuAnswerDeleteDialog extends BaseDialog {

    DraftDeleteAnswerDelegate mDelegate;




    public DraftMenuAnswerDeleteDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_draft_answer_delete);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getViewById(R.id.draft_answer_delete).setOnClickListener(this);
        getViewById(R.id.draft_answer_delete_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Confirming only calls the delegate and does not dismiss, so the dialog stays on
            // screen after the call.
            case R.id.draft_answer_delete :
                mDelegate.draft_delete_answer();
                break;
            case R.id.draft_answer_delete_cancle:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }



    public void setDelegate(DraftDeleteAnswerDelegate delegate){
        this.mDelegate = delegate;
    }

    public static interface DraftDeleteAnswerDelegate{
        public void draft_delete_answer();
    }
}
