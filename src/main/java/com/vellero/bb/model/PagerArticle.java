/*
 * One page of articles; same shape as PageArticle but a separate type.
 */
package com.vellero.bb.model;

import java.util.List;

public class PagerArticle extends BasePage {

    public List<Article> list;

}
