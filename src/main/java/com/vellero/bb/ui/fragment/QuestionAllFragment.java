/*
 * Shows the recommended-question feed, with an advert carousel as the list header. Pulling to
 * refresh requests page 1 and replaces the adapter's rows; loading more asks for the page after
 * the one stored in mHomeRecommend and appends it. Adverts are fetched once per processLogic: a
 * background thread only posts a message, and mHandle runs loadAdvert on its own thread. Advert
 * images and their links are kept in two lists filled in step, so the position of a carousel click
 * picks the matching url. The carousel is started on resume and stopped through pushImageCycle on
 * pause and on destroy.
 */
package com.vellero.bb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.Answer;
import com.vellero.bb.model.Question;
import com.vellero.bb.model.resp.AdvertRecomment;
import com.vellero.bb.model.resp.HomeRecommend;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.activity.article.AritcleWebClient;
import com.vellero.bb.ui.activity.question.QuestionDetailActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.ui.widget.wheelview.ImageCycleView;
import com.vellero.bb.util.BusinessUtil;
import com.vellero.bb.util.Constants;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QuestionAllFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener {
    private ListView mQuestionRv;
    private EmptyView mEmptyView;
    private BGARefreshLayout mQuestionRefresh;
    private AnswerAdapter mAnswerAdapter;
    private HomeRecommend mHomeRecommend;
    private AdvertRecomment mAdverRecomment;
    private ArrayList<String> mAdImgUrl;
    private ArrayList<String> mAdUrl;
    private ArrayList<String> mAdName;
    private ImageCycleView mAdView;
    private View headerview;
    private View rootView;

    /**
     * Created without a Looper argument in a field initializer, so it is bound to the thread that
     * builds the fragment. Message what 1 is the only one handled, and it runs loadAdvert on that
     * thread.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadAdvert();
                    break;
            }
        }

    };

    /**
     * Set by getInstance to the most recently created fragment; each call replaces it.
     */
    public static QuestionAllFragment sInstance;

    /**
     * Arguments are attached only when args is non-null; null leaves the new fragment with none.
     */
    public static QuestionAllFragment getInstance(Bundle args) {
        sInstance = new QuestionAllFragment();
        if (args != null) {
            sInstance.setArguments(args);
        }
        return sInstance;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_all);

        mQuestionRv = (ListView) getViewById(R.id.rv_home_question);
        mEmptyView = (EmptyView) getViewById(R.id.emptyview);
        mQuestionRefresh = (BGARefreshLayout) getViewById(R.id.refresh_home_question);
        mAdImgUrl = new ArrayList<>();
        mAdName = new ArrayList<>();
        mAdUrl = new ArrayList<>();
        // The header is added here, before processLogic calls setAdapter, because ListView on
        // older Android versions refuses headers added after an adapter is set.
        headerview = View.inflate(mActivity, R.layout.view_question_all_advert, null);
        mAdView = (ImageCycleView) headerview.findViewById(R.id.ad_view);
        mQuestionRv.addHeaderView(headerview);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mQuestionRefresh.setDelegate(this);
        // The adapter is made here and handed to the list in processLogic, so setListener must run
        // first or the list would get null.
        mAnswerAdapter = new AnswerAdapter();
        mAnswerAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mQuestionRefresh.setRefreshViewHolder(new BBRefreshViewHolder(mApp, true));
        mQuestionRv.setAdapter(mAnswerAdapter);
        // beginRefreshing calls back into onBGARefreshLayoutBeginRefreshing, which makes the page
        // 1 request.
        mQuestionRefresh.beginRefreshing();
        // The thread does no work of its own. It only posts message 1, so loadAdvert runs later on
        // mHandle's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                mHandle.sendMessage(msg);
            }
        }).start();
        Log.i(TAG, "loadData");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_empty_refresh:
                mQuestionRefresh.beginRefreshing();
                break;
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // The child id tells which part of the row was tapped. The question part opens
        // QuestionDetailActivity with the question id, and the answer part opens
        // AnswerDetailActivity with the answer id.
        if (childView.getId() == R.id.ll_item_home_question_question) {
            Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
            intent.putExtra("EXTRA_QUESTION_ID", mAnswerAdapter.getItem(position).question.question_id);
            mActivity.forward(intent);
        } else if (childView.getId() == R.id.ll_item_home_question_answer) {
            Intent intent = new Intent(mActivity, AnswerDetailActivity.class);
            intent.putExtra("EXTRA_ANSWER_ID", mAnswerAdapter.getItem(position).answer_id);
            mActivity.forward(intent);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Always page 1 of the all feed. setDatas replaces every row, and a null or empty list
        // switches to the empty view with its hint instead.
        ApiClient.getHomeRecommendQuestion(1, "all", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(HomeRecommend content, String msg) {
                mHomeRecommend = content;
                if (mHomeRecommend.question.list != null && mHomeRecommend.question.list.size() > 0) {
                    mEmptyView.showContentView();
                    mAnswerAdapter.setDatas(mHomeRecommend.question.list);
                } else {
                    mEmptyView.showEmptyView(R.string.toast_recommend_question);
                }
            }

            @Override
            protected void onFinish() {
                // The refresh indicator is stopped from onFinish rather than onSucess, so stopping
                // it does not depend on the reply having rows.
                mQuestionRefresh.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // mHomeRecommend holds the most recent page, set by refresh or by load-more. Loading more
        // needs at least one successful refresh first; before that nothing more is loaded.
        if (mHomeRecommend == null || mHomeRecommend.question.current_page >= mHomeRecommend.question.max_page) {
            ToastUtil.show(R.string.no_more_data);
            return false;
        } else {
            // With current_page 1 and max_page 3, this requests page 2 and returns true, so the
            // layout stays in its loading state until onFinish calls endLoadingMore. With
            // current_page 3 of 3, the branch above runs instead and returns false, so no load
            // starts.
            ApiClient.getHomeRecommendQuestion(mHomeRecommend.question.current_page + 1, "all", new BBApiRespHandler<HomeRecommend>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(HomeRecommend content, String msg) {
                    mHomeRecommend = content;
                    // addMoreDatas appends the new page after the existing rows. The stored reply
                    // now describes the page just loaded, which the next load-more counts from.
                    mAnswerAdapter.addMoreDatas(mHomeRecommend.question.list);
                }

                @Override
                protected void onFinish() {
                    mQuestionRefresh.endLoadingMore();
                }
            });
            return true;
        }
    }

    private void loadAdvert() {
        // Only page 1 of adverts is requested.
        ApiClient.getAdvert(1, new BBApiRespHandler<AdvertRecomment>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(AdvertRecomment content, String msg) {
                mAdverRecomment = content;
                // Each advert adds its img to mAdImgUrl and its url to mAdUrl at the same index.
                // Click handling depends on that shared order.
                for (int i = 0; i < mAdverRecomment.article.list.size(); i++) {
                    mAdImgUrl.add(mAdverRecomment.article.list.get(i).img);
                    mAdUrl.add(mAdverRecomment.article.list.get(i).url);
                }
            }

            @Override
            protected void onFinish() {
                // The base handler's finishing step runs before the carousel is filled or hidden.
                super.onFinish();
                // A failed request or one without adverts leaves mAdImgUrl empty, and the advert
                // view is hidden.
                if (!mAdImgUrl.isEmpty()) {
                    // mAdImgUrl supplies the images that are shown.
                    mAdView.setImageResources(mAdImgUrl, mAdCycleViewListener);
                } else {
                    mAdView.setVisibility(View.GONE);
                }

            }
        });

    }

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Carousel images are loaded through ImageLoader with Constants.IM_IMAGE_OPTIONS.
            ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IM_IMAGE_OPTIONS);
        }

        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent(mActivity, AritcleWebClient.class);
            // Opens the entry from mAdUrl at the clicked index, which holds the advert's url.
            intent.putExtra("WEB_URL", mAdUrl.get(position));
            mActivity.forward(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // startImageCycle here, together with pushImageCycle in onPause and onDestroy, limits the
        // carousel cycling to the time the fragment is resumed.
        mAdView.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.pushImageCycle();
    }

    /**
     * Static, so it keeps no reference to the fragment. It is built on the App instance with the
     * item_home_question row layout, and it registers the two row areas whose taps reach
     * onItemChildClick.
     */
    private static class AnswerAdapter extends BGAAdapterViewAdapter<Answer> {

        public AnswerAdapter() {
            super(App.getInstance(), R.layout.item_home_question);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper) {
            helper.setItemChildClickListener(R.id.ll_item_home_question_question);
            helper.setItemChildClickListener(R.id.ll_item_home_question_answer);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Answer answer) {
            helper.setText(R.id.tv_item_home_question_question, answer.question.question_content);
            // Sets the reward icon. A wanted question that is adopted gets the coloured icon, and
            // a wanted one not yet adopted gets the gray one. An unwanted question hides the icon.
            if (answer.question.wanted == Question.WANTED && answer.question.adopted == Question.FINISH_ADOPTED) {
                helper.setImageResource(R.id.iv_item_question_reward, R.mipmap.question_reward_origin);
                helper.setVisibility(R.id.iv_item_question_reward, View.VISIBLE);
            } else if (answer.question.wanted == Question.WANTED && answer.question.adopted == Question.UNFINISH_ADAPTED) {
                helper.setImageResource(R.id.iv_item_question_reward, R.mipmap.question_reward_gray);
                helper.setVisibility(R.id.iv_item_question_reward, View.VISIBLE);
            } else if (answer.question.wanted == Question.UNWANTED) {
                helper.setVisibility(R.id.iv_item_question_reward, View.GONE);
            }

            // An answer_id of 0 marks a question without an answer: the answer block is hidden,
            // and answer_content goes into the no-answer text instead. Both branches set both
            // views, because rows are reused and may still carry the other state.
            if (answer.answer_id == 0) {
                helper.setVisibility(R.id.ll_item_home_question_answer, View.GONE);
                helper.setVisibility(R.id.tv_item_home_quesion_noanswer, View.VISIBLE);
                helper.setText(R.id.tv_item_home_quesion_noanswer, answer.answer_content);
            } else {
                helper.setVisibility(R.id.tv_item_home_quesion_noanswer, View.GONE);
                helper.setVisibility(R.id.ll_item_home_question_answer, View.VISIBLE);
                helper.setText(R.id.tv_item_home_question_answer, answer.answer_content);
                helper.setText(R.id.tv_item_home_question_agree, BusinessUtil.getAgreeCount(answer.agree_count));
            }
        }
    }
}
