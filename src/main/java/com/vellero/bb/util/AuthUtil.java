/*
 * Holds the signed-in member in a static field and mirrors its four fields into shared
 * preferences, so that getMember can rebuild it after the process restarts.
 */
package com.vellero.bb.util;

import com.vellero.bb.model.Member;

public class AuthUtil {
    private AuthUtil() {
    }

    private static Member sMember;

    public static void updateMember(Member member) {
        sMember = member;
        SPUtil.putLong("uid", member.uid);
        SPUtil.putString("name", member.name);
        SPUtil.putString("cellphone", member.cellphone);
        SPUtil.putString("auth", member.auth);
    }

    public static Member getMember() {
        if (sMember == null) {
            sMember = new Member();
            sMember.uid = SPUtil.getLong("uid");
            sMember.name = SPUtil.getString("name");
            sMember.cellphone = SPUtil.getString("cellphone");
            sMember.auth = SPUtil.getString("auth");
        }
        return sMember;
    }

    public static boolean isLogged() {
        // Only the presence of the auth key decides login; the cached member is not consulted.
        return SPUtil.hasKey("auth");
    }

    public static void logout() {
        SPUtil.remove("uid");
        SPUtil.remove("name");
        SPUtil.remove("cellphone");
        SPUtil.remove("auth");
    }
}
