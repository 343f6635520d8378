/*
 * One topic and one page of its questions; DomainDetailActivity reads both from this.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Domain;
import com.vellero.bb.model.PageQuestion;

public class DomainDetail extends AuthModel {

    public Domain field;
    public PageQuestion question;

}
