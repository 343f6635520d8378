/*
 * Keeps one question draft in shared preferences: its id, title, description and chosen domain
 * ids. The domain ids are stored as one string joined with "-" and parsed back into integers, and
 * clearQuestion removes all four keys.
 */
package com.vellero.bb.util;

import android.text.TextUtils;

import com.vellero.bb.model.Domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Sp存储问题草稿
 */
public class QuestionDraftsUtil {
    private QuestionDraftsUtil() {
    }

    /**
     * 保存问题的id
     */
    public static void saveQuestionId(long id) {
        SPUtil.putLong("DRAFTS_QUESTION_ID", id);
    }

    /**
     * 返回问题草稿的id
     */
    public static long getQuestionId() {
        return SPUtil.getLong("DRAFTS_QUESTION_ID");
    }

    /**
     * 保存问题的标题
     */
    public static void saveQuestionTitle(String title) {
        SPUtil.putString("DRAFTS_QUESTION_TITLE", title);
    }

    /**
     * 返回问题草稿的标题
     */
    public static String getQuestionTitle() {
        return SPUtil.getString("DRAFTS_QUESTION_TITLE");
    }

    /**
     * 保存问题的描述
     */
    public static void saveQuestionDesc(String desc) {
        SPUtil.putString("DRAFTS_QUESTION_DESC", desc);
    }

    /**
     * 返回问题草稿的描述
     */
    public static String getQuestionDesc() {
        return SPUtil.getString("DRAFTS_QUESTION_DESC");
    }

    /**
     * 清除草稿
     */
    public static void clearQuestion() {
        SPUtil.remove("DRAFTS_QUESTION_ID");
        SPUtil.remove("DRAFTS_QUESTION_TITLE");
        SPUtil.remove("DRAFTS_QUESTION_DESC");
        SPUtil.remove("DRAFTS_QUESTION_DOMAIN");
    }

    /**
     * 保存问题所选的域Id
     */
    public static void saveDomainIds(List<Domain> domains) {
        // Ids 3, 7 and 12 are stored as "3-7-12"; an empty list stores "", and a null list leaves
        // the previous value untouched.
        String domainIdstr = "";
        if (domains != null) {

            for (int i = 0; i < domains.size(); i++) {
                // 分割标记符
                if (i != domains.size() - 1) {
                    domainIdstr += domains.get(i).id + "-";
                } else {
                    domainIdstr += domains.get(i).id;
                }
            }
            SPUtil.putString("DRAFTS_QUESTION_DOMAIN", domainIdstr);
        }
    }

    /**
     * 返回问题草稿的所选的域的Id
     */
    public static List<Integer> getDomainIds() {
        List<Integer> domainIds = new ArrayList<>();
        String domainIdstr = SPUtil.getString("DRAFTS_QUESTION_DOMAIN");
        // A missing or empty value yields an empty list; any part that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(domainIdstr)) {
            String[] domainIdStrs = domainIdstr.split("-");
            for (int i = 0; i < domainIdStrs.length; i++) {
                domainIds.add(Integer.valueOf(domainIdStrs[i]));
            }
        }
        return domainIds;
    }

    /**
     * 是否有问题草稿?
     */
    public static boolean isHaveQuestion() {
        // Only the title decides whether a draft exists; an id, description or domains saved
        // without a title are reported as no draft.
        return !TextUtils.isEmpty(getQuestionTitle());
    }

}
