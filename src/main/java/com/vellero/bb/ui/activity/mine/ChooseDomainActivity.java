/*
 * Lets the user pick up to three domains from a list the server provides and submit them.
 * loadAllDomain fetches the list, puts the items the server already marks as selected into
 * mSelectedDomains, and hands the list to the adapter. onItemClick changes each Domain's selected
 * flag and its place in mSelectedDomains together, so the mark drawn by the adapter and the
 * submitted list always agree. The title bar's right control calls updateDomain, which sends the
 * chosen ids and, on success, returns their titles to the caller as the activity result.
 */
package com.vellero.bb.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Domain;
import com.vellero.bb.model.resp.ChooseDomain;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseDomainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Key of the result extra that holds the chosen titles joined by commas; it is set only after
     * the server accepts the update.
     */
    public static final String EXTRA_FIELD = "EXTRA_FIELD";

    private ListView mDataElv;
    private ChooseDomainAdapter mDomainAdapter;
    private EmptyView mEmptyView;
    /**
     * Last successful response; it stays null until one arrives, and onFinish uses that to choose
     * between the empty view and the content.
     */
    private ChooseDomain mDomainCategorys;
    /**
     * Domains chosen so far, in the order they were loaded or tapped; onItemClick caps its size at
     * three, and updateDomain submits the items in this order.
     */
    private List<Domain> mSelectedDomains = new ArrayList<Domain>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_domain);
        mTitlebar = getViewById(R.id.titlebar);
        mDataElv = getViewById(R.id.elv_domain_data);
        mEmptyView = getViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {
                updateDomain();
            }
        });
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mDataElv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mDomainAdapter = new ChooseDomainAdapter();
        mDataElv.setAdapter(mDomainAdapter);
        loadAllDomain();
    }

    private void loadAllDomain() {
        ApiClient.getGoodAtDomain(new BBApiRespHandler<ChooseDomain>(this, this, true) {
            @Override
            protected void onSucess(ChooseDomain content, String msg) {
                mDomainCategorys = content;
                // Only items the server flags as ALREADY_SELECTED enter mSelectedDomains, so
                // choices saved earlier count toward the limit of three.
                if (mDomainCategorys.fields != null && mDomainCategorys.fields.size() > 0) {
                    for (Domain domain : mDomainCategorys.fields) {
                        if (domain.selected == Domain.ALREADY_SELECTED) {
                            mSelectedDomains.add(domain);
                        }
                    }
                }
                mDomainAdapter.setDatas(mDomainCategorys.fields);
            }

            @Override
            protected void onFinish() {
                // A null mDomainCategorys here means no load has succeeded yet, so the empty view
                // and its refresh button are shown instead of the list.
                if (mDomainCategorys == null) {
                    mEmptyView.showEmptyView(R.string.toast_no_domain);
                } else {
                    mEmptyView.showContentView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_empty_refresh) {
            loadAllDomain();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Domain domain = mDomainAdapter.getItem(position);
        // Tapping a chosen item clears its flag and removes it from the list; both change together
        // because fillData draws the mark from the flag while the limit counts the list.
        if (mSelectedDomains.contains(domain)) {
            domain.selected = Domain.NOT_SELECTED;
            mSelectedDomains.remove(domain);
            mDomainAdapter.notifyDataSetChanged();
        } else {
            // A fourth pick is refused with a toast and nothing changes. For example, with three
            // chosen, tapping an unchosen item leaves every flag as it was.
            if (mSelectedDomains.size() < 3) {
                domain.selected = Domain.ALREADY_SELECTED;
                mSelectedDomains.add(domain);
                mDomainAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(R.string.invalid_update_domain_tip);
            }
        }
    }

    private void updateDomain() {
        int count = mSelectedDomains.size();
        // An empty choice is refused; this also guarantees that the strings built below are
        // non-empty before their trailing comma is cut.
        if (count == 0) {
            ToastUtil.show(R.string.invalid_update_domain_emp_tip);
        } else {
            String fields = "";
            String filedNames = "";
            for (int i = 0; i < count; i++) {
                // Each id and title is followed by a comma. For example, ids 4 and 9 give "4,9,",
                // which the substring below trims to "4,9".
                fields += mSelectedDomains.get(i).id + ",";
                filedNames += mSelectedDomains.get(i).title + ",";
            }
            fields = fields.substring(0, fields.length() - 1);
            // Held in a separate local so the anonymous handler below can capture it as
            // effectively final.
            String finalFiledNames = filedNames.substring(0, filedNames.length() - 1);
            ApiClient.updateDomain(fields, new BBApiRespHandler<AuthModel>(this, this, true) {
                @Override
                protected void onSucess(AuthModel content, String msg) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_FIELD, finalFiledNames);
                    // The caller gets RESULT_OK with the titles only after the server accepts the
                    // update; leaving the screen any other way sets no result here.
                    setResult(Activity.RESULT_OK, intent);
                    backward();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics page tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows each Domain's title, plus the selection mark only when its flag is ALREADY_SELECTED,
     * so notifyDataSetChanged must follow any change to a flag.
     */
    private static class ChooseDomainAdapter extends BGAAdapterViewAdapter<Domain> {
        public ChooseDomainAdapter() {
            super(App.getInstance(), R.layout.item_domain_domain);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            super.setItemChildListener(viewHolderHelper);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Domain model) {
            viewHolderHelper.setText(R.id.tv_item_domain_domain, model.title);
            if (model.selected == Domain.ALREADY_SELECTED) {
                viewHolderHelper.setVisibility(R.id.tv_item_domain_select, View.VISIBLE);
            } else {
                viewHolderHelper.setVisibility(R.id.tv_item_domain_select, View.GONE);
            }
        }
    }
}
