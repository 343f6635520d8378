/*
 * Second step of writing a question. It shows the draft title read-only and edits the description.
 * The description is trimmed and saved to the draft whenever the user leaves, whether forward to
 * step three or back. Going back reopens AddQuestion1Activity, because step one finished itself on
 * the way here.
 */
package com.vellero.bb.ui.activity.question;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 提问第二步：填写问题描述（可不填），存入问题草稿
 */
public class AddQuestion2Activity extends BaseActivity {
    private TextView mTitleTv;
    private EditText mDescEt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addquestion2);
        mTitlebar = getViewById(R.id.titlebar);
        mTitleTv = getViewById(R.id.tv_addquestion2_title);
        mDescEt = getViewById(R.id.et_addquestion2_desc);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                onBackPressed();
            }

            @Override
            public void onClickRightCtv() {
                // There is no validation: an empty description is saved as it is and replaces any
                // earlier one.
                saveDesc();
                // 第三步返回时会重新打开第二步，所以这里关闭自己
                forwardAndFinish(AddQuestion3Activity.class);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // This is the title that step one saved to the draft.
        mTitleTv.setText(QuestionDraftsUtil.getQuestionTitle());
        mDescEt.setText(QuestionDraftsUtil.getQuestionDesc());
        mDescEt.setSelection(mDescEt.getText().length());
    }

    /**
     * 保存描述
     */
    private void saveDesc() {
        QuestionDraftsUtil.saveQuestionDesc(mDescEt.getText().toString().trim());
        KeyboardUtil.closeKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        saveDesc();
        // Step one was finished, so it is started again with the backward animation instead of
        // being returned to.
        backwardAndFinish(AddQuestion1Activity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
