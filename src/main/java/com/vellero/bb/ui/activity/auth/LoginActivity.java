/*
 * Login screen. It reads the phone number and password, checks both with PatternUtil, and on a
 * successful request saves the returned member through AuthUtil before replacing itself with
 * MainActivity. The title bar's left button and the back key both return to WelcomeActivity with
 * the backward animation. The right button replaces this screen with RegisterActivity, and the
 * forgot-password link opens FindpwdActivity on top of it. onResume and onPause report the screen
 * to the analytics agent.
 */
package com.vellero.bb.ui.activity.auth;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private EditText mPhoneEt;
    private EditText mPwdEt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        mTitlebar = getViewById(R.id.titlebar);
        mPhoneEt = getViewById(R.id.et_login_phone);
        mPwdEt = getViewById(R.id.et_login_pwd);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backwardAndFinish(WelcomeActivity.class);
            }

            @Override
            public void onClickRightCtv() {
                forwardAndFinish(RegisterActivity.class);
            }
        });

        mPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action starts a login. Because true is returned for every action id,
                // other editor actions are consumed and do nothing.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return true;
            }
        });

        // Both views share this activity's onClick, which switches on the view id.
        getViewById(R.id.btn_login_login).setOnClickListener(this);
        getViewById(R.id.tv_login_forgetPwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_login:
                login();
                break;
            case R.id.tv_login_forgetPwd:
                // Uses forward, not forwardAndFinish, so the login screen stays underneath and
                // back returns here.
                forward(FindpwdActivity.class);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        String phone = mPhoneEt.getText().toString().trim();
        // Both inputs are trimmed before checking, so surrounding spaces never reach the request.
        String pwd = mPwdEt.getText().toString().trim();

        // If either check fails, the method returns without sending a request.
        if (PatternUtil.checkPhone(phone) && PatternUtil.checkPwd(pwd)) {
            KeyboardUtil.closeKeyboard(this);
            // Only the success callback is overridden. The member is saved before MainActivity is
            // started and this screen is closed.
            ApiClient.login(phone, pwd, new BBApiRespHandler<AuthModel>(this, this, true) {
                @Override
                protected void onSucess(AuthModel content, String msg) {
                    ToastUtil.show(R.string.toast_login_success);
                    AuthUtil.updateMember(content.member);
                    forwardAndFinish(MainActivity.class);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish; it reopens WelcomeActivity with the backward animation.
        backwardAndFinish(WelcomeActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is paired with the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
