/*
 * A question with its text, detail, counts, reward fields and topics, plus one page of its answers
 * in the answer field.
 */
package com.vellero.bb.model;

import java.util.List;

public class Question {

    public static final int EDITABLE = 1;

    /**
     * WANTED and UNWANTED are int values for wanted, which is declared as a long and compared
     * against them.
     */
    public static final int WANTED = 1;
    public static final int UNWANTED = 0;

    public static final int FINISH_ADOPTED = 1;
    public static final int UNFINISH_ADAPTED = 0;

    public PageAnswer answer;

    public long question_id;
    public long wanted_money;
    public long wanted;
    public long answer_count;
    public long adopted;
    public long hot;
    public String question_content;
    public int if_answered;
    public String question_detail;
    /**
     * 是否有权编辑： 1 是，0 否
     */
    public int allow_edit;
    public String share_url;
    public List<Domain> field;

}
