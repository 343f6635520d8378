/*
 * Shows a private-message conversation with one user, polls for new messages while the screen is
 * resumed and loads older ones on pull-down. A background HandlerThread only times the poll: each
 * MSG_UPDATE_INFO it receives posts mPollingRunnable to the main-thread handler, which asks for
 * messages after the last shown id, appends them and, while polling is on, queues the next message
 * 2.5 seconds later. onResume turns polling on and bumps a round counter so answers to polls from
 * an earlier resume are dropped; onPause turns it off and removes queued work. Pull-down asks for
 * messages before the first shown id and hands them to addNewDatas. Sending posts the trimmed text
 * and only clears the input box; it adds nothing to the list itself.
 */
package com.vellero.bb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.LetterDetail;
import com.vellero.bb.model.resp.LetterDetailResp;
import com.vellero.bb.ui.activity.homepage.HomepageActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LetterDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener {
    public static final String EXTRA_UID = "EXTRA_UID";
    public static final String EXTRA_IS_FROM_HOMEPAGE = "EXTRA_IS_FROM_HOMEPAGE";
    /**
     * The only message sent to mCheckMsgHandler; onPause uses this code with removeMessages to
     * cancel a poll still waiting on the worker thread.
     */
    private static final int MSG_UPDATE_INFO = 0x110;
    /**
     * 私信人的uid
     */
    private long mUid;

    /**
     * Created with the activity on the UI thread, so it runs on the main looper; polls run here so
     * the adapter and views are only touched from that thread.
     */
    private Handler mHandler = new Handler();
    private RecyclerView mLetterDetailRv;
    private BGARefreshLayout mRefreshLayout;
    private EditText mMsgEt;
    private LetterDetailAdapter mLetterDetailAdapter;
    private LinearLayout mRootLl;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True from onResume until onPause; a poll answer queues the next poll only while this is set,
     * which is what ends the loop once the screen is paused.
     */
    private boolean mIsPollingMsg;
    /** Counts the resumes; a poll of an earlier one is dropped when it answers. */
    private int mPollingRound;
    /**
     * The worker thread and its handler act only as a timer: delayed messages wait on the worker
     * looper, then hand the work back to mHandler.
     */
    private Handler mCheckMsgHandler;
    private HandlerThread mCheckMsgThread;
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // The id of the last shown message is the cursor for new ones; -1 is sent when nothing
            // is shown yet, as on the first poll of an empty list.
            int size = mLetterDetailAdapter.getDatas().size();
            long lastid = -1;
            if (size > 0) {
                LetterDetail lastLetterDetail = mLetterDetailAdapter.getItem(size - 1);
                lastid = lastLetterDetail.id;
            }
            // Captured when the request goes out, so the answer can be compared with the round
            // that is current when it arrives.
            final int round = mPollingRound;
            ApiClient.getLetterDetailResp(true, mUid, lastid, new BBApiRespHandler<LetterDetailResp>(LetterDetailActivity.this, LetterDetailActivity.this, false) {
                @Override
                protected void onSucess(LetterDetailResp content, String msg) {
                    // The poll of the newer round asked from the same last id, so it brings these
                    // messages too.
                    if (round != mPollingRound) {
                        return;
                    }
                    mTitlebar.setTitleText(content.pm.title);
                    List<LetterDetail> letterDetails = content.pm.list;
                    if (letterDetails != null && letterDetails.size() > 0) {
                        // Follows new messages only if the last row was already visible; otherwise
                        // the scroll position is kept and a toast says new ones arrived.
                        if (mLinearLayoutManager.findLastVisibleItemPosition() == mLetterDetailAdapter.getItemCount() - 1) {
                            mLetterDetailAdapter.addMoreDatas(letterDetails);
                            mLetterDetailRv.smoothScrollToPosition(mLetterDetailAdapter.getItemCount());
                        } else {
                            mLetterDetailAdapter.addMoreDatas(letterDetails);
                            ToastUtil.show(R.string.have_new_letter);
                        }
                    }

                    // The next poll is chained from this answer, so within a round a new request
                    // starts only after the previous one has answered.
                    if (mIsPollingMsg) {
                        mCheckMsgHandler.sendEmptyMessageDelayed(MSG_UPDATE_INFO, 2500L);
                    }
                }
            });

        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_letter_detail);
        mTitlebar = (BGATitlebar) getViewById(R.id.titlebar);
        mRootLl = (LinearLayout) getViewById(R.id.ll_letter_detail_root);
        mRefreshLayout = (BGARefreshLayout) getViewById(R.id.refreshlayout);
        mLetterDetailRv = (RecyclerView) getViewById(R.id.rv_letter_detail_msg);
        mMsgEt = (EditText) getViewById(R.id.et_letter_detail_msg);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });

        mRefreshLayout.setDelegate(this);

        mLetterDetailAdapter = new LetterDetailAdapter(mLetterDetailRv);
        mLetterDetailAdapter.setOnItemChildClickListener(this);

        // Both this button and the keyboard's send action end in sendLetter.
        getViewById(R.id.tv_letter_detail_send).setOnClickListener(this);
        mMsgEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendLetter();
                }
                // Returns true for every action id, so the editor treats all IME actions as
                // handled, not just send.
                return true;
            }
        });
        // Scroll to the latest message when the soft keyboard shrinks the layout
        mRootLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap above 300 px between the window root and this layout is taken as the
                // keyboard being open; e.g. root 1920 and layout 1100 give 820, so the list moves
                // to its newest message. This fires on every layout pass while the gap lasts.
                if (mRootLl.getRootView().getHeight() - mRootLl.getHeight() > 300) {
                    mLetterDetailRv.smoothScrollToPosition(mLetterDetailAdapter.getItemCount());
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Falls back to 0 when the extra is missing.
        mUid = getIntent().getLongExtra(EXTRA_UID, 0);

        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, false));

        mLinearLayoutManager = new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false);
        mLetterDetailRv.setLayoutManager(mLinearLayoutManager);
        mLetterDetailRv.setAdapter(mLetterDetailAdapter);

        // onResume sends to mCheckMsgHandler, so the thread and its handler must exist before the
        // first resume.
        initHandlerThread();
    }

    private void initHandlerThread() {
        mCheckMsgThread = new HandlerThread("check-letter-coming");
        mCheckMsgThread.start();
        mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Ignores msg.what and moves the poll onto the main thread.
                mHandler.post(mPollingRunnable);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        mIsPollingMsg = true;
        // Starting a new round makes answers to polls sent before a pause be discarded; the first
        // poll of the round goes out at once.
        mPollingRound++;
        mCheckMsgHandler.sendEmptyMessage(MSG_UPDATE_INFO);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();

        mIsPollingMsg = false;
        // Removes a poll waiting on the worker and one already posted to the main thread; a
        // request already sent is stopped only by its round check and mIsPollingMsg.
        mCheckMsgHandler.removeMessages(MSG_UPDATE_INFO);
        mHandler.removeCallbacks(mPollingRunnable);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        int size = mLetterDetailAdapter.getDatas().size();
        // Older history is asked for before the id of the first shown message; -1 when the list is
        // empty.
        long previd = -1;
        if (size > 0) {
            LetterDetail firstLetterDetail = mLetterDetailAdapter.getItem(0);
            previd = firstLetterDetail.id;
        }
        ApiClient.getLetterDetailResp(false, mUid, previd, new BBApiRespHandler<LetterDetailResp>(LetterDetailActivity.this, LetterDetailActivity.this, false) {

            @Override
            protected void onSucess(LetterDetailResp content, String msg) {
                mLetterDetailAdapter.addNewDatas(content.pm.list);
            }

            @Override
            protected void onFinish() {
                mRefreshLayout.endRefreshing();
            }

        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false turns off load-more; older messages come only through pull-down.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_letter_detail_send) {
            sendLetter();
        }
    }

    private void sendLetter() {
        String msg = mMsgEt.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            // The input is cleared only on success, so the text stays in the box if sending does
            // not succeed.
            ApiClient.sendLetter(mUid, msg, new BBApiRespHandler<AuthModel>(this, this, true) {
                @Override
                protected void onSucess(AuthModel content, String msg) {
                    mMsgEt.setText("");
                }
            });
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        if (childView.getId() == R.id.iv_item_letter_detail_other_avatar) {
            // When this screen was opened from that user's homepage, going back returns there
            // instead of stacking another homepage.
            if (getIntent().getBooleanExtra(EXTRA_IS_FROM_HOMEPAGE, false)) {
                backward();
            } else {
                Intent intent = new Intent(this, HomepageActivity.class);
                intent.putExtra("EXTRA_IS_FROM_LETTERDETAIL", true);
                intent.putExtra(EXTRA_UID, mUid);
                forward(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker looper; any poll message still queued on it is discarded.
        mCheckMsgThread.quit();
    }

    private static class LetterDetailAdapter extends BGARecyclerViewAdapter<LetterDetail> {
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        public LetterDetailAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_letter_detail);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper) {
            helper.setItemChildClickListener(R.id.iv_item_letter_detail_other_avatar);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, LetterDetail letterDetail) {
            // Each row holds both layouts and shows one: type "sender" uses the me views, any
            // other or null type the other-user views, whose avatar is the only clickable child.
            if ("sender".equals(letterDetail.type)) {
                helper.setVisibility(R.id.rl_item_letter_detail_other, View.GONE);
                helper.setVisibility(R.id.rl_item_letter_detail_me, View.VISIBLE);
                mImageLoader.displayImage(letterDetail.avatar_file, (ImageView) helper.getView(R.id.iv_item_letter_detail_me_avatar), App.getAvatarImgOptions());
                helper.setText(R.id.tv_item_letter_detail_me_msg, letterDetail.message);
            } else {
                helper.setVisibility(R.id.rl_item_letter_detail_other, View.VISIBLE);
                helper.setVisibility(R.id.rl_item_letter_detail_me, View.GONE);
                mImageLoader.displayImage(letterDetail.avatar_file, (ImageView) helper.getView(R.id.iv_item_letter_detail_other_avatar), App.getAvatarImgOptions());
                helper.setText(R.id.tv_item_letter_detail_other_msg, letterDetail.message);
            }
        }
    }
}
