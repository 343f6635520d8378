/*
 * Landing screen for users who are not logged in. Two buttons fade in, and each leads to
 * LoginActivity or RegisterActivity, replacing this screen through forwardAndFinish. The Umeng
 * setup runs only when the launching intent carries EXTRA_IS_NEED_CHECK_VERSION as true. Back
 * notifies Umeng and then goes through the app's double-press exit.
 */
package com.vellero.bb.ui.activity.other;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.auth.RegisterActivity;
import com.vellero.bb.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void setListener() {
        getViewById(R.id.btn_welcome_login).setOnClickListener(this);
        getViewById(R.id.btn_welcome_register).setOnClickListener(this);
        // A single animation instance is attached to both buttons, so they fade in together.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);//第一个参数指开始的透明度，第二个指结束的透明度
        animation.setDuration(2000); //时间
        getViewById(R.id.btn_welcome_login).setAnimation(animation);
        getViewById(R.id.btn_welcome_register).setAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in setListener are handled; any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.btn_welcome_login:
                forwardAndFinish(LoginActivity.class);
                break;
            case R.id.btn_welcome_register:
                forwardAndFinish(RegisterActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onKillProcess(this);
        mApp.exitWithDoubleClick();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The extra defaults to false. GuideActivity.finishGuide starts this screen without the
        // extra, so on that path the setup is skipped here.
        if (getIntent().getBooleanExtra(SplashActivity.EXTRA_IS_NEED_CHECK_VERSION, false)) {
            mApp.initUmeng(this);
            Logger.i(TAG, "检测友盟升级");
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
}
