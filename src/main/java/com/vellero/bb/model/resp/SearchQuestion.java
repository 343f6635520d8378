/*
 * Holds one page of question search results under search.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PageQuestion;

public class SearchQuestion extends AuthModel {

    public PageQuestion search;

}
