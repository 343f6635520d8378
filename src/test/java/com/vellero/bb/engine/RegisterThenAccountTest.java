package com.vellero.bb.engine;

import android.widget.CheckBox;

import com.vellero.bb.R;
import com.vellero.bb.model.User;
import com.vellero.bb.model.resp.Mine;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.auth.RegisterActivity;
import com.vellero.bb.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The engine and server round trip of issue 3: signing up with an invite code logs the new member
 * in, and ApiClient.getAccount then answers that member's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterThenAccountTest {

    @Test
    public void registerWithAnInviteCodeThenAccountAnswersTheNewProfile() throws Exception {
        String phone = newPhone();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_register_inviteCode, freeInviteCode());
        type(register, R.id.et_register_phone, phone);
        click(register, R.id.btn_register_smsVcode);
        waitFor(() -> !register.findViewById(R.id.btn_register_smsVcode).isEnabled());
        type(register, R.id.et_register_smsVcode, get().lastSmsCode(phone));
        type(register, R.id.et_register_name, "engine3");
        type(register, R.id.et_register_pwd, "secret3");
        ((CheckBox) register.findViewById(R.id.cb_register_protocol)).setChecked(true);
        click(register, R.id.btn_register_register);

        waitForStart(register);
        started(register, MainActivity.class);
        assertTrue(AuthUtil.isLogged());

        User[] profile = new User[1];
        ApiClient.getAccount(new BBApiRespHandler<Mine>(register, register, false) {
            @Override
            protected void onSucess(Mine content, String message) {
                profile[0] = content.profile;
            }
        });
        waitFor(() -> profile[0] != null);
        assertEquals(AuthUtil.getMember().uid, profile[0].uid);
        assertEquals(phone, profile[0].mobile);
        assertEquals("engine3", profile[0].compellation);
    }
}
