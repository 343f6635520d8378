/*
 * Shows three guide pages in a banner, then sends the user on to MainActivity when logged in or to
 * WelcomeActivity otherwise. processLogic first calls checkVersion, which ends the guide at once
 * if SPUtil already has a key equal to the current version name, and otherwise runs the Umeng
 * setup. onClick stores that key as true and then finishes the guide. Umeng analytics is told of
 * resume and pause, and back goes through the app's double-press exit.
 */
package com.vellero.bb.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.Logger;
import com.vellero.bb.util.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * 引导页 Pager
     */
    private BGABanner mPagerBanner;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        mPagerBanner = getViewById(R.id.banner_guide_pager);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        checkVersion();
        // Three pages are inflated with no parent and shown in the banner in the order they are
        // added.
        List<View> views = new ArrayList<>();
        views.add(getLayoutInflater().inflate(R.layout.view_guide_one, null));
        views.add(getLayoutInflater().inflate(R.layout.view_guide_two, null));
        views.add(getLayoutInflater().inflate(R.layout.view_guide_three, null));
        mPagerBanner.setData(views);
    }

    /**
     * 检查当前版本是否已看过引导页,已看过则直接完成引导,否则检测友盟升级
     */
    private void checkVersion() {
        if (SPUtil.hasKey(App.getInstance().getCurrentVersionName())) {
            finishGuide();
        } else {
            mApp.initUmeng(this);
            Logger.i(TAG, "检测友盟升级");
        }
    }

    @Override
    public void onClick(View v) {
        // The key is the version name, so once a new version name is in use checkVersion finds no
        // key and the guide shows again.
        SPUtil.putBoolean(mApp.getCurrentVersionName(), true);
        finishGuide();
    }

    /**
     * 完成引导,如果已登录,则去首页
     */
    private void finishGuide() {
        if (AuthUtil.isLogged()) {
            Intent intent = new Intent(this, MainActivity.class);
            // Sets the same version-check extra that SplashActivity sets, so MainActivity gets it
            // on both routes.
            intent.putExtra(SplashActivity.EXTRA_IS_NEED_CHECK_VERSION, true);
            forwardAndFinish(intent);
        } else {
            forwardAndFinish(WelcomeActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        // Umeng is told about the process ending before the app's double-press exit handling runs.
        MobclickAgent.onKillProcess(this);
        mApp.exitWithDoubleClick();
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
}
