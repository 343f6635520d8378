/*
 * Resets a password in two steps: first request an SMS code for a phone number, then submit the
 * phone, code, new password and confirmation. Both steps check their fields with PatternUtil
 * before any request, close the keyboard, and call ApiClient with a BBApiRespHandler whose success
 * callback moves the UI on. A successful code request focuses the code field and starts the
 * button's countdown. A successful reset shows a toast and goes back. onResume and onPause report
 * the screen to the analytics agent.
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
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.widget.VCodeButton;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码
 */
public class FindpwdActivity extends BaseActivity {
    private EditText mPhoneEt;
    private EditText mSmsVcodeEt;
    private EditText mPwdEt;
    private EditText mCpwdEt;
    private VCodeButton mSmsVcodeBtn;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_findpwd);

        mTitlebar = getViewById(R.id.titlebar);
        mPhoneEt = getViewById(R.id.et_findpwd_phone);
        mSmsVcodeEt = getViewById(R.id.et_findpwd_smsVcode);
        mPwdEt = getViewById(R.id.et_findpwd_pwd);
        mCpwdEt = getViewById(R.id.et_findpwd_cpwd);
        mSmsVcodeBtn = getViewById(R.id.btn_findpwd_smsVcode);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });

        // The Go key on the confirmation field submits exactly as the confirm button does.
        mCpwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitFindPwdInfo();
                }
                return true;
            }
        });

        mSmsVcodeBtn.setOnClickListener(this);
        getViewById(R.id.btn_findpwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_findpwd_smsVcode:
                getSmsVcode();
                break;
            case R.id.btn_findpwd_confirm:
                submitFindPwdInfo();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsVcode() {
        String phone = mPhoneEt.getText().toString().trim();

        // When checkPhone returns false, no request is made and the keyboard stays open.
        if (PatternUtil.checkPhone(phone)) {
            KeyboardUtil.closeKeyboard(this);
            ApiClient.findpwdGetSmsVcode(phone, new BBApiRespHandler<String>(this, this, true) {
                @Override
                protected void onSucess(String content, String msg) {
                    ToastUtil.show(R.string.toast_sms_vcode_success);
                    mSmsVcodeEt.requestFocus();
                    // The countdown starts only after the request succeeds, so a failed request
                    // does not start it.
                    mSmsVcodeBtn.startTimeCount();
                }
            });
        }
    }

    /**
     * 提交找回密码信息
     */
    private void submitFindPwdInfo() {
        String phone = mPhoneEt.getText().toString().trim();
        String smsVcode = mSmsVcodeEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        String cpwd = mCpwdEt.getText().toString().trim();

        // && stops at the first failing check; pwd and cpwd are compared after trimming, so "abc "
        // and "abc" count as equal.
        if (PatternUtil.checkPhone(phone) && PatternUtil.checkSmsVcode(smsVcode) && PatternUtil.checkPwd(pwd) && PatternUtil.checkIsEqualsPwd(pwd, cpwd)) {
            KeyboardUtil.closeKeyboard(this);
            // Both the password and its confirmation are sent to the server.
            ApiClient.findpwd(phone, smsVcode, pwd, cpwd, new BBApiRespHandler<String>(this, this, true) {
                @Override
                protected void onSucess(String content, String msg) {
                    ToastUtil.show(R.string.toast_findpwd_success);
                    backward();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so each visible period of this screen is reported to
        // the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
