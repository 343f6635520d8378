/*
 * Third step of composing a question: the user picks up to three domains from a server-loaded list
 * and then submits the draft kept by QuestionDraftsUtil. When the list loads, saved domain ids are
 * restored into mSelectedDomains before the adapter receives the list. Tapping a row toggles both
 * the row's Domain.selected flag and its membership in mSelectedDomains, and the adapter draws a
 * marker on selected rows. The title bar's right action submits: a draft question id of 0 creates
 * a new question, any other id updates that question, and success clears the draft. Back saves the
 * current picks to the draft and returns to AddQuestion2Activity.
 */
package com.vellero.bb.ui.activity.question;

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
import com.vellero.bb.model.resp.AddQuestion;
import com.vellero.bb.model.resp.AllDomain;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.widget.EmptyView;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddQuestion3Activity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 已选中的领域(最多3个)
     */
    private List<Domain> mSelectedDomains = new ArrayList<>();
    /**
     * 全部领域
     */
    private AllDomain mDomainCategorys;

    /**
     * 数据展示
     */
    private ListView mDataElv;
    /**
     * 问题领域Adapter
     */
    private AddQuestionDomainAdapter mDomainAdapter;
    /**
     * 空View
     */
    private EmptyView mEmptyView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addquestion3);
        mTitlebar = getViewById(R.id.titlebar);
        mDataElv = getViewById(R.id.elv_domain_data);
        mEmptyView = getViewById(R.id.emptyview);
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
                submit();
            }
        });
        getViewById(R.id.btn_empty_refresh).setOnClickListener(this);
        mDataElv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mDomainAdapter = new AddQuestionDomainAdapter();
        mDataElv.setAdapter(mDomainAdapter);
        loadAllDomain();
    }


    /**
     * 加载所有的领域分类
     */
    private void loadAllDomain() {
        ApiClient.loadAllDomain(new BBApiRespHandler<AllDomain>(this, this, true) {
            @Override
            protected void onSucess(AllDomain content, String msg) {
                mDomainCategorys = content;
                // The restore runs before setDatas, so the list is already marked with restored
                // picks when it is first drawn.
                initSelectedDomains();
                mDomainAdapter.setDatas(mDomainCategorys.list);
            }

            @Override
            protected void onFinish() {
                // Once any load has succeeded the field stays set, so a later failed refresh still
                // shows the content view.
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
        // A tap on a selected row unselects it. A tap that would add a fourth pick is refused with
        // a toast and changes nothing.
        if (mSelectedDomains.contains(domain)) {
            domain.selected = Domain.NOT_SELECTED;
            mSelectedDomains.remove(domain);
            // notifyDataSetChanged makes fillData redraw each row's marker from the changed flag.
            mDomainAdapter.notifyDataSetChanged();
        } else {
            if (mSelectedDomains.size() < 3) {
                domain.selected = Domain.ALREADY_SELECTED;
                mSelectedDomains.add(domain);
                mDomainAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(R.string.invalid_update_domain_tip);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saving first keeps the picks in the draft, so initSelectedDomains can restore them when
        // this step opens again.
        saveDomains();
        backwardAndFinish(AddQuestion2Activity.class);
    }

    /**
     * 保存领域
     */
    private void saveDomains() {
        QuestionDraftsUtil.saveDomainIds(mSelectedDomains);
    }

    /**
     * 初始化选中的领域
     */
    public void initSelectedDomains() {
        // 原先已选中的领域Id集合
        List<Integer> domainIds = QuestionDraftsUtil.getDomainIds();
        // Nothing is restored when the draft holds no ids or the server list is null.
        if (domainIds != null && domainIds.size() > 0) {
            if (mDomainCategorys.list != null) {
                // Walks the server list, so only ids still present on the server are matched, in
                // server order. The size check stops adding after three matches.
                for (Domain domain : mDomainCategorys.list) {
                    for (int i = 0; i < domainIds.size(); i++) {
                        // Compares a long with an Integer, so the Integer is unboxed and the
                        // values are compared rather than references.
                        if (domain.id == domainIds.get(i) && mSelectedDomains.size() < 3) {
                            domain.selected = Domain.ALREADY_SELECTED;
                            mSelectedDomains.add(domain);
                        }
                    }
                }
            }
        }
    }

    /**
     * 提交问题
     */
    private void submit() {
        int count = mSelectedDomains.size();
        // This check also keeps the substring below from being given -1 on an empty string.
        if (count == 0) {
            ToastUtil.show(R.string.invalid_question_domain_emp_tip);
        } else {
            String fields = "";
            // Example: ids 4 and 9 build "4,9,", and the trim below cuts the trailing comma to
            // leave "4,9".
            for (int i = 0; i < count; i++) {
                fields += mSelectedDomains.get(i).id + ",";
            }
             fields = fields.substring(0, fields.length() - 1);
            // A draft id of 0 marks a question that has not been created yet.
            if (QuestionDraftsUtil.getQuestionId() == 0) {
                addQuestion(fields);
            } else {
                modifyQuestion(fields);
            }

        }
    }

    /**
     * 添加问题
     *
     * @param fields 相关领域id ,号分割
     */
    private void addQuestion(String fields) {
        ApiClient.addQuestion(QuestionDraftsUtil.getQuestionTitle(), QuestionDraftsUtil.getQuestionDesc(), fields,
                new BBApiRespHandler<AddQuestion>(this, this, true) {
                    @Override
                    protected void onSucess(AddQuestion content, String msg) {
                        // 清空问题草稿
                        QuestionDraftsUtil.clearQuestion();
                        // The new question's id from the response opens its detail screen, which
                        // replaces this one.
                        Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
                        intent.putExtra("EXTRA_QUESTION_ID", content.question.question_id);
                        forwardAndFinish(intent);
                    }
                });
    }

    /**
     * 修改问题
     *
     * @param fields 相关领域id ,号分割
     */
    public void modifyQuestion(String fields) {
        // The draft is cleared only on success, so a failed save keeps the user's input for
        // another try.
        ApiClient.saveQuestion(QuestionDraftsUtil.getQuestionId(), QuestionDraftsUtil.getQuestionTitle(), QuestionDraftsUtil.getQuestionDesc(),
                fields, new BBApiRespHandler<AuthModel>(this, this, true) {
                    @Override
                    protected void onSucess(AuthModel content, String msg) {
                        // 清空问题草稿
                        QuestionDraftsUtil.clearQuestion();
                        // Goes back instead of opening a detail screen, unlike addQuestion.
                        backward();
                    }
                });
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

    /**
     * 问题领域 Adapter
     */
    private static class AddQuestionDomainAdapter extends BGAAdapterViewAdapter<Domain> {
        public AddQuestionDomainAdapter() {
            super(App.getInstance(), R.layout.item_domain_domain);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
            super.setItemChildListener(viewHolderHelper);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Domain domain) {
            viewHolderHelper.setText(R.id.tv_item_domain_domain, domain.title);
            // The marker view is GONE rather than hidden for unselected rows, so it takes up no
            // space in the row.
            if (domain.selected == Domain.ALREADY_SELECTED) {
                viewHolderHelper.setVisibility(R.id.tv_item_domain_select, View.VISIBLE);
            } else {
                viewHolderHelper.setVisibility(R.id.tv_item_domain_select, View.GONE);
            }
        }
    }
}
