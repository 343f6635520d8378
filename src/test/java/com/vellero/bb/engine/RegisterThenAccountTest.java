package com.vellero.bb.engine;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellero.bb.Backend;
import com.vellero.bb.R;
import com.vellero.bb.model.User;
import com.vellero.bb.model.resp.Mine;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.auth.RegisterActivity;
import com.vellero.bb.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine and server round trip of issue 3: signing up with an invite code logs the new member
 * in, and ApiClient.getAccount then answers that member's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterThenAccountTest {

    @Test
    public void registerWithAnInviteCodeThenAccountAnswersTheNewProfile() throws Exception {
        String phone = "13933300001";
        String auth = Backend.post("sign/in", "cellphone", "13800000002", "password", "123456")
                .getAsJsonObject("data").getAsJsonObject("member").get("auth").getAsString();
        String inviteCode = null;
        for (JsonElement e : Backend.post("account/invitation", "auth", auth)
                .getAsJsonObject("data").getAsJsonArray("invitation")) {
            JsonObject invite = e.getAsJsonObject();
            if (inviteCode == null && invite.get("active_status").getAsInt() == 0) {
                inviteCode = invite.get("invitation_code").getAsString();
            }
        }

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_register_inviteCode)).setText(inviteCode);
        ((EditText) register.findViewById(R.id.et_register_phone)).setText(phone);
        register.findViewById(R.id.btn_register_smsVcode).performClick();
        Backend.waitFor(() -> !register.findViewById(R.id.btn_register_smsVcode).isEnabled());
        ((EditText) register.findViewById(R.id.et_register_smsVcode)).setText(Backend.get().lastSmsCode(phone));
        ((EditText) register.findViewById(R.id.et_register_name)).setText("engine3");
        ((EditText) register.findViewById(R.id.et_register_pwd)).setText("secret3");
        ((CheckBox) register.findViewById(R.id.cb_register_protocol)).setChecked(true);
        register.findViewById(R.id.btn_register_register).performClick();

        Backend.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthUtil.isLogged());

        User[] profile = new User[1];
        ApiClient.getAccount(new BBApiRespHandler<Mine>(register, register, false) {
            @Override
            protected void onSucess(Mine content, String message) {
                profile[0] = content.profile;
            }
        });
        Backend.waitFor(() -> profile[0] != null);
        assertEquals(AuthUtil.getMember().uid, profile[0].uid);
        assertEquals(phone, profile[0].mobile);
        assertEquals("engine3", profile[0].compellation);
    }
}
