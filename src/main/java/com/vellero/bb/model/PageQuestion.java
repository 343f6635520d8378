/*
 * One page of questions, with its paging position inherited from BasePage.
 */
package com.vellero.bb.model;

import java.util.List;

public class PageQuestion extends BasePage {

    public List<Question> list;

}
