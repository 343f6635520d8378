/*
 * Paging position shared by the list pages; a page is the last one once current_page reaches
 * max_page.
 */
package com.vellero.bb.model;

public class BasePage {

    public int current_page;
    public int max_page;

}
