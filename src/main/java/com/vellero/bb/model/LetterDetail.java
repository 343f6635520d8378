/*
 * One message in a dialog, with its author's id, name and avatar; type is compared with
 * TYPE_SENDER.
 */
package com.vellero.bb.model;

public class LetterDetail {
    public static final String TYPE_SENDER = "sender";
    public long id;
    public long uid;
    public String type;
    public String username;
    public String avatar_file;
    public String message;

}
