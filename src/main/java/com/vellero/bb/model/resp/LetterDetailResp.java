/*
 * Wraps one dialog as pm, a title plus its messages; PM is a non-static inner class, so each
 * instance belongs to an outer one.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.LetterDetail;

import java.util.List;

public class LetterDetailResp extends AuthModel {

    public PM pm;

    public class PM {

        public String title;
        public List<LetterDetail> list;
    }
}
