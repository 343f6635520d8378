/*
 * Registers a new member from an invite code, name, phone, SMS code and password, then signs them
 * in. Requesting the SMS code needs a valid invite code and phone. Registration checks all five
 * fields and then also requires the protocol checkbox before calling ApiClient.register. On
 * success the returned member is stored through AuthUtil and MainActivity replaces this screen.
 * Going back, by the title bar or the back key, finishes into WelcomeActivity, while the title
 * bar's right button swaps to LoginActivity.
 */
package com.vellero.bb.ui.activity.auth;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.other.ProtocolActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;
import com.vellero.bb.ui.widget.VCodeButton;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册逇界面
 */
public class RegisterActivity extends BaseActivity {
    private EditText mInviteCodeEt;
    private EditText mNameEt;
    private EditText mPhoneEt;
    private EditText mSmsVcodeEt;
    private EditText mPwdEt;
    private VCodeButton mSmsVcodeBtn;
    private CheckBox mProtocolCb;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);

        mTitlebar = getViewById(R.id.titlebar);
        mInviteCodeEt = getViewById(R.id.et_register_inviteCode);
        mNameEt = getViewById(R.id.et_register_name);
        mPhoneEt = getViewById(R.id.et_register_phone);
        mSmsVcodeEt = getViewById(R.id.et_register_smsVcode);
        mPwdEt = getViewById(R.id.et_register_pwd);
        mSmsVcodeBtn = getViewById(R.id.btn_register_smsVcode);
        mProtocolCb = getViewById(R.id.cb_register_protocol);

    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                // Leads to WelcomeActivity rather than the previous screen, the same as
                // onBackPressed.
                backwardAndFinish(WelcomeActivity.class);
            }

            @Override
            public void onClickRightCtv() {
                forwardAndFinish(LoginActivity.class);
            }
        });

        // Go on the password field, the last input, submits the form.
        mPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitRegisterInfo();
                }
                return true;
            }
        });

        mSmsVcodeBtn.setOnClickListener(this);
        getViewById(R.id.btn_register_register).setOnClickListener(this);
        getViewById(R.id.tv_register_protocol).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_smsVcode:
                getSmsVcode();
                break;
            case R.id.btn_register_register:
                submitRegisterInfo();
                break;
            case R.id.tv_register_protocol:
                forward(ProtocolActivity.class);
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsVcode() {
        String inviteCode = mInviteCodeEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();

        // && stops at the first failure, so an invalid invite code blocks the request before the
        // phone is checked.
        if (PatternUtil.checkInviteCode(inviteCode) && PatternUtil.checkPhone(phone)) {
            KeyboardUtil.closeKeyboard(this);
            ApiClient.registerGetSmsVcode(inviteCode, phone, new BBApiRespHandler<String>(this, this, true) {
                @Override
                protected void onSucess(String content, String msg) {
                    ToastUtil.show(R.string.toast_sms_vcode_success);
                    mSmsVcodeEt.requestFocus();
                    mSmsVcodeBtn.startTimeCount();
                }
            });
        }
    }

    /**
     * 提交注册信息
     */
    private void submitRegisterInfo() {
        String inviteCode = mInviteCodeEt.getText().toString().trim();
        String name = mNameEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        String smsVcode = mSmsVcodeEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();

        // Fields are checked before the checkbox, so a form with an invalid field never reaches
        // the protocol toast.
        if (PatternUtil.checkInviteCode(inviteCode) && PatternUtil.checkName(name) && PatternUtil.checkPhone(phone) && PatternUtil.checkSmsVcode(smsVcode)
                && PatternUtil.checkPwd(pwd)) {
            // The keyboard closes once the fields pass, even when the unchecked protocol then
            // stops the request.
            KeyboardUtil.closeKeyboard(this);
            if (mProtocolCb.isChecked()) {
                ApiClient.register(inviteCode, name, phone, smsVcode, pwd, new BBApiRespHandler<AuthModel>(this, this, true) {
                    @Override
                    protected void onSucess(AuthModel content, String msg) {
                        ToastUtil.show(R.string.toast_login_success);
                        // Stored before the screen changes; AritcleWebClient later reads the auth
                        // value from AuthUtil.getMember.
                        AuthUtil.updateMember(content.member);
                        forwardAndFinish(MainActivity.class);
                    }
                });
            } else {
                // With the protocol unchecked, nothing is sent and only the invalid_user_protocol
                // toast appears.
                ToastUtil.show(R.string.invalid_user_protocol);
            }
        }

    }

    /**
     * The back key also finishes into WelcomeActivity instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        backwardAndFinish(WelcomeActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so each visible period of the register screen reaches
        // the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
