/*
 * Holder for one article: id, title, text, image, links, time, and view and comment counts.
 */
package com.vellero.bb.model;

public class Article {

    public long id;
    public String add_time;
    public String img;
    public String message;
    public String title;
    public String url;
    public int views;
    public int comments;
    public String share_url;

}
