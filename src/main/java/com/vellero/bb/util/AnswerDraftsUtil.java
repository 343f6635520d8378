/*
 * Keeps a single answer draft in shared preferences under three keys: the question id, the answer
 * id and the text. Saving a new draft overwrites the old one key by key, and clearAnswer removes
 * all three together.
 */
package com.vellero.bb.util;

/**
 * 使用Sp存储答案草稿
 */
public class AnswerDraftsUtil {
    private AnswerDraftsUtil() {
    }

    /**
     * 是否有答案草稿?
     */
    public static boolean isHaveAnswer() {
        // A draft counts only when one of the ids is non-zero; saved text with both ids at 0 is
        // reported as no draft.
        return getAnswerQuestionId() != 0 || getAnswerId() != 0;
    }

    /**
     * 保存被回答问题的id
     */
    public static void saveAnswerQuestionId(long questionId) {
        SPUtil.putLong("DRAFTS_ANSWER_QUESTION_ID", questionId);
    }

    /**
     * 返回答案草稿所对应问题的Id
     */
    public static long getAnswerQuestionId() {
        return SPUtil.getLong("DRAFTS_ANSWER_QUESTION_ID");
    }

    /**
     * 保存答案的id
     */
    public static void saveAnswerId(long answerId) {
        SPUtil.putLong("DRAFTS_ANSWER_ID", answerId);
    }

    /**
     * 返回答案草稿所对应答案的Id
     */
    public static long getAnswerId() {
        return SPUtil.getLong("DRAFTS_ANSWER_ID");
    }

    /**
     * 保存答案文本内容
     */
    public static void saveAnswer(String answer) {
        SPUtil.putString("DRAFTS_ANSWER", answer);
    }

    /**
     * 返回答案草稿的文本内容
     */
    public static String getAnswer() {
        return SPUtil.getString("DRAFTS_ANSWER");
    }

    /**
     * 清除草稿
     */
    public static void clearAnswer() {
        SPUtil.remove("DRAFTS_ANSWER_QUESTION_ID");
        SPUtil.remove("DRAFTS_ANSWER_ID");
        SPUtil.remove("DRAFTS_ANSWER");
    }
}
