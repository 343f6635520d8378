/*
 * First step of writing a question. It shows the title stored in the QuestionDraftsUtil draft, and
 * the title bar's right button validates and saves it, then replaces this screen with step two. A
 * non-zero question id in the draft switches the title bar to edit mode. Leaving by the back key
 * or the left button saves any non-empty title to the draft first, so the text is restored when
 * the step is opened again.
 */
package com.vellero.bb.ui.activity.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 提问第一步：填写问题标题。标题、描述、领域都存放在 QuestionDraftsUtil 的草稿中，
 * 草稿中有问题id时为编辑已有问题
 */
public class AddQuestion1Activity extends BaseActivity {
    private EditText mTitleEt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addquestion1);
        mTitlebar = getViewById(R.id.titlebar);
        mTitleEt = getViewById(R.id.et_addquestion1_title);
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
                next();
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Zero means a new question; any other id means an existing question is being edited.
        if (QuestionDraftsUtil.getQuestionId() != 0) {
            mTitlebar.setTitleText(R.string.edit_question);
        }
        mTitleEt.setText(QuestionDraftsUtil.getQuestionTitle());
        // Places the cursor after the restored text.
        mTitleEt.setSelection(mTitleEt.getText().length());
    }

    /**
     * 保存标题并进入第二步
     */
    private void next() {
        String title = mTitleEt.getText().toString().trim();
        // An invalid title keeps the user on this step and saves nothing.
        if (PatternUtil.checkQuestionTitle(title)) {
            QuestionDraftsUtil.saveQuestionTitle(title);
            KeyboardUtil.closeKeyboard(this);
            // 第二步返回时会重新打开第一步，所以这里关闭自己
            forwardAndFinish(AddQuestion2Activity.class);
        }
    }

    /**
     * 离开前把已填写的标题存入草稿
     */
    @Override
    public void onBackPressed() {
        String title = mTitleEt.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            // An empty title is not written, so an earlier draft title is kept rather than erased.
            QuestionDraftsUtil.saveQuestionTitle(title);
        }
        KeyboardUtil.closeKeyboard(this);
        // The keyboard is closed before finishing with the backward animation.
        backward();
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
