/*
 * Holds a page of answers under a field named question.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PageAnswer;

public class HomeRecommend extends AuthModel {

    public PageAnswer question;

}
