/*
 * Wraps one page of questions under the question field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PageQuestion;

public class HisQuestion extends AuthModel {

    public PageQuestion question;

}
