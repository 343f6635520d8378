/*
 * Wraps one Answer beside the inherited member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.Answer;
import com.vellero.bb.model.AuthModel;

public class AnswerDetail extends AuthModel {

    public Answer answer;

}
