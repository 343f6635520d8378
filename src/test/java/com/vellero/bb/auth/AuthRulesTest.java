/*
 * Checks that the sign-up, login and password-recovery screens refuse bad input. Fixing one field
 * at a time shows the order of the local checks, each of which answers with its own tip string.
 * Answers that need the server are awaited with waitForToast, and the test then confirms that
 * nothing changed: the screen is still open, nothing new was started, and nobody is logged in.
 */
package com.vellero.bb.auth;

import android.view.View;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.auth.FindpwdActivity;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.auth.RegisterActivity;
import com.vellero.bb.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The refusals of the sign-up, login and password-recovery screens: PatternUtil's toasts, the
 * agreement box, and the server's messages reaching the toast without leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

    /**
     * Reads the toast straight after the click, so it only fits checks that the screen makes on
     * the device; server refusals are awaited with waitForToast instead.
     */
    private static void assertToast(View button, int tipResId) {
        button.performClick();
        assertEquals(button.getContext().getString(tipResId), toast());
    }

    @Test
    public void registerRefusesBadFieldsTheUntickedAgreementAndUsedOrUnknownCodes() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        View sms = register.findViewById(R.id.btn_register_smsVcode);
        View submit = register.findViewById(R.id.btn_register_register);
        // The SMS button checks the invite code before the phone: "AB12" fails the code pattern
        // and "ZZZ999" passes it, which reveals the phone tips.
        assertToast(sms, R.string.invalid_inviteCode_emp_tip);
        type(register, R.id.et_register_inviteCode, "AB12");
        assertToast(sms, R.string.invalid_inviteCode_tip);
        type(register, R.id.et_register_inviteCode, "ZZZ999");
        assertToast(sms, R.string.invalid_phone_emp_tip);
        // Ten digits fail the phone pattern.
        type(register, R.id.et_register_phone, "2390400000");
        assertToast(sms, R.string.invalid_phone_tip);

        // an unknown code passes the pattern and is refused by the server; no countdown starts
        type(register, R.id.et_register_phone, newPhone());
        sms.performClick();
        waitForToast("邀请码无效或已被使用");
        // The button stays enabled because the refused request started no countdown.
        assertTrue(sms.isEnabled());

        // Submit checks the name, SMS code and password in that order: "two words" fails the name
        // pattern, a five-digit code fails where four digits pass, and "abc12" fails where
        // "abc123" passes.
        assertToast(submit, R.string.invalid_name_emp_tip);
        type(register, R.id.et_register_name, "two words");
        assertToast(submit, R.string.invalid_name_tip);
        type(register, R.id.et_register_name, "newbie");
        assertToast(submit, R.string.invalid_sms_vcode_emp_tip);
        type(register, R.id.et_register_smsVcode, "12345");
        assertToast(submit, R.string.invalid_sms_vcode_tip);
        type(register, R.id.et_register_smsVcode, "1234");
        assertToast(submit, R.string.invalid_pwd_emp_tip);
        type(register, R.id.et_register_pwd, "abc12");
        assertToast(submit, R.string.invalid_pwd_tip);
        type(register, R.id.et_register_pwd, "abc123");
        click(register, R.id.cb_register_protocol);
        assertToast(submit, R.string.invalid_user_protocol);

        // a code already used by another sign-up
        String used = freeInviteCode();
        // Registering another member with this code uses it up before this screen tries it.
        register("authuser", used);
        type(register, R.id.et_register_inviteCode, used);
        click(register, R.id.cb_register_protocol);
        submit.performClick();
        waitForToast("邀请码无效或已被使用");
        assertFalse(register.isFinishing());
        assertNull(Shadows.shadowOf(register).getNextStartedActivity());
        assertFalse(AuthUtil.isLogged());
    }

    @Test
    public void loginAndFindpwdRefuseBadFieldsAndShowTheServersMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        View loginBtn = login.findViewById(R.id.btn_login_login);
        assertToast(loginBtn, R.string.invalid_phone_emp_tip);
        // A fresh, unregistered phone passes the device checks and is refused only by the server.
        type(login, R.id.et_login_phone, newPhone());
        assertToast(loginBtn, R.string.invalid_pwd_emp_tip);
        type(login, R.id.et_login_pwd, "abc123");
        loginBtn.performClick();
        waitForToast("手机号未注册");
        assertFalse(login.isFinishing());

        FindpwdActivity findpwd = open(FindpwdActivity.class);
        View sms = findpwd.findViewById(R.id.btn_findpwd_smsVcode);
        View confirm = findpwd.findViewById(R.id.btn_findpwd_confirm);
        type(findpwd, R.id.et_findpwd_phone, newPhone());
        sms.performClick();
        waitForToast("手机号未注册");
        assertTrue(sms.isEnabled());

        String phone = register("authuser").cellphone;
        type(findpwd, R.id.et_findpwd_phone, phone);
        assertToast(confirm, R.string.invalid_sms_vcode_emp_tip);
        // "0000" passes the code pattern, so the refusal comes from the server.
        type(findpwd, R.id.et_findpwd_smsVcode, "0000");
        type(findpwd, R.id.et_findpwd_pwd, "new789");
        type(findpwd, R.id.et_findpwd_cpwd, "new789");
        confirm.performClick();
        // no code was asked for this phone yet
        waitForToast("验证码错误");
        assertFalse(findpwd.isFinishing());
        // Signing in with the old PASSWORD still gives error 0, so the refused reset left the
        // password unchanged.
        assertEquals(0, post("sign/in", "cellphone", phone, "password", PASSWORD).get("error").getAsInt());
    }
}
