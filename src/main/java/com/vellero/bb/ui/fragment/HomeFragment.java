/*
 * Hosts the all-questions and hot-questions lists as two pages of a pager kept in step with a
 * two-button tab bar, and opens search or the ask-question screen. Checking a tab moves the pager
 * to page 0 or 1 without animation, and selecting a page by swipe checks the matching tab, so tabs
 * and pages must keep the same order. The page fragments are held in fields so the pager adapter
 * reuses them.
 */
package com.vellero.bb.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import cn.bingoogolapple.bgabanner.BGAViewPager;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.question.AddQuestion1Activity;
import com.vellero.bb.ui.activity.question.SearchActivity;
import com.vellero.bb.util.QuestionDraftsUtil;

public class HomeFragment extends BaseFragment {

    /** 问题列表分页 */
    private BGAViewPager mHomeContentVp;

    /** 全部问题界面 */
    private QuestionAllFragment mQuestionAllFragment;
    /** 热门问题界面 */
    private QuestionHotFragemnt mQuestionHotFragment;

    /**
     * Its checked button picks the pager page: brb_question_all maps to page 0 and
     * brb_question_hot to page 1.
     */
    private RadioGroup mTabHomeRg;
    private BGABadgeRadioButton mQuestionAllBrb;
    private BGABadgeRadioButton mQuestionHotBrb;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home);
        mHomeContentVp = getViewById(R.id.vp_question_content);
        mTabHomeRg = getViewById(R.id.rg_question_home_tab);
        mQuestionAllBrb = getViewById(R.id.brb_question_all);
        mQuestionHotBrb = getViewById(R.id.brb_question_hot);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.et_home_search).setOnClickListener(this);
        getViewById(R.id.iv_home_ask_question).setOnClickListener(this);

        mTabHomeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.brb_question_all:
                        // false jumps straight to the page with no scroll animation; checked ids
                        // other than the two tabs are ignored.
                        mHomeContentVp.setCurrentItem(0, false);
                        break;
                    case R.id.brb_question_hot:
                        mHomeContentVp.setCurrentItem(1, false);
                        break;
                }
            }
        });
        mHomeContentVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Syncs the tab bar after a swipe; positions beyond 1 have no tab and are
                        // ignored.
                        mQuestionAllBrb.setChecked(true);
                        break;
                    case 1:
                        mQuestionHotBrb.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Page order here must match the tab order: 0 is all questions, 1 is hot questions. The
        // pages are this fragment's children, so they are kept and restored with it.
        mHomeContentVp.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_home_search) {
            mActivity.forward(SearchActivity.class);
        } else if (v.getId() == R.id.iv_home_ask_question) {
            //重置提问草稿
            QuestionDraftsUtil.clearQuestion();
            mActivity.forward(AddQuestion1Activity.class);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child fragment manager holds no fragment
     * for that position yet; the result is kept in a field so a later call returns the same
     * instance.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the two tabs and the two cases in getItem.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; a count of 2 keeps the pager from
            // asking for one.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (mQuestionAllFragment ==null) {
                        mQuestionAllFragment =new QuestionAllFragment();
                    }
                    fragment = mQuestionAllFragment;
                    break;
                case 1:
                    if (mQuestionHotFragment == null) {
                        mQuestionHotFragment = new QuestionHotFragemnt();
                    }
                    fragment = mQuestionHotFragment;
                    break;
            }
            return fragment;
        }
    }
}
