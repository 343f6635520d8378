/*
 * One page of answers, with its paging position inherited from BasePage.
 */
package com.vellero.bb.model;

import java.util.List;

public class PageAnswer extends BasePage {

    public List<Answer> list;

}
