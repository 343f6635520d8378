/*
 * Holds an error code, a message and data with a url; the data class also extends AuthModel, so it
 * carries a member of its own.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;

public class UpdateAvatarResp extends AuthModel {

    public int error;
    public String message;
    public UpdateAvatarData data;

    public class UpdateAvatarData extends AuthModel {

        public String url;
    }
}
