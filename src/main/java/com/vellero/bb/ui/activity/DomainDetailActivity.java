/*
 * Shows one topic's title and description above a paged list of its questions, and opens a
 * question's detail on tap. The topic id comes from the intent. Pull-to-refresh always asks for
 * page 1 and replaces the list, while load-more asks for the next page and appends it.
 * mDomainDetail holds the latest response and serves as the paging cursor for both paths, so
 * load-more can only go on after a first page has arrived. A hint footer marks the end of the
 * list; it is added when the first page is short or when the last page is reached.
 */
package com.vellero.bb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.DomainDetail;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class DomainDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    public static final String EXTRA_DOMAIN_ID = "EXTRA_DOMAIN_ID";
    private BGARefreshLayout mRefreshLayout;
    private ListView mQuestionLv;
    private EmptyView mEmptyView;
    private TextView mDomainDescTv;

    private QuestionAdapter mQuestionAdapter;
    /**
     * Topic id taken from EXTRA_DOMAIN_ID; it is 0 when the extra is missing and is sent as is
     * with every request.
     */
    private long mDomainId;
    /**
     * Last response received, from either a refresh or a load-more; it is null until the first
     * success, and a failed request leaves the previous value in place.
     */
    private DomainDetail mDomainDetail;
    private View mFooterView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_domain_detail);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);
        mRefreshLayout = getViewById(R.id.refresh_domain_detail_question);
        // The header is added to the list view, not the adapter, so list positions run one ahead
        // of adapter indices.
        mDomainDescTv = (TextView) View.inflate(this, R.layout.header_domain_detail, null);
        mQuestionLv = getViewById(R.id.lv_domain_detail_question);
        mQuestionLv.addHeaderView(mDomainDescTv);
        // The hint footer is inflated once and reused. It is added at most once, and every add is
        // guarded by getFooterViewsCount. It is not a question, so a tap on it opens nothing.
        mFooterView = inflater.inflate(R.layout.domain_detail_hint, null);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                DomainDetailActivity.this.backward();
            }
        });
        // The empty-view refresh button goes through onClick below, which starts a refresh again.
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mRefreshLayout.setDelegate(this);
        mQuestionLv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        mQuestionAdapter = new QuestionAdapter();
        mQuestionLv.setAdapter(mQuestionAdapter);

        mDomainId = getIntent().getLongExtra(EXTRA_DOMAIN_ID, 0);
        // Starts the first load, which reaches onBGARefreshLayoutBeginRefreshing through the
        // delegate set on the layout.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_empty_refresh) {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always requests page 1, so a later load-more goes on from page 2.
        ApiClient.getDomainDetail(1, mDomainId, new BBApiRespHandler<DomainDetail>(this, this, true) {
            @Override
            protected void onSucess(DomainDetail domainDetail, String message) {
                mDomainDetail = domainDetail;
                mTitlebar.setTitleText(mDomainDetail.field.title);
                mDomainDescTv.setText(mDomainDetail.field.topic_description);

                // setDatas replaces the list, and getCount counts questions only, because the
                // header is not part of the adapter.
                mQuestionAdapter.setDatas(domainDetail.question.list);
                if (mQuestionAdapter.getCount() == 0) {
                    mEmptyView.showEmptyView(R.string.toast_domain_no_question);
                } else {
                    mEmptyView.showContentView();
                }
            }

            @Override
            protected void onFinish() {
                mRefreshLayout.endRefreshing();
                // Short lists get the hint footer right away; a failed first load leaves no list
                if (mDomainDetail != null && mDomainDetail.question.list.size() <= 7 && mQuestionLv.getFooterViewsCount() == 0) {
                    // With 5 questions the footer is added here; with 8 it waits until load-more
                    // reaches the last page.
                    mQuestionLv.addFooterView(mFooterView, null, false);
                }
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean result = true;

        if (mDomainDetail == null) {
            // No first page has arrived, so there is nothing to page on from.
            result = false;
        } else if (mDomainDetail.question.current_page >= mDomainDetail.question.max_page) {
            // Example: current_page 3 and max_page 3 land here; returning false tells the layout
            // that no load is under way.
            ToastUtil.show(R.string.no_more_data);
            if (mQuestionLv.getFooterViewsCount() == 0) {
                mQuestionLv.addFooterView(mFooterView, null, false);
            }
            result = false;
        } else {
            // Example: current_page 2 of 5 requests page 3; true is returned, so the layout keeps
            // showing loading until endLoadingMore.
            ApiClient.getDomainDetail(mDomainDetail.question.current_page + 1, mDomainId, new BBApiRespHandler<DomainDetail>(this, this, true) {
                @Override
                protected void onSucess(DomainDetail domainDetail, String message) {
                    // Replacing the whole response moves current_page forward, and the next
                    // load-more reads that value.
                    mDomainDetail = domainDetail;
                    // addMoreDatas appends to the list, unlike setDatas in refresh.
                    mQuestionAdapter.addMoreDatas(domainDetail.question.list);
                }

                @Override
                protected void onFinish() {
                    mRefreshLayout.endLoadingMore();
                }
            });
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick position = " + position);
        // Position 0 is the description header
        if (position > 0) {
            Intent intent = new Intent(this, QuestionDetailActivity.class);
            // Example: position 3 maps to adapter item 2; the extra key here is a string literal,
            // not a constant.
            intent.putExtra("EXTRA_QUESTION_ID", mQuestionAdapter.getItem(position - 1).question_id);
            startActivity(intent);
            executeForwardAnim();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls here and in onPause are paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private static final class QuestionAdapter extends BGAAdapterViewAdapter<Question> {

        public QuestionAdapter() {
            // Each item uses the search question row layout.
            super(App.getInstance(), R.layout.item_search_question);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Question model) {
            // Each row shows the question text and its answer count, formatted through a string
            // resource.
            viewHolderHelper.setText(R.id.tv_item_search_question_question, model.question_content);
            viewHolderHelper.setText(R.id.tv_item_search_question_answerCount, String.format(mContext.getString(R.string
                    .param_answer_count), model.answer_count));
        }
    }
}
