/*
 * A list of invitations, each with its code, a name and an activation status that is compared with
 * ACTIVED.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;

import java.util.List;

public class InviteCode extends AuthModel {

    public static final int ACTIVED = 1;

    public List<Invitation> invitation;

    public static final class Invitation {

        public String invitation_code;
        public int active_status;
        public String compellation;

        /**
         * This is the only constructor, so each Invitation is built with all three values at once,
         * in declaration order.
         */
        public Invitation(String invitationCode, int activeStatus, String compellation) {
            invitation_code = invitationCode;
            active_status = activeStatus;
            this.compellation = compellation;
        }
    }
}
