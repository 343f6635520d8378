/*
 * Holds one page of article search results under search.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PagerArticle;

public class SearchArticle extends AuthModel {

    public PagerArticle search;

}
