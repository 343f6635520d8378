/*
 * Shows the saved question draft and the saved answer draft under two tabs, one at a time, and
 * opens the matching editor when one is tapped. Draft text is read from the draft utilities on
 * every resume, so edits made in an editor appear on return. The checked tab then decides which
 * block is visible.
 */
package com.vellero.bb.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.answer.AddAnswerActivity;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.umeng.analytics.MobclickAgent;

public class DraftsActivity extends BaseActivity {
    private RadioGroup mTabRg;
    private TextView mQuestionTitleTv;
    private TextView mQuestionDescTv;
    private TextView mAnswerTv;
    private LinearLayout mQuestionLl;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drafts);
        mTitlebar = getViewById(R.id.titlebar);
        mTabRg = getViewById(R.id.rg_drafts_tab);
        mQuestionLl = getViewById(R.id.ll_drafts_question);
        mQuestionTitleTv = getViewById(R.id.tv_drafts_question_title);
        mQuestionDescTv = getViewById(R.id.tv_drafts_question_desc);
        mAnswerTv=getViewById(R.id.tv_drafts_answer);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs changes only visibility; the texts were already filled in
                // onResume.
                if (checkedId == R.id.rb_drafts_question) {
                    changeToQuestion();
                } else if (checkedId == R.id.rb_drafts_answer) {
                    changeToAnswer();
                }
            }
        });
        mQuestionLl.setOnClickListener(this);
        mAnswerTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The views are refilled only when a draft exists; when it does not, the old text stays,
        // but changeToQuestion or changeToAnswer hides the view.
        if (QuestionDraftsUtil.isHaveQuestion()) {
            mQuestionTitleTv.setText(QuestionDraftsUtil.getQuestionTitle());
            String desc = QuestionDraftsUtil.getQuestionDesc();
            // An empty description hides its line, so the title stands alone.
            if (TextUtils.isEmpty(desc)) {
                mQuestionDescTv.setVisibility(View.GONE);
            } else {
                mQuestionDescTv.setVisibility(View.VISIBLE);
                mQuestionDescTv.setText(desc);
            }
        }
        if(AnswerDraftsUtil.isHaveAnswer()){
            mAnswerTv.setText(AnswerDraftsUtil.getAnswer());
        }
        // Visibility is applied again on every resume because a draft may have been saved or
        // removed in an editor. Any state other than the question tab being checked, including no
        // tab checked, falls to the answer view.
        if(mTabRg.getCheckedRadioButtonId()==R.id.rb_drafts_question){
            changeToQuestion();
        }else {
            changeToAnswer();
        }
    }

    private void changeToQuestion() {
        // Each change method shows its own block only if a draft exists and always hides the other
        // block, so at most one is visible.
        if (QuestionDraftsUtil.isHaveQuestion()) {
            mQuestionLl.setVisibility(View.VISIBLE);
        } else {
            mQuestionLl.setVisibility(View.GONE);
        }
        mAnswerTv.setVisibility(View.GONE);
    }

    private void changeToAnswer() {
        if (AnswerDraftsUtil.isHaveAnswer()) {
            mAnswerTv.setVisibility(View.VISIBLE);
        } else {
            mAnswerTv.setVisibility(View.GONE);
        }
        mQuestionLl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_drafts_question:
                //问题
                Intent intent=new Intent(this, AddQuestion1Activity.class);
                // Both editors are opened with a true boolean under a fixed key; a key that
                // differs from the one the editor reads would be ignored without error.
                intent.putExtra("EXTRA_DRAFT_QUESTION",true);
                forward(intent);
                break;
            case R.id.tv_drafts_answer:
                //回答
                Intent intent_answer=new Intent(this, AddAnswerActivity.class);
                intent_answer.putExtra("EXTRA_DRAFT_ANDSWER",true);
                forward(intent_answer);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
