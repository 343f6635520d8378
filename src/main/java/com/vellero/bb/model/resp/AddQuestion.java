/*
 * Wraps one Question beside the inherited member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Question;

public class AddQuestion extends AuthModel {

    public Question question;

}
