/*
 * One dialog entry: user id and name, dialog id, avatar, unread count and a message.
 */
package com.vellero.bb.model;

public class Letter {

    public long uid;
    public long dialog_id;
    public int unread;
    public String username;
    public String avatar_file;
    public String message;

}
