/*
 * Shows the splash screen with the version name and the app name in a font loaded from assets.
 * After 1.5 seconds it forwards to MainActivity when logged in, or to GuideActivity otherwise.
 * Both intents carry EXTRA_IS_NEED_CHECK_VERSION set to true. initView also refreshes Umeng's
 * online config and turns on encryption for its analytics data. Umeng is told of resume and pause.
 */
package com.vellero.bb.ui.activity.other;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.util.AuthUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

    /**
     * Boolean extra that receivers read. WelcomeActivity runs the Umeng setup only when it is
     * true, and GuideActivity sets it when it forwards to MainActivity.
     */
    public static final String EXTRA_IS_NEED_CHECK_VERSION = "EXTRA_IS_NEED_CHECK_VERSION";// 是否需要检测版本

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);

        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);

        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        TextView versionTv = getViewById(R.id.tv_splash_version);
        // The version name is shown with a leading "V".
        versionTv.setText("V" + mApp.getCurrentVersionName());
        TextView appNameTv = getViewById(R.id.tv_splash_appName);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "FZLTCXHJW.TTF");
        appNameTv.setTypeface(tf);
        // The Handler is created in processLogic on the activity's thread, so run() executes there
        // 1500 ms later. This delay runs separately from the 1000 ms CountDownTimer in initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the splash screen with back meanwhile.
                if (isFinishing()) {
                    return;
                }
                // Both branches put the same extra with the value true; only the target activity
                // differs.
                if (AuthUtil.isLogged()) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra(EXTRA_IS_NEED_CHECK_VERSION, true);
                    forwardAndFinish(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    intent.putExtra(EXTRA_IS_NEED_CHECK_VERSION, true);
                    forwardAndFinish(intent);
                }
            }
        }, 1500);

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
