/*
 * A user's profile with a completion value and text, and a page of answers under action.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PageAnswer;
import com.vellero.bb.model.User;

public class Homepage extends AuthModel {

    public User user;
    public int completion;
    public String completion_info;
    public PageAnswer action;

}
