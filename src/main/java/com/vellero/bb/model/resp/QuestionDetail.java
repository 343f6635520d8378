/*
 * Wraps one Question, whose answer field carries a page of answers.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Question;

public class QuestionDetail extends AuthModel {

    public Question question;

}
