/*
 * Wraps a user profile beside the inherited member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.User;

public class Mine extends AuthModel {

    public User profile;

}
