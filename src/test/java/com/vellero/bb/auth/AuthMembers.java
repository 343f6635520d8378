package com.vellero.bb.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellero.bb.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Test helper of the auth tests: fresh phone numbers (139 04 …) and members registered by direct
 * calls, whose own invite codes pay for the next sign-ups (only the first code comes from a seed member).
 */
final class AuthMembers {
    static final String PWD = "abc123";

    private static final List<String> sPhones = new ArrayList<>();
    private static int sNext = new Random().nextInt(900000);

    private AuthMembers() {
    }

    static String newPhone() {
        return String.format("13904%06d", ++sNext % 1000000);
    }

    /** An unused invite code of a member registered here; the first one comes from a seed member. */
    static String freeCode() throws Exception {
        for (String phone : sPhones) {
            String code = codeOf(phone, PWD);
            if (code != null) {
                return code;
            }
        }
        String code = codeOf("13800000002", "123456");
        return code != null ? code : codeOf("13800000001", "123456");
    }

    /** Registers a new member with password PWD through direct calls and returns its phone. */
    static String register(String inviteCode) throws Exception {
        String phone = newPhone();
        Backend.post("sign/cellphone_code", "invate_code", inviteCode, "cellphone", phone);
        JsonObject answer = Backend.post("sign/up", "invate_code", inviteCode, "compellation", "auth" + sNext,
                "cellphone", phone, "code", Backend.get().lastSmsCode(phone), "password", PWD, "agreement", "1");
        if (answer.get("error").getAsInt() != 0) {
            throw new AssertionError(answer.toString());
        }
        sPhones.add(phone);
        return phone;
    }

    static String register() throws Exception {
        return register(freeCode());
    }

    private static String codeOf(String phone, String password) throws Exception {
        JsonObject in = Backend.post("sign/in", "cellphone", phone, "password", password);
        if (in.get("error").getAsInt() != 0) {
            return null;
        }
        String auth = in.getAsJsonObject("data").getAsJsonObject("member").get("auth").getAsString();
        for (JsonElement code : Backend.post("account/invitation", "auth", auth)
                .getAsJsonObject("data").getAsJsonArray("invitation")) {
            if (code.getAsJsonObject().get("active_status").getAsInt() == 0) {
                return code.getAsJsonObject().get("invitation_code").getAsString();
            }
        }
        return null;
    }
}
