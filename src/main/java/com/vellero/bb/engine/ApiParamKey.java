/*
 * Request field names used by ApiClient through a static import; each constant is the exact key
 * sent to the server.
 */
package com.vellero.bb.engine;

public class ApiParamKey {
    public static final String AUTH = "auth";
    public static final String PASSWORD = "password";
    public static final String CODE = "code";
    /**
     * CPASSWORD holds re_password, the repeated new password that findpwd sends.
     */
    public static final String CPASSWORD = "re_password";
    public static final String CELLPHONE = "cellphone";
    public static final String INVATE_CODE = "invate_code";
    public static final String COMPELLATION = "compellation";
    public static final String AGREEMENT = "agreement";
    public static final String PAGE = "page";
    public static final String SIZE = "size";
    public static final String TOPIC_ID = "topic_id";
    public static final String UID = "uid";
    public static final String TAG = "tag";
    public static final String Q = "q";
    public static final String QUESTION_ID = "qid";
    public static final String ANSWER_ID = "answer_id";
    /**
     * ANSWER_CONTENT holds content, the same key that addQuestion and saveQuestion write as a
     * literal for the question description.
     */
    public static final String ANSWER_CONTENT = "content";
}
