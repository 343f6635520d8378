/*
 * Changes the account password. Three trimmed fields are checked locally, then sent with
 * ApiClient.updatepwd; on success, the stored member is updated from the response and the screen
 * closes. The confirm button and the GO key on the confirm field both go through
 * submitUpdatePwdInfo.
 */
package com.vellero.bb.ui.activity.mine;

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
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class UpdatePwdActivity extends BaseActivity {

    private EditText mOldPwdEv;
    private EditText mNewPwdEv;
    private EditText mCpwdEv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_updatepwd);
        mTitlebar = (BGATitlebar) getViewById(R.id.titlebar);
        mOldPwdEv = (EditText) getViewById(R.id.et_updatepwd_oldPwd);
        mNewPwdEv = (EditText) getViewById(R.id.et_updatepwd_newPwd);
        mCpwdEv = (EditText) getViewById(R.id.et_updatepwd_cpwd);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
        // GO on the confirm field submits. Returning true consumes every editor action, not only
        // GO.
        mCpwdEv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitUpdatePwdInfo();
                }
                return true;
            }
        });

        getViewById(R.id.btn_updatepwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_updatepwd_confirm:
                submitUpdatePwdInfo();
                break;
        }
    }

    private void submitUpdatePwdInfo() {
        final String oldPwd = mOldPwdEv.getText().toString().trim();
        final String newPwd = mNewPwdEv.getText().toString().trim();
        final String cpwd = mCpwdEv.getText().toString().trim();

        // The checks stop at the first failure: old password format, then new password format,
        // then whether the new and confirm values match. Any failure returns without a request.
        if (!PatternUtil.checkPwd(oldPwd) || !PatternUtil.checkPwd(newPwd) || !PatternUtil.checkIsEqualsPwd(newPwd, cpwd)) {
            return;
        }

        KeyboardUtil.closeKeyboard(this);
        // The confirm value is sent as well, alongside the new password.
        ApiClient.updatepwd(oldPwd, newPwd, cpwd, new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                ToastUtil.show(R.string.toast_updatepwd_success);
                // Stores the member from the response through AuthUtil before leaving, so later
                // reads through AuthUtil see the server's version.
                AuthUtil.updateMember(content.member);
                backward();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
