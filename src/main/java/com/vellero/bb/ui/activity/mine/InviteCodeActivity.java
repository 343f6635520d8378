/*
 * Lists the user's invitation codes in a pull-to-refresh list and lets the user copy any code not
 * yet used. processLogic starts a refresh, which calls onBGARefreshLayoutBeginRefreshing to fetch
 * the list and replace the adapter's data, and onFinish ends the refresh indicator. The adapter is
 * created in setListener and attached in processLogic, so setListener has to run first. Each row
 * shows the code, its state, and either the person who used it or a copy action, plus divider
 * lines chosen by the row's position.
 */
package com.vellero.bb.ui.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.resp.InviteCode;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.widget.BBRefreshViewHolder;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.ClipboardUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class InviteCodeActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener {
    private RecyclerView mContentRv;
    private InviteCodeAdapter mInviteCodeAdapter;
    private BGARefreshLayout mRefreshLayout;
    private EmptyView mEmptyView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_code);
        mTitlebar = getViewById(R.id.titlebar);
        mEmptyView = getViewById(R.id.emptyview);
        mRefreshLayout = getViewById(R.id.refreshlayout);
        mContentRv = getViewById(R.id.rv_invite_code_content);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mRefreshLayout.setDelegate(this);
        // The adapter is built here so the child click listener can be set on it; processLogic
        // attaches it later and would find it null if this had not run.
        mInviteCodeAdapter = new InviteCodeAdapter(mContentRv);
        mInviteCodeAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRefreshLayout.setRefreshViewHolder(new BBRefreshViewHolder(mApp, false));
        mContentRv.setLayoutManager(new LinearLayoutManager(mApp, LinearLayoutManager.VERTICAL, false));
        mContentRv.setAdapter(mInviteCodeAdapter);
        // Starting the refresh calls the refresh delegate below, which performs the first load; no
        // separate load call is made.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        ApiClient.getInviteCodeList(new BBApiRespHandler<InviteCode>(this, this, true) {
            @Override
            protected void onSucess(InviteCode content, String msg) {
                // Each successful response replaces the whole list instead of adding to it.
                mInviteCodeAdapter.setDatas(content.invitation);
            }

            @Override
            protected void onFinish() {
                // The indicator is ended here rather than in onSucess, so ending it does not
                // depend on a successful response.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false turns down load-more, so the list holds only what one refresh returns.
        return false;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        InviteCode.Invitation invitation = mInviteCodeAdapter.getItem(position);
        // Only the right-hand view of an unused code copies it. On a used row, that view shows the
        // name of whoever used the code, and taps on it do nothing.
        if (childView.getId() == R.id.tv_item_invite_code_right && invitation.active_status != InviteCode.ACTIVED) {
            ClipboardUtil.clip(invitation.invitation_code);
            ToastUtil.show(R.string.toast_invitecode_already_copy);
        }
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

    private static class InviteCodeAdapter extends BGARecyclerViewAdapter<InviteCode.Invitation> {
        public InviteCodeAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_invite_code);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper) {
            // Registers the right-hand view for child clicks, which reach onItemChildClick with
            // the row position.
            helper.setItemChildClickListener(R.id.tv_item_invite_code_right);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, InviteCode.Invitation model) {
            TextView leftTv = helper.getView(R.id.tv_item_invite_code_left);
            TextView centerTv = helper.getView(R.id.tv_item_invite_code_center);
            TextView rightTv = helper.getView(R.id.tv_item_invite_code_right);
            // Colors are looked up on every bind: used codes get black_middle, unused codes get
            // black_dark, and the right-hand text is always orange.
            int usedColor = mContext.getResources().getColor(R.color.black_middle);
            int unusedColor = mContext.getResources().getColor(R.color.black_dark);
            leftTv.setText(model.invitation_code);
            // For a used code, the right-hand view shows compellation instead of the copy action.
            if (model.active_status == InviteCode.ACTIVED) {//已用
                leftTv.setTextColor(usedColor);
                centerTv.setTextColor(usedColor);
                centerTv.setText(R.string.already_used);
                rightTv.setText(model.compellation);
            } else {//未用
                leftTv.setTextColor(unusedColor);
                centerTv.setTextColor(unusedColor);
                centerTv.setText(R.string.not_used);
                rightTv.setText(R.string.copy);
            }
            rightTv.setTextColor(mContext.getResources().getColor(R.color.orange_light_normal));
            //设置分割线
            if (getItemCount() == 1) {//只有一个
                helper.setVisibility(R.id.v_item_invite_code_topline, View.VISIBLE);
                helper.setVisibility(R.id.v_item_invite_code_bottomline, View.VISIBLE);
                helper.setVisibility(R.id.v_item_invite_code_lrline, View.GONE);
            } else if (position == 0) {// top
                helper.setVisibility(R.id.v_item_invite_code_topline, View.VISIBLE);
                helper.setVisibility(R.id.v_item_invite_code_bottomline, View.GONE);
                helper.setVisibility(R.id.v_item_invite_code_lrline, View.VISIBLE);
            } else if (position == getItemCount() - 1) {//bottom
                helper.setVisibility(R.id.v_item_invite_code_topline, View.GONE);
                helper.setVisibility(R.id.v_item_invite_code_bottomline, View.VISIBLE);
                helper.setVisibility(R.id.v_item_invite_code_lrline, View.GONE);
            } else {//middle
                helper.setVisibility(R.id.v_item_invite_code_topline, View.GONE);
                helper.setVisibility(R.id.v_item_invite_code_bottomline, View.GONE);
                helper.setVisibility(R.id.v_item_invite_code_lrline, View.VISIBLE);
            }
        }
    }
}
