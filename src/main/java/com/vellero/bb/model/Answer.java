/*
 * Holds one answer with its vote, adoption and edit flags, its content and share link, and the
 * question and user it belongs to; the int constants are the values those flags and action codes
 * are compared with.
 */
package com.vellero.bb.model;

public class Answer {

    public static final int NEUTRALITY = 0;
    public static final int APPROVAL = 1;
    public static final int OPPOSE = -1;

    public static final String ACTION_APPROVAL = "approval";
    public static final String ACTION_OPPOSE = "oppose";

    public static final int ALLOW_ADOPT = 1;
    public static final int NOT_ALLOW_ADOPT = 0;
    /**
     * ALREADY_ADOPT has the same value as ALLOW_ADOPT, so a 1 on its own does not tell which of
     * the two meanings a field carries.
     */
    public static final int ALREADY_ADOPT = 1;

    /**
     * 关注问题
     */
    public static final int ACTION_ATTENTION_QUESTION = 1;
    /**
     * 添加问题
     */
    public static final int ACTION_ADD_QUESTION = 101;
    /**
     * 回答问题
     */
    public static final int ACTION_ANSWER_QUESTION = 201;
    /**
     * 赞同回答
     */
    public static final int ACTION_AGREE_ANSWER = 204;

    public int action;
    public int vote_status;
    public long answer_id;
    public long allow_edit;
    public long question_adopt;
    public int agree_count;
    public long adopted;
    public long allow_adopt;
    public String answer_content;
    public String share_url;

    public Question question;
    public User user;
}
