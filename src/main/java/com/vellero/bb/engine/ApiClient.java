/*
 * Static request builders for the server API: each method fills an ApiParams and posts it to
 * API_PATH plus an endpoint path through OKVolley, and the caller's respHandler receives the
 * outcome. Registration, login and password-recovery calls send no auth field. Every other method
 * starts from getAuthApiParams, so it needs a logged-in member in AuthUtil. Most keys come from
 * the statically imported ApiParamKey constants, and the rest are literal strings written inline.
 */
package com.vellero.bb.engine;

import android.text.TextUtils;

import com.vellero.bb.util.AuthUtil;
import com.vellero.netengine.ApiParams;
import com.vellero.netengine.ApiRespHandler;
import com.vellero.netengine.OKVolley;

import static com.vellero.bb.engine.ApiParamKey.*;

public class ApiClient {

    /**
     * Read once, when the class loads, from the system property bb.app.host, with the built-in
     * host as the fallback. Changing the property afterwards has no effect.
     */
    public static final String APP_HOST = System.getProperty("bb.app.host", "https://api.example/1.02");
    /**
     * Every endpoint is this prefix plus a relative path, so login posts to the host followed by
     * /api/sign/in.
     */
    public static final String API_PATH = APP_HOST + "/api/";

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Needs AuthUtil.getMember() to return a member, because its auth token becomes the first
     * parameter of every authenticated request.
     */
    public static ApiParams getAuthApiParams() {
        return new ApiParams(AUTH, AuthUtil.getMember().auth);
    }

    // ------ register begin
    public static void registerGetSmsVcode(String inviteCode, String phone, ApiRespHandler respHandler) {
        ApiParams params = new ApiParams(INVATE_CODE, inviteCode);
        params.with(CELLPHONE, phone);

        OKVolley.postWithoutCache(API_PATH + "sign/cellphone_code", params, respHandler);
    }

    public static void register(String inviteCode, String name, String phone, String smsVcode, String pwd, ApiRespHandler respHandler) {
        ApiParams params = new ApiParams(INVATE_CODE, inviteCode);
        params.with(COMPELLATION, name);
        params.with(CELLPHONE, phone);
        params.with(CODE, smsVcode);
        params.with(PASSWORD, pwd);
        // The agreement flag is always sent as 1; the caller has no way to send another value.
        params.with(AGREEMENT, 1);

        OKVolley.postWithoutCache(API_PATH + "sign/up", params, respHandler);
    }
    // ------ register end


    // ------ login begin

    /**
     * 登录
     *
     * @param phone 电话
     * @param pwd   密码
     */
    public static void login(String phone, String pwd, ApiRespHandler respHandler) {
        ApiParams params = new ApiParams();
        params.with(CELLPHONE, phone);
        params.with(PASSWORD, pwd);

        // Carries only the phone number and password, with no auth token, since none exists before
        // sign-in.
        OKVolley.postWithoutCache(API_PATH + "sign/in", params, respHandler);
    }

    // ------ login end


    // ------ findpwd begin
    public static void findpwdGetSmsVcode(String phone, ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "sign/newpwd_code", new ApiParams(CELLPHONE, phone), respHandler);
    }

    /**
     * Sends both pwd and cpwd, the latter under re_password; no check that they match is made
     * here.
     */
    public static void findpwd(String phone, String smsVcode, String pwd, String cpwd, ApiRespHandler respHandler) {
        ApiParams params = new ApiParams(CELLPHONE, phone);
        params.with(CODE, smsVcode);
        params.with(PASSWORD, pwd);
        params.with(CPASSWORD, cpwd);

        OKVolley.postWithoutCache(API_PATH + "sign/update_pwd", params, respHandler);
    }

    // ------ findpwd end

    /**
     * 首页推荐问题
     *
     * @param pageNumber 页数
     * @param tags       标签
     */
    public static void getHomeRecommendQuestion(int pageNumber, String tags, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, pageNumber);
        // Page sizes are fixed per endpoint (20 here, 10 for the article list, 30 for question
        // search, 5 for adverts).
        params.with(SIZE, 20);
        // Qualified as ApiParamKey.TAG because this class's own private TAG field would otherwise
        // hide the statically imported key.
        params.with(ApiParamKey.TAG, tags);
        // Posts to API_PATH itself, with no endpoint path appended.
        OKVolley.postWithoutCache(API_PATH, params, respHandler);
    }

    /**
     * 首页推荐文章
     *
     * @param pageNumber 页数
     */
    public static void getArticleRecommend(int pageNumber, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, pageNumber);
        params.with(SIZE, 10);
        OKVolley.postWithoutCache(API_PATH + "article", params, respHandler);
    }

    public static void searchQuestion(String q, int pageNumber, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(Q, q);
        params.with(PAGE, pageNumber);
        params.with(SIZE, 30);
        OKVolley.postWithoutCache(API_PATH + "index/search", params, respHandler);
    }

    public static void searchAriticle(String q, int pageNumber, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(Q, q);
        params.with(PAGE, pageNumber);
        params.with(SIZE, 20);
        OKVolley.postWithoutCache(API_PATH + "index/search_article", params, respHandler);
    }

    public static void loadAllDomain(ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        OKVolley.postWithoutCache(API_PATH + "classify/list", params, respHandler);
    }

    // ------ question begin

    public static void addQuestion(String title, String desc, String domains, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("title", title);
        // TextUtils.isEmpty is true for null and for "", so in either case the content key is left
        // out of the request entirely.
        if (!TextUtils.isEmpty(desc)) {
            params.with("content", desc);
        }
        params.with("fields", domains);
        OKVolley.postWithoutCache(API_PATH + "question/add", params, respHandler);
    }

    public static void getQuestionDetail(int pageNumber, long question_id, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, pageNumber);
        params.with(SIZE, 20);
        // The question id goes under the key qid, together with paging of 20 per page for the
        // detail list.
        params.with(QUESTION_ID, question_id);
        OKVolley.postWithoutCache(API_PATH + "question", params, respHandler);
    }

    // ------ question end


    // ------ answer begin

    public static void addAnswer(long questionId, String answer, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(QUESTION_ID, questionId);
        params.with(ANSWER_CONTENT, answer);
        OKVolley.postWithoutCache(API_PATH + "answer/add", params, respHandler);
    }

    public static void getAnswerDetail(long answer_id, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(ANSWER_ID, answer_id);
        OKVolley.postWithoutCache(API_PATH + "answer", params, respHandler);
    }

    /**
     * The action string is sent unchanged, so the caller must pass a value the server accepts.
     */
    public static void vote(String action, long answer_id, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(ANSWER_ID, answer_id);
        params.with("action", action);
        OKVolley.postWithoutCache(API_PATH + "answer/vote", params, respHandler);
    }

    // ------ answer end


    public static void getDomainDetail(int pageNumber, long topicId, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, pageNumber);
        params.with(SIZE, 20);
        params.with(TOPIC_ID, topicId);
        OKVolley.postWithoutCache(API_PATH + "field/detail", params, respHandler);
    }

    // ------- Others begin
    public static void getHomepage(int page, long uid, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, page);
        params.with(SIZE, 20);
        params.with(UID, uid);
        OKVolley.postWithoutCache(API_PATH + "people", params, respHandler);
    }

    public static void getHisAnswer(int page, long uid, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, page);
        params.with(SIZE, 20);
        params.with(UID, uid);
        OKVolley.postWithoutCache(API_PATH + "people/answer", params, respHandler);
    }

    public static void getHisQuestion(int page, long uid, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, page);
        params.with(SIZE, 20);
        params.with(UID, uid);
        OKVolley.postWithoutCache(API_PATH + "people/question", params, respHandler);
    }

    public static void getAccount(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "account", getAuthApiParams(), respHandler);
    }

    /**
     * The old password, the new one and its repeat go under the literal keys old, new and renew,
     * not under the ApiParamKey constants.
     */
    public static void updatepwd(String oldPwd, String newPwd, String cpwd, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("old", oldPwd);
        params.with("new", newPwd);
        params.with("renew", cpwd);

        OKVolley.postWithoutCache(API_PATH + "account/changepassword", params, respHandler);
    }

    public static void getInviteCodeList(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "account/invitation", getAuthApiParams(), respHandler);
    }

    public static void getGoodAtDomain(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "account/field", getAuthApiParams(), respHandler);
    }

    public static void updateDomain(String domains, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("fieldlist", domains);
        OKVolley.postWithoutCache(API_PATH + "account/fieldsave", params, respHandler);
    }

    public static void getSettings(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "account/profile", getAuthApiParams(), respHandler);
    }

    /**
     * All nine fields are sent even when null or empty; name goes under compellation, the same key
     * that COMPELLATION holds.
     */
    public static void saveSettings(String province, String city, String email, String position, String name, String company, String blog,
                                    String school, String weixinNumb, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("province", province);
        params.with("city", city);
        params.with("email", email);
        params.with("position", position);
        params.with("compellation", name);
        params.with("company", company);
        params.with("homepage", blog);
        params.with("school_name", school);
        params.with("weixin_settings", weixinNumb);
        OKVolley.postWithoutCache(API_PATH + "account/profilesave", params, respHandler);
    }

    public static void getNotificationListResp(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "notify", getAuthApiParams(), respHandler);
    }

    /**
     * Marks a single notification as read by posting its id to the notify/detail endpoint.
     */
    public static void setNotificationAlreadyRead(long notification_id, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("notification_id", notification_id);
        OKVolley.postWithoutCache(API_PATH + "notify/detail", params, respHandler);
    }

    public static void getLetterListResp(ApiRespHandler respHandler) {
        OKVolley.postWithoutCache(API_PATH + "pm", getAuthApiParams(), respHandler);
    }

    /**
     * Both parts are optional: action=latest is added only when isLatest is true, and id only when
     * letter_id is 0 or more. Passing -1 therefore omits the id; for example, (false, 7, -1) sends
     * just auth and uid=7.
     */
    public static void getLetterDetailResp(boolean isLatest, long uid, long letter_id, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        if (isLatest) {
            params.with("action", "latest");
        }
        params.with(UID, uid);
        if (letter_id >= 0) {
            params.with("id", letter_id);
        }
        OKVolley.postWithoutCache(API_PATH + "pm/detail", params, respHandler);
    }

    public static void sendLetter(long uid, String content, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(UID, uid);
        params.with("message", content);
        OKVolley.postWithoutCache(API_PATH + "pm/save", params, respHandler);
    }

    public static void deleteAnswer(long answerId, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        // Unlike the other answer calls, the id is converted to a String before it is added.
        params.with(ANSWER_ID, String.valueOf(answerId));
        OKVolley.postWithoutCache(API_PATH + "answer/del", params, respHandler);
    }

    public static void deleteQuestion(long questionId, ApiRespHandler respHandler) {
        // Relies on with returning the same ApiParams, so parameters can be chained in one
        // expression.
        ApiParams params = getAuthApiParams().with(QUESTION_ID, questionId);
        OKVolley.postWithoutCache(API_PATH + "question/del", params, respHandler);
    }

    public static void saveAnswer(long answerId, String content, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams().with(ANSWER_ID, answerId).with(ANSWER_CONTENT, content);
        // From here to adoptQuestion, calls go through postWithCache, unlike the calls above.
        OKVolley.postWithCache(API_PATH + "answer/update", params, respHandler);
    }

    public static void editAnswer(long answerId, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams().with(ANSWER_ID, answerId);
        OKVolley.postWithCache(API_PATH + "answer/edit", params, respHandler);
    }

    public static void editQuestion(long questionId, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams().with(QUESTION_ID, questionId);
        OKVolley.postWithCache(API_PATH + "question/edit", params, respHandler);
    }

    /**
     * Sends the same fields as addQuestion, plus the question id, and follows the same rule of
     * omitting empty content.
     */
    public static void saveQuestion(long questionId, String title, String desc, String domains, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(QUESTION_ID, questionId);
        params.with("title", title);
        if (!TextUtils.isEmpty(desc)) {
            params.with("content", desc);
        }
        params.with("fields", domains);
        OKVolley.postWithCache(API_PATH + "question/update", params, respHandler);
    }

    public static void adoptQuestion(long answerId, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams().with(ANSWER_ID, answerId);
        OKVolley.postWithCache(API_PATH + "answer/adopt", params, respHandler);
    }

    public static void getAdvert(int pageNumber, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with(PAGE, pageNumber);
        params.with(SIZE, 5);
        OKVolley.postWithoutCache(API_PATH + "article/advertise", params, respHandler);
    }

    /**
     * letter_ids is passed as a single string under ids; any joining of several ids is done by the
     * caller.
     */
    public static void deleteLetter(String letter_ids, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("ids", letter_ids);
        OKVolley.postWithoutCache(API_PATH + "pm/del", params, respHandler);
    }

    /**
     * The notification_ids string is forwarded unchanged, as with deleteLetter.
     */
    public static void deleteNotification(String notification_ids, ApiRespHandler respHandler) {
        ApiParams params = getAuthApiParams();
        params.with("notification_ids", notification_ids);
        OKVolley.postWithoutCache(API_PATH + "notify/del", params, respHandler);
    }
    // ------- Others end
}
