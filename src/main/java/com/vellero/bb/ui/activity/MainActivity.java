/*
 * Hosts four fragment pages in a pager with swiping turned off, kept in step with a radio-group
 * tab bar. Pages map as 0 article, 1 home, 2 message, 3 mine, and both the page listener and the
 * tab listener must keep that same mapping. Fragments are created on first request and cached in
 * fields, which lets onStart and onStop tell the message fragment when it becomes visible or
 * hidden while it is the current page.
 */
package com.vellero.bb.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bingoogolapple.bgabanner.BGAViewPager;

import com.vellero.bb.R;
import com.vellero.bb.ui.fragment.ArticleFragment;
import com.vellero.bb.ui.fragment.BaseFragment;
import com.vellero.bb.ui.fragment.HomeFragment;
import com.vellero.bb.ui.fragment.MessageFragment;
import com.vellero.bb.ui.fragment.MineFragment;
import com.vellero.bb.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity {
    private BGAViewPager mContentVp;
    private RadioGroup mTabRg;
    private RadioButton mHomeRb;
    private RadioButton mArticleRb;
    private RadioButton mMessageRb;
    private RadioButton mMineRb;

    private HomeFragment mHomeFragment;
    private ArticleFragment mArticleFragment;
    private MessageFragment mMessageFragment;
    private MineFragment mMineFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        mContentVp = (BGAViewPager) getViewById(R.id.vp_main_content);
        mTabRg = (RadioGroup) getViewById(R.id.rg_main_tab);
        mHomeRb = (RadioButton) getViewById(R.id.rb_main_home);
        mArticleRb = (RadioButton) getViewById(R.id.rb_main_article);
        mMessageRb = (RadioButton) getViewById(R.id.rb_main_message);
        mMineRb = (RadioButton) getViewById(R.id.rb_main_mine);
    }

    @Override
    protected void setListener() {
        mContentVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking a button here fires the tab listener, which selects the same page again
                // without animation.
                switch (position) {
                    case 0:
                        mArticleRb.setChecked(true);
                        break;
                    case 1:
                        mHomeRb.setChecked(true);
                        break;
                    case 2:
                        mMessageRb.setChecked(true);
                        break;
                    case 3:
                        mMineRb.setChecked(true);
                        break;
                }
            }
        });
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_main_home:
                        // false skips the page-change animation, so tapping a tab switches at
                        // once.
                        mContentVp.setCurrentItem(1, false);
                        break;
                    case R.id.rb_main_article:
                        mContentVp.setCurrentItem(0, false);
                        break;
                    case R.id.rb_main_message:
                        mContentVp.setCurrentItem(2, false);
                        break;
                    case R.id.rb_main_mine:
                        mContentVp.setCurrentItem(3, false);
                        break;
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // With swiping off, pages change only through the tab bar.
        mContentVp.setAllowUserScrollable(false);
        mContentVp.setAdapter(new ContentAdapter(getSupportFragmentManager()));

        if (getIntent().getBooleanExtra("EXTRA_IS_NEED_CHECK_VERSION", false)) {
            // Update checking through the analytics library runs only when the launching intent
            // asks for it.
            mApp.initUmeng(this);
            Logger.i(TAG, "检测友盟升级");
        }
    }

    @Override
    public void onBackPressed() {
        // Analytics is told the process ends on each back press, then exitWithDoubleClick decides
        // what happens.
        MobclickAgent.onKillProcess(this);
        mApp.exitWithDoubleClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the message page gets visibility calls, and only when it is current and has already
        // been created.
        if (mContentVp.getCurrentItem() == 2 && mMessageFragment != null) {
            mMessageFragment.onUserVisible();
        }
    }

    @Override
    protected void onStop() {
        // Called before super.onStop so the fragment is told it is hidden while the activity is
        // still stopping.
        if (mContentVp.getCurrentItem() == 2 && mMessageFragment != null) {
            mMessageFragment.onUserInVisible();
        }
        super.onStop();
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


    private class ContentAdapter extends FragmentPagerAdapter {
        public ContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for a page; getCount keeps positions within 0 to 3, so the switch never falls
            // through with null.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (mArticleFragment == null) {
                        mArticleFragment = new ArticleFragment();
                    }
                    fragment = mArticleFragment;
                    break;
                case 1:
                    if (mHomeFragment == null) {
                        mHomeFragment = new HomeFragment();
                    }
                    fragment = mHomeFragment;
                    break;
                case 2:
                    if (mMessageFragment == null) {
                        mMessageFragment = new MessageFragment();
                    }
                    fragment = mMessageFragment;
                    break;
                case 3:
                    if (mMineFragment == null) {
                        mMineFragment = new MineFragment();
                    }
                    fragment = mMineFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
