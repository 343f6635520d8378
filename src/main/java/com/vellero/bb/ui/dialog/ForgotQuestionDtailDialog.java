/*
 * A full-screen notice dialog that shows a title and, when one is given, a detail text, and closes
 * when its button is tapped.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellero.bb.R;

public class ForgotQuestionDtailDialog extends BaseDialog {

    TextView mForgotQuestionTitle;

    TextView mForgetQuestionDetail;


    /**
     * The title is set as given. Detail may be null or empty, and then the detail view keeps
     * whatever visibility the layout gives it.
     */
    public ForgotQuestionDtailDialog(Context context  , String title , String detail) {
        super(context);

        setContentView(R.layout.dialog_forgot_question);


        //使得对话框样式为全屏模式
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



        mForgotQuestionTitle = (TextView)getViewById(R.id.tv_forgot_qustion_title);
        mForgetQuestionDetail = (TextView)getViewById(R.id.tv_forgot_question_detail);

        getViewById(R.id.iv_got).setOnClickListener(this);

        mForgotQuestionTitle.setText(title);
        if(!TextUtils.isEmpty(detail)) {
            mForgetQuestionDetail.setVisibility(View.VISIBLE);
            mForgetQuestionDetail.setText(detail);
        }

    }

    @Override
    public void onClick(View v) {
        // A click on any other view that reaches this handler falls through without effect.
        switch(v.getId()) {
            case R.id.iv_got :
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

}
