/*
 * Same shape as Mine: a user profile beside the member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.User;

public class Settings extends AuthModel {

    public User profile;

}
