/*
 * One page of articles, with its paging position from BasePage; it has the same shape as
 * PagerArticle.
 */
package com.vellero.bb.model;

import java.util.List;

public class PageArticle extends BasePage {

    public List<Article> list;

}
