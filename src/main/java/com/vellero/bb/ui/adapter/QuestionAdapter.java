/*
 * Binds Question items into the item_search_question row layout for a RecyclerView, showing the
 * question text and its answer count. SearchActivity uses it for search results.
 */
package com.vellero.bb.ui.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.vellero.bb.R;
import com.vellero.bb.model.Question;

/**
 * 问题相关的{@link BGARecyclerViewAdapter}
 */
public class QuestionAdapter extends BGARecyclerViewAdapter<Question> {
    public QuestionAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_search_question);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Question question) {
        helper.setText(R.id.tv_item_search_question_question, question.question_content);
        // answer_count is formatted into the param_answer_count resource, which needs one
        // placeholder for it.
        helper.setText(R.id.tv_item_search_question_answerCount,
                String.format(mContext.getString(R.string.param_answer_count), question.answer_count));
    }

}
