/*
 * A topic with id, title and description; selected holds ALREADY_SELECTED or NOT_SELECTED.
 */
package com.vellero.bb.model;

public class Domain {
    public static final int ALREADY_SELECTED = 1;
    public static final int NOT_SELECTED = 0;

    public long id;
    public String title;
    public String topic_description;
    public int selected;

}
