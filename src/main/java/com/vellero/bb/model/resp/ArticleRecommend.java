/*
 * Same shape as AdvertRecomment: one page of articles under article.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.PagerArticle;

public class ArticleRecommend extends AuthModel {

    public PagerArticle article;

}
