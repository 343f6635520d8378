/*
 * Offers oppose and applaud options for an answer: show(int) marks the user's current vote on the
 * two checked text views before showing, and a click on either option dismisses the dialog and
 * passes a fixed option string to the delegate. The check marks and labels change only in
 * show(int), so calling the inherited show() displays whatever state the last show(int) call left.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;

import com.vellero.bb.R;
import com.vellero.bb.model.Answer;

/**
 * 投票提示对话框
 */
public class VoteDialog extends BaseDialog {

    private AppCompatCheckedTextView mApplaudCtv;

    private AppCompatCheckedTextView mOpposeCtv;

    private VoteDialogDelegate mDelegate;

    public VoteDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_vote);

        mOpposeCtv = getViewById(R.id.ctv_vote_oppose);
        mApplaudCtv = getViewById(R.id.ctv_vote_applaud);

        mOpposeCtv.setOnClickListener(this);
        mApplaudCtv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mDelegate != null) {
            if (v.getId() == R.id.ctv_vote_oppose) {
                // The delegate receives "oppose" from the oppose view and "approval" from the
                // applaud view.
                mDelegate.vote("oppose");
            } else if (v.getId() == R.id.ctv_vote_applaud) {
                mDelegate.vote("approval");
            }
        }
    }

    /**
     * OPPOSE checks oppose with its opposed label, APPROVAL checks applaud with its applauded
     * label, and NEUTRALITY clears both; any other value matches no case, leaves the previous
     * state and still shows the dialog.
     */
    public void show(int vote_status) {
        switch (vote_status) {
            case Answer.OPPOSE:
                mOpposeCtv.setChecked(true);
                mOpposeCtv.setText(R.string.opposed);
                mApplaudCtv.setChecked(false);
                mApplaudCtv.setText(R.string.applaud);
                break;
            case Answer.NEUTRALITY:
                mOpposeCtv.setChecked(false);
                mOpposeCtv.setText(R.string.oppose);
                mApplaudCtv.setChecked(false);
                mApplaudCtv.setText(R.string.applaud);
                break;
            case Answer.APPROVAL:
                mOpposeCtv.setChecked(false);
                mOpposeCtv.setText(R.string.oppose);
                mApplaudCtv.setChecked(true);
                mApplaudCtv.setText(R.string.applauded);
                break;
        }
        super.show();
    }

    public void setDelegate(VoteDialogDelegate delegate) {
        mDelegate = delegate;
    }


    public interface VoteDialogDelegate {
        void vote(String option);
    }
}
