/*
 * One notification with its action type, answer text and agree count, the related question, and a
 * read_flag that is compared with ALREADY_READ.
 */
package com.vellero.bb.model;

public class Notification {
    public static final int ALREADY_READ = 1;

    public int notification_id;
    public String compellation;
    public int action_type;
    public int agree_count;
    public String answer_content;
    public long answer_id;
    public int read_flag;
    public Question question;

}
