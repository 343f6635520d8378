/*
 * Runs the account flows end to end through their screens against the backend: sign-up with its
 * SMS code countdown, login, password recovery, refused tokens, logout, and the back-press exit
 * tip. SMS codes are read back from the backend with lastSmsCode. Login state is checked through
 * AuthUtil, the stored member that the screens share. Some tests first register a member with a
 * Backend helper; that member's password is PASSWORD.
 */
package com.vellero.bb.auth;

import android.app.Activity;
import android.app.Dialog;

import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.auth.FindpwdActivity;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.auth.RegisterActivity;
import com.vellero.bb.ui.activity.other.GuideActivity;
import com.vellero.bb.ui.activity.other.ProtocolActivity;
import com.vellero.bb.ui.activity.other.WelcomeActivity;
import com.vellero.bb.ui.widget.VCodeButton;
import com.vellero.bb.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-up, login, password-recovery, session and exit jobs, one test each, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    @Test
    public void registerRequestsSmsCodeCountsDownAndLogsIn() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.tv_register_protocol);
        // The agreement link opens the protocol screen but leaves the sign-up screen in place for
        // the rest of the test.
        next(register, ProtocolActivity.class);

        String phone = newPhone();
        type(register, R.id.et_register_inviteCode, freeInviteCode());
        type(register, R.id.et_register_phone, phone);
        VCodeButton smsButton = (VCodeButton) register.findViewById(R.id.btn_register_smsVcode);
        smsButton.performClick();
        // The button turns disabled only once the code request succeeds and the countdown starts.
        waitFor(() -> !smsButton.isEnabled());
        assertEquals(register.getString(R.string.toast_sms_vcode_success), toast());
        // The button is still counting at 58 s and usable again by 61 s, so the countdown lasts
        // between 58 and 61 seconds.
        idle(58000);
        assertFalse(smsButton.isEnabled());
        assertTrue(smsButton.getText().toString().endsWith(register.getString(R.string.reget_vcode_with_second)));
        idle(3000);
        assertTrue(smsButton.isEnabled());
        assertEquals(register.getString(R.string.reget_vcode), smsButton.getText().toString());

        type(register, R.id.et_register_name, "newbie");
        // The code that the backend recorded as sent to this phone.
        type(register, R.id.et_register_smsVcode, get().lastSmsCode(phone));
        type(register, R.id.et_register_pwd, "pass123");
        click(register, R.id.btn_register_register);
        // A successful sign-up finishes this screen, opens the main screen and stores the new
        // member as logged in.
        waitFor(register::isFinishing);
        next(register, MainActivity.class);
        assertTrue(AuthUtil.isLogged());
        assertEquals(phone, AuthUtil.getMember().cellphone);
        // the new member's profile carries the name typed at sign-up
        assertEquals("newbie", call(AuthUtil.getMember().auth, "account").getAsJsonObject("profile").get("compellation").getAsString());
    }

    @Test
    public void loginWithPhoneAndPasswordAndItsLinks() throws Exception {
        String phone = register("authuser").cellphone;
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_login_forgetPwd);
        next(login, FindpwdActivity.class);

        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, "wrong99");
        click(login, R.id.btn_login_login);
        // The server's refusal reaches a toast, and the screen stays open for another try.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_pwd, PASSWORD);
        click(login, R.id.btn_login_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // The stored member is now the one whose phone was typed.
        assertEquals(phone, AuthUtil.getMember().cellphone);

        // the title bar's right side (注册) leads to sign-up
        LoginActivity again = open(LoginActivity.class);
        clickTitleRight(again);
        next(again, RegisterActivity.class);
    }

    @Test
    public void findPasswordResetsItAndOnlyTheNewOneLogsIn() throws Exception {
        String phone = register("authuser").cellphone;
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_login_forgetPwd);
        FindpwdActivity findpwd = next(login, FindpwdActivity.class);

        type(findpwd, R.id.et_findpwd_phone, phone);
        VCodeButton smsButton = (VCodeButton) findpwd.findViewById(R.id.btn_findpwd_smsVcode);
        smsButton.performClick();
        waitFor(() -> !smsButton.isEnabled());
        type(findpwd, R.id.et_findpwd_smsVcode, get().lastSmsCode(phone));
        type(findpwd, R.id.et_findpwd_pwd, "fresh456");
        type(findpwd, R.id.et_findpwd_cpwd, "fresh457");
        click(findpwd, R.id.btn_findpwd_confirm);
        // A mismatched confirmation is refused on the device before any request is made, so the
        // toast can be read at once without waiting.
        assertEquals(findpwd.getString(R.string.invalid_pwd_not_equal_tip), toast());

        type(findpwd, R.id.et_findpwd_cpwd, "fresh456");
        click(findpwd, R.id.btn_findpwd_confirm);
        // A successful reset finishes the recovery screen and leaves the login screen below it.
        waitFor(findpwd::isFinishing);
        assertEquals(findpwd.getString(R.string.toast_findpwd_success), toast());

        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, PASSWORD);
        click(login, R.id.btn_login_login);
        // The old PASSWORD is now refused by the server.
        waitForToast("密码错误");
        type(login, R.id.et_login_pwd, "fresh456");
        click(login, R.id.btn_login_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void refusedAuthLeadsToLoginAndLogoutClearsTheLogin() throws Exception {
        String phone = register("authuser").cellphone;
        // -2: the member signs in elsewhere, which replaces the app's token
        signIn(phone);
        signInElsewhere(phone);
        MainActivity replaced = open(MainActivity.class);
        // A refused token makes the main screen finish itself and open login.
        waitFor(replaced::isFinishing);
        next(replaced, LoginActivity.class);

        // -1: a token the server never gave
        Member member = signIn(phone);
        // Only the locally stored token is changed; the server never issued it.
        member.auth = "no-such-token";
        AuthUtil.updateMember(member);
        MainActivity unknown = open(MainActivity.class);
        waitFor(unknown::isFinishing);
        next(unknown, LoginActivity.class);

        signIn(phone);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_main_mine);
        click(main, R.id.tv_mine_logout);
        // Logout first asks for confirmation in a dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm, R.id.btn_dialog_positive);
        // Confirming clears the stored login at once and finishes the main screen.
        assertFalse(AuthUtil.isLogged());
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void backOnMainWelcomeAndGuideShowsExitTipAgainAfterTheWindow() throws Exception {
        // A second press within 1.5 s would run App.exit, whose System.exit ends the test JVM:
        // each press here comes more than 1.5 s (the app's own wall clock) after the one before.
        String tip = open(WelcomeActivity.class).getString(R.string.exit_tip);
        signUpAndIn("authuser");
        Activity[] screens = {open(WelcomeActivity.class), open(GuideActivity.class), open(MainActivity.class)};
        for (Activity screen : screens) {
            long start = System.currentTimeMillis();
            // The first press has no earlier press to wait out; every later one waits 1.6 s, just
            // past the 1.5 s window.
            if (screen != screens[0]) {
                waitFor(() -> System.currentTimeMillis() - start > 1600);
            }
            int shown = ShadowToast.shownToastCount();
            screen.onBackPressed();
            // Exactly one new toast per press, and the screen stays open.
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(tip, toast());
            assertFalse(screen.isFinishing());
        }
    }
}
