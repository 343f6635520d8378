/*
 * Shows two tabs, notifications and private letters, each a RecyclerView list on its own pager
 * page, and refreshes both by polling the server while the fragment is visible. The radio tabs and
 * the pager stay in step. Checking a button moves the pager, and a page change checks the matching
 * button and closes swiped rows on the other list. Polling is a loop: onUserVisible sends one
 * message per list to a background HandlerThread, whose handler posts the matching runnable to
 * mHandler. The runnable requests the list and, on success, fills the adapter, updates the tab
 * badge and schedules its next message 2500 ms later if the same round is still active.
 * processLogic attaches the adapters that setListener creates, so setListener must run first.
 */
package com.vellero.bb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;
import cn.bingoogolapple.bgabanner.BGAViewPager;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Letter;
import com.vellero.bb.model.Notification;
import com.vellero.bb.model.resp.LetterListResp;
import com.vellero.bb.model.resp.NotificationListResp;
import com.vellero.bb.ui.activity.LetterDetailActivity;
import com.vellero.bb.ui.activity.answer.AnswerDetailActivity;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.ui.widget.ItemDivider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements BGAOnRVItemClickListener, BGAOnItemChildClickListener {
    /**
     * The `what` codes the background handler dispatches on. Each list has its own code, so
     * removeMessages can cancel each polling chain on its own.
     */
    private static final int MSG_POLLING_NOTIFICATION = 0x110;
    private static final int MSG_POLLING_LETTER = 0x111;
    /**
     * Delay in milliseconds from a successful reply to the next poll of the same list, so a slow
     * reply stretches the cycle past 2500 ms. Only the success callback schedules the next
     * message, so a chain with no success stops until the fragment is hidden and shown again.
     */
    public static final int POLLING_TIME = 2500;
    private BGAViewPager mMessageContentvp;
    private RadioGroup mTabRg;
    private BGABadgeRadioButton mNotificationBrb;
    private BGABadgeRadioButton mLetterBrb;
    private View mNotificationV;
    private View mLetterV;
    private RecyclerView mNotificationRv;
    private NotificationAdapter mNotificationAdapter;
    private RecyclerView mLetterRv;
    private LetterAdapter mLetterAdapter;
    /**
     * Pager pages in order: index 0 is the notification view and index 1 the letter view, matching
     * the indices used by the radio and page-change switches.
     */
    private List<View> list = new ArrayList<View>();
    /**
     * Background looper that only holds the delayed polling messages. The network calls and view
     * updates happen after its handler posts them to mHandler.
     */
    private HandlerThread mCheckMsgThread;
    private Handler mCheckMsgHandler;
    /**
     * True while polling chains should keep going. onUserVisible sets it, onUserInVisible clears
     * it, and each success callback checks it before scheduling the next poll.
     */
    private boolean mIsPollingMsg;
    /** Counts the polling chains started; a reply of an earlier chain does not reschedule. */
    private int mPollingRound;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment; the polling runnables run there and touch adapters and views.
     */
    private Handler mHandler = new Handler();
    private EmptyView mLetterEv;
    private EmptyView mNotificationEv;
    /**
     * Last successful responses; each is read only inside the callback that stores it.
     */
    private LetterListResp mLetterListResp;
    private NotificationListResp mNotificationListResp;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_message);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because MessageContentAdapter adds these views to the pager
        // itself in instantiateItem.
        mNotificationV = inflater.inflate(R.layout.view_message_notification, null);
        mLetterV = inflater.inflate(R.layout.view_message_letter, null);
        list.add(mNotificationV);
        list.add(mLetterV);
        mTitlebar = getViewById(R.id.titlebar);
        mMessageContentvp = getViewById(R.id.vp_message_content);
        mTabRg = getViewById(R.id.rg_message_tab);
        mNotificationBrb = getViewById(R.id.brb_message_notification);
        mLetterBrb = getViewById(R.id.brb_message_letter);
        mNotificationRv = (RecyclerView) mNotificationV.findViewById(R.id.rv_message_notification);
        mLetterRv = (RecyclerView) mLetterV.findViewById(R.id.rv_message_letter);
        mNotificationEv = (EmptyView) mNotificationV.findViewById(R.id.ev_message_notification);
        mLetterEv = (EmptyView) mLetterV.findViewById(R.id.ev_message_letter);
    }


    @Override
    protected void setListener() {
        // Both title bar callbacks are empty, so its buttons do nothing on this screen.
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
            }

            @Override
            public void onClickRightCtv() {
            }
        });
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches pages without animation and shows only the current tab's EmptyView,
                // hiding the other one.
                switch (checkedId) {
                    case R.id.brb_message_notification:
                        mMessageContentvp.setCurrentItem(0, false);
                        mNotificationEv.setVisibility(View.VISIBLE);
                        mLetterEv.setVisibility(View.GONE);
                        break;
                    case R.id.brb_message_letter:
                        mMessageContentvp.setCurrentItem(1, false);
                        mLetterEv.setVisibility(View.VISIBLE);
                        mNotificationEv.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // User swiping is turned off in processLogic, so pages change through the radio listener.
        // Checking a button that is already checked fires no change, so this does not loop back.
        mMessageContentvp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mNotificationBrb.setChecked(true);
                        // Snaps shut any row left swiped open on the page being left.
                        mLetterAdapter.closeOpenedSwipeItemLayout();
                        break;
                    case 1:
                        mLetterBrb.setChecked(true);
                        mNotificationAdapter.closeOpenedSwipeItemLayout();
                        break;
                }
            }
        });
        // When the user starts dragging, the open row closes with animation, so it does not scroll
        // away with its delete button still showing.
        mLetterRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) { // 用户正在拖动
                    mLetterAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }
        });
        mNotificationRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) { // 用户正在拖动
                    mNotificationAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }
        });
        // Both adapters exist before the page listener above can run, and both lists share this
        // fragment as their click listener.
        mNotificationAdapter = new NotificationAdapter(mNotificationRv);
        mNotificationAdapter.setOnRVItemClickListener(this);
        mNotificationAdapter.setOnItemChildClickListener(this);
        mLetterAdapter = new LetterAdapter(mLetterRv);
        mLetterAdapter.setOnRVItemClickListener(this);
        mLetterAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Turns off swiping so only the tabs can change pages.
        mMessageContentvp.setAllowUserScrollable(false);
        mMessageContentvp.setAdapter(new MessageContentAdapter(list));
        mNotificationRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        mLetterRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        // One divider object serves both lists, inset on each side by the size_level2 dimension.
        ItemDivider itemDivider = new ItemDivider(mApp);
        itemDivider.setLeftRightMargin(getResources().getDimensionPixelOffset(R.dimen.size_level2));
        mNotificationRv.addItemDecoration(itemDivider);
        mLetterRv.addItemDecoration(itemDivider);
        mNotificationRv.setAdapter(mNotificationAdapter);
        mLetterRv.setAdapter(mLetterAdapter);
        // Only starts the thread; polling waits for onUserVisible.
        initHandlerThread();
    }

    /**
     * Builds the thread and a handler on its looper. The handler only forwards each code to
     * mHandler as the matching runnable, so requests and UI updates run on mHandler's thread.
     */
    private void initHandlerThread() {
        mCheckMsgThread = new HandlerThread("check-message-coming");
        mCheckMsgThread.start();
        mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_POLLING_NOTIFICATION) {
                    mHandler.post(mPollingNotificationRunnable);
                } else if (msg.what == MSG_POLLING_LETTER) {
                    mHandler.post(mPollingLetterRunnable);
                }
            }
        };
    }


    @Override
    public void onUserVisible() {
        Log.i(TAG, "onUserVisible");
        // Creates the thread if a visibility callback comes before processLogic has built it.
        if (mCheckMsgHandler == null) {
            initHandlerThread();
        }
        // The flag stops a second chain while one is running. Raising the round makes late replies
        // from an earlier chain fail their round check. Example: a round-1 request is in flight,
        // the user hides then shows the tab, and the round becomes 2. The round-1 reply compares 1
        // with 2 and schedules nothing, while the new round-2 chain carries on.
        if (!mIsPollingMsg) {
            mIsPollingMsg = true;
            mPollingRound++;
            // Both lists are fetched at once, with no initial delay.
            mCheckMsgHandler.sendEmptyMessage(MSG_POLLING_NOTIFICATION);
            mCheckMsgHandler.sendEmptyMessage(MSG_POLLING_LETTER);
        }
    }

    @Override
    public void onUserInVisible() {
        Log.i(TAG, "onUserInVisible");
        if (mCheckMsgHandler == null) {
            initHandlerThread();
        }
        // Clearing the flag comes before removing the queued messages. A runnable already posted
        // to mHandler may still finish its request, but it will see the flag as false, or a later
        // round once visible again, and will not reschedule.
        mIsPollingMsg = false;
        // Drops delayed messages still queued on the background thread and runnables already
        // posted to mHandler but not yet run.
        mCheckMsgHandler.removeMessages(MSG_POLLING_NOTIFICATION);
        mCheckMsgHandler.removeMessages(MSG_POLLING_LETTER);
        mHandler.removeCallbacks(mPollingNotificationRunnable);
        mHandler.removeCallbacks(mPollingLetterRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background looper; any delayed polling messages still queued are discarded
        // with it.
        mCheckMsgThread.quit();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Pager adapter over a fixed list of views. Each page's key object is the view itself, so
     * isViewFromObject is an identity check.
     */
    private class MessageContentAdapter extends PagerAdapter {

        List<View> messageView;

        public MessageContentAdapter(List<View> lists) {
            this.messageView = lists;
        }

        @Override
        public int getCount() {
            return messageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(messageView.get(position));
        }

        /**
         * Adds the stored view to the pager and returns that same view as the key isViewFromObject
         * matches.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(messageView.get(position), 0);
            return messageView.get(position);
        }
    }

    /**
     * Both lists report here, so the parent RecyclerView's id picks the branch. A notification is
     * first marked read on the server and opens the answer screen only on success. A letter opens
     * its detail screen at once with the sender uid.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, final int position) {
        if (parent.getId() == R.id.rv_message_notification) {
            final Notification notification = mNotificationAdapter.getItem(position);
            ApiClient.setNotificationAlreadyRead(notification.notification_id, new BBApiRespHandler<AuthModel>(mActivity, mActivity, true) {
                @Override
                protected void onSucess(AuthModel content, String msg) {
                    Intent intent = new Intent(mActivity, AnswerDetailActivity.class);
                    // The notification tapped, even if a poll has replaced the list since.
                    intent.putExtra("EXTRA_ANSWER_ID", notification.answer_id);
                    MessageFragment.this.mActivity.forward(intent);
                }
            });

        } else if (parent.getId() == R.id.rv_message_letter) {
            Intent intent = new Intent(mActivity, LetterDetailActivity.class);
            intent.putExtra("EXTRA_UID", mLetterAdapter.getItem(position).uid);
            mActivity.forward(intent);
        }
    }


    /**
     * Handles the delete button revealed by swiping and the row's root view. A root tap does the
     * same as onRVItemClick for that list.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        if (parent.getId() == R.id.rv_message_letter) {
            if (childView.getId() == R.id.tv_item_swipe_delete) {
                // The id is sent as a string, and the success handler finds the row by comparing
                // against that same string.
                SwipeDeleteLetter(String.valueOf(mLetterAdapter.getItem(position).dialog_id));
            }
            if (childView.getId() == R.id.brl_item_letter_root) {
                Intent intent = new Intent(mActivity, LetterDetailActivity.class);
                intent.putExtra("EXTRA_UID", mLetterAdapter.getItem(position).uid);
                mActivity.forward(intent);
            }
        } else if (parent.getId() == R.id.rv_message_notification) {
            if (childView.getId() == R.id.tv_item_swipe_delete_notionfication) {
                SwipeDeleteNotification(String.valueOf(mNotificationAdapter.getItem(position).notification_id));
            }
            if (childView.getId() == R.id.brl_item_notification_root) {
                // Same path as a notification row tap: mark read on the server, then open the
                // answer on success.
                final Notification notification = mNotificationAdapter.getItem(position);
                ApiClient.setNotificationAlreadyRead(notification.notification_id, new BBApiRespHandler<AuthModel>(mActivity, mActivity, true) {
                    @Override
                    protected void onSucess(AuthModel content, String msg) {
                        Intent intent = new Intent(mActivity, AnswerDetailActivity.class);
                        intent.putExtra("EXTRA_ANSWER_ID", notification.answer_id);
                        MessageFragment.this.mActivity.forward(intent);
                    }
                });
            }
        }
    }

    /**
     * Deletes on the server, then removes the row locally only after success. Just the first row
     * whose id matches is removed, and if a poll has already dropped it, nothing is removed.
     */
    private void SwipeDeleteNotification(final String notification_ids) {
        ApiClient.deleteNotification(notification_ids, new BBApiRespHandler<AuthModel>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                // Open rows are closed before removal, so the tracked open list does not keep a
                // layout for a row that no longer exists. The row is found by its id, as a poll
                // may have replaced the list since the tap.
                mNotificationAdapter.closeOpenedSwipeItemLayout();
                for (Notification notification : mNotificationAdapter.getDatas()) {
                    // Ids are compared as strings, so a notification_id of 42 matches the argument
                    // "42".
                    if (String.valueOf(notification.notification_id).equals(notification_ids)) {
                        mNotificationAdapter.removeItem(notification);
                        break;
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Adds nothing beyond the base handler's finish behaviour.
                super.onFinish();
            }

        });
    }

    /**
     * Letter deletion works the same way as notification deletion but matches rows on dialog_id,
     * for example dialog_id 7 against "7".
     */
    private void SwipeDeleteLetter(final String id) {
        ApiClient.deleteLetter(id, new BBApiRespHandler<AuthModel>(mActivity, mActivity, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                // Closes open rows first so the adapter's open list holds no layout for the row
                // being removed.
                mLetterAdapter.closeOpenedSwipeItemLayout();
                for (Letter letter : mLetterAdapter.getDatas()) {
                    if (String.valueOf(letter.dialog_id).equals(id)) {
                        mLetterAdapter.removeItem(letter);
                        break;
                    }
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Records the round when the request starts, so the check in the callback compares that value
     * with the round current when the reply arrives.
     */
    private Runnable mPollingNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            final int round = mPollingRound;
            ApiClient.getNotificationListResp(new BBApiRespHandler<NotificationListResp>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(NotificationListResp content, String msg) {
                    mNotificationListResp = content;
                    // Replaces the whole list on every poll, so positions taken from a tap now
                    // refer to the new data.
                    mNotificationAdapter.setDatas(mNotificationListResp.notify.list);
                    // An unread count of 3 shows "3" on the tab; a count of 0 or less hides the
                    // badge.
                    if (mNotificationListResp.notify.notification_unread > 0) {
                        mNotificationBrb.showTextBadge(String.valueOf(mNotificationListResp.notify.notification_unread));
                    } else {
                        mNotificationBrb.hiddenBadge();
                    }
                    // Schedules the next poll only if polling is still on and no newer round has
                    // begun since this request started.
                    if (mIsPollingMsg && round == mPollingRound) {
                        mCheckMsgHandler.sendEmptyMessageDelayed(MSG_POLLING_NOTIFICATION, POLLING_TIME);
                    }
                    // Checked after setDatas, so an empty reply switches to the empty state and a
                    // non-empty one back to the list.
                    if (mNotificationAdapter.getItemCount() == 0) {
                        mNotificationEv.showEmptyView(0);
                    } else {
                        mNotificationEv.showContentView();
                    }
                }
            });
        }
    };

    /**
     * Letter polling works the same way as notification polling, using the dialog list and the
     * pm_unread count for the tab badge.
     */
    private Runnable mPollingLetterRunnable = new Runnable() {
        @Override
        public void run() {
            final int round = mPollingRound;
            ApiClient.getLetterListResp(new BBApiRespHandler<LetterListResp>(mActivity, mActivity, false) {
                @Override
                protected void onSucess(LetterListResp content, String msg) {
                    mLetterListResp = content;
                    mLetterAdapter.setDatas(content.dialog.list);
                    if (mLetterListResp.dialog.pm_unread > 0) {
                        mLetterBrb.showTextBadge(String.valueOf(mLetterListResp.dialog.pm_unread));
                    } else {
                        mLetterBrb.hiddenBadge();
                    }
                    // Same round and flag check as notification polling, keeping the letter chain
                    // tied to the round it started in.
                    if (mIsPollingMsg && round == mPollingRound) {
                        mCheckMsgHandler.sendEmptyMessageDelayed(MSG_POLLING_LETTER, POLLING_TIME);
                    }
                    if (mLetterAdapter.getItemCount() == 0) {
                        mLetterEv.showEmptyView(0);
                    } else {
                        mLetterEv.showContentView();
                    }
                }
            });
        }
    };


    /**
     * Static, so it holds no fragment reference. It tracks the swipe layouts that are open, and
     * each open first closes and clears the others, so after an open the list holds only that
     * layout.
     */
    private static final class NotificationAdapter extends BGARecyclerViewAdapter<Notification> {
        private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<BGASwipeItemLayout>();

        public NotificationAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_notification);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_delete_notionfication);
            viewHolderHelper.setItemChildClickListener(R.id.brl_item_notification_root);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, final Notification notification) {
            // The delegate is set again on every bind because rows are recycled, so the captured
            // layout is always the one now showing this item.
            final BGASwipeItemLayout swipeItemLayout = helper.getView(R.id.sil_item_swipe_root_notification);
            swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout bgaSwipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                    // Closing the others before adding leaves only this layout tracked as open.
                    mOpenedSil.add(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout bgaSwipeItemLayout) {
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout bgaSwipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });

            BGABadgeRelativeLayout rootBrl = helper.getView(R.id.brl_item_notification_root);
            // Fills the texts through string resource templates, each with one argument from the
            // item.
            helper.setText(R.id.tv_item_notification_action, String.format(mContext.getString(R.string.param_user_agree_your_answer), notification.compellation));
            helper.setText(R.id.tv_item_notification_question, notification.question.question_content);
            helper.setText(R.id.tv_item_notification_agree, String.format(mContext.getString(R.string.param_agree_count_colon), notification.agree_count));
            helper.setText(R.id.tv_item_notification_answer, notification.answer_content);
            // Rows marked ALREADY_READ have no badge; any other flag value shows a dot.
            if (Notification.ALREADY_READ == notification.read_flag) {
                rootBrl.hiddenBadge();
            } else {
                rootBrl.showCirclePointBadge();
            }
        }

        /**
         * 关闭所有具有open状态item的BGASwipeItemLayout，并有默认的关闭动画
         */
        public void closeOpenedSwipeItemLayoutWithAnim() {
            // Asks every tracked layout to animate shut, then empties the list in one step.
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.closeWithAnim();
            }
            mOpenedSil.clear();
        }

        /**
         * 关闭所有具有open状态item的BGASwipeItemLayout
         */
        public void closeOpenedSwipeItemLayout() {
            // Same as the animated version but closes at once, for use before data changes or page
            // switches.
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.close();
            }
            mOpenedSil.clear();
        }
    }

    /**
     * Same swipe tracking as the notification adapter, with rows that also load the sender's
     * avatar through the shared ImageLoader instance.
     */
    private static final class LetterAdapter extends BGARecyclerViewAdapter<Letter> {
        private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<BGASwipeItemLayout>();

        private ImageLoader mImageLoader;

        public LetterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_letter);
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            // 设置需要点击的子控件id，在点击该控件时会自动回调onItemChildClick
            viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_delete);
            viewHolderHelper.setItemChildClickListener(R.id.brl_item_letter_root);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Letter letter) {
            // Delegate is reset on each bind for the same recycling reason as in the notification
            // adapter.
            final BGASwipeItemLayout swipeItemLayout = helper.getView(R.id.sil_item_swipe_root);
            swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout bgaSwipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                    mOpenedSil.add(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout bgaSwipeItemLayout) {
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout bgaSwipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });
            BGABadgeRelativeLayout rootBrl = helper.getView(R.id.brl_item_letter_root);
            // Loads the avatar from avatar_file into this row's ImageView.
            mImageLoader.displayImage(letter.avatar_file, (ImageView) helper.getView(R.id.iv_item_letter_avatar));
            helper.setText(R.id.tv_item_letter_compellation, letter.username);
            helper.setText(R.id.tv_item_letter_msg, letter.message);
            // A letter with 5 unread messages shows "5" on its row; 0 hides the badge.
            if (letter.unread > 0) {
                rootBrl.showTextBadge(String.valueOf(letter.unread));
            } else {
                rootBrl.hiddenBadge();
            }

        }

        /**
         * 关闭所有具有open状态item的BGASwipeItemLayout，并有默认的关闭动画
         */
        public void closeOpenedSwipeItemLayoutWithAnim() {
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.closeWithAnim();
            }
            mOpenedSil.clear();
        }

        /**
         * 关闭所有具有open状态item的BGASwipeItemLayout
         */
        public void closeOpenedSwipeItemLayout() {
            for (BGASwipeItemLayout sil : mOpenedSil) {
                sil.close();
            }
            mOpenedSil.clear();
        }
    }
}
