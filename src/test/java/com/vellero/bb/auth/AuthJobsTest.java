package com.vellero.bb.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellero.bb.Backend;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-up, login, password-recovery, session and exit jobs, one test each, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    static <T extends Activity> T open(Class<T> type) {
        Backend.get();
        return Robolectric.buildActivity(type).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static void idle(long seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void registerRequestsSmsCodeCountsDownAndLogsIn() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        register.findViewById(R.id.tv_register_protocol).performClick();
        Backend.next(register, ProtocolActivity.class);

        String phone = AuthMembers.newPhone();
        type(register, R.id.et_register_inviteCode, AuthMembers.freeCode());
        type(register, R.id.et_register_phone, phone);
        VCodeButton smsButton = (VCodeButton) register.findViewById(R.id.btn_register_smsVcode);
        smsButton.performClick();
        Backend.waitFor(() -> !smsButton.isEnabled());
        assertEquals(register.getString(R.string.toast_sms_vcode_success), ShadowToast.getTextOfLatestToast());
        idle(58);
        assertFalse(smsButton.isEnabled());
        assertTrue(smsButton.getText().toString().endsWith(register.getString(R.string.reget_vcode_with_second)));
        idle(3);
        assertTrue(smsButton.isEnabled());
        assertEquals(register.getString(R.string.reget_vcode), smsButton.getText().toString());

        type(register, R.id.et_register_name, "newbie");
        type(register, R.id.et_register_smsVcode, Backend.get().lastSmsCode(phone));
        type(register, R.id.et_register_pwd, "pass123");
        register.findViewById(R.id.btn_register_register).performClick();
        Backend.waitFor(register::isFinishing);
        Backend.next(register, MainActivity.class);
        assertTrue(AuthUtil.isLogged());
        assertEquals(phone, AuthUtil.getMember().cellphone);
    }

    @Test
    public void loginWithPhoneAndPasswordAndItsLinks() throws Exception {
        String phone = AuthMembers.register();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_forgetPwd).performClick();
        Backend.next(login, FindpwdActivity.class);

        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, "wrong99");
        login.findViewById(R.id.btn_login_login).performClick();
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_pwd, AuthMembers.PWD);
        login.findViewById(R.id.btn_login_login).performClick();
        Backend.waitFor(login::isFinishing);
        Backend.next(login, MainActivity.class);
        assertEquals(phone, AuthUtil.getMember().cellphone);

        // the title bar's right side (注册) leads to sign-up
        LoginActivity again = open(LoginActivity.class);
        ((ViewGroup) again.findViewById(R.id.titlebar)).getChildAt(1).performClick();
        Backend.next(again, RegisterActivity.class);
    }

    @Test
    public void findPasswordResetsItAndOnlyTheNewOneLogsIn() throws Exception {
        String phone = AuthMembers.register();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_forgetPwd).performClick();
        FindpwdActivity findpwd = Backend.next(login, FindpwdActivity.class);

        type(findpwd, R.id.et_findpwd_phone, phone);
        VCodeButton smsButton = (VCodeButton) findpwd.findViewById(R.id.btn_findpwd_smsVcode);
        smsButton.performClick();
        Backend.waitFor(() -> !smsButton.isEnabled());
        type(findpwd, R.id.et_findpwd_smsVcode, Backend.get().lastSmsCode(phone));
        type(findpwd, R.id.et_findpwd_pwd, "fresh456");
        type(findpwd, R.id.et_findpwd_cpwd, "fresh457");
        findpwd.findViewById(R.id.btn_findpwd_confirm).performClick();
        assertEquals(findpwd.getString(R.string.invalid_pwd_not_equal_tip), ShadowToast.getTextOfLatestToast());

        type(findpwd, R.id.et_findpwd_cpwd, "fresh456");
        findpwd.findViewById(R.id.btn_findpwd_confirm).performClick();
        Backend.waitFor(findpwd::isFinishing);
        assertEquals(findpwd.getString(R.string.toast_findpwd_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, AuthMembers.PWD);
        login.findViewById(R.id.btn_login_login).performClick();
        waitForToast("密码错误");
        type(login, R.id.et_login_pwd, "fresh456");
        login.findViewById(R.id.btn_login_login).performClick();
        Backend.waitFor(login::isFinishing);
        Backend.next(login, MainActivity.class);
    }

    @Test
    public void refusedAuthLeadsToLoginAndLogoutClearsTheLogin() throws Exception {
        String phone = AuthMembers.register();
        // -2: the member signs in elsewhere, which replaces the app's token
        Backend.signIn(phone, AuthMembers.PWD);
        Backend.post("sign/in", "cellphone", phone, "password", AuthMembers.PWD);
        MainActivity replaced = open(MainActivity.class);
        Backend.waitFor(replaced::isFinishing);
        Backend.next(replaced, LoginActivity.class);

        // -1: a token the server never gave
        Member member = Backend.signIn(phone, AuthMembers.PWD);
        member.auth = "no-such-token";
        AuthUtil.updateMember(member);
        MainActivity unknown = open(MainActivity.class);
        Backend.waitFor(unknown::isFinishing);
        Backend.next(unknown, LoginActivity.class);

        Backend.signIn(phone, AuthMembers.PWD);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_main_mine).performClick();
        main.findViewById(R.id.tv_mine_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(AuthUtil.isLogged());
        assertTrue(main.isFinishing());
        Backend.next(main, LoginActivity.class);
    }

    @Test
    public void backOnMainWelcomeAndGuideShowsExitTipAgainAfterTheWindow() throws Exception {
        // A second press within 1.5 s would run App.exit, whose System.exit ends the test JVM:
        // each press here comes more than 1.5 s (the app's own wall clock) after the one before.
        String tip = open(WelcomeActivity.class).getString(R.string.exit_tip);
        Backend.signIn(AuthMembers.register(), AuthMembers.PWD);
        Activity[] screens = {open(WelcomeActivity.class), open(GuideActivity.class), open(MainActivity.class)};
        for (Activity screen : screens) {
            long start = System.currentTimeMillis();
            if (screen != screens[0]) {
                Backend.waitFor(() -> System.currentTimeMillis() - start > 1600);
            }
            int shown = ShadowToast.shownToastCount();
            screen.onBackPressed();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(tip, ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }
}
