/*
 * Wraps one page of answers under the answer field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PageAnswer;

public class HisAnswer extends AuthModel {

    public PageAnswer answer;

}
