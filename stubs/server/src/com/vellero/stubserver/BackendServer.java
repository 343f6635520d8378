/*
 * The small replacement of the app's backend for this machine: an HTTP server on 127.0.0.1 that
 * answers every call the app makes under /1.02/api/, computed from in-memory state seeded
 * from /seed.json, and serves the article, share, complaint and image pages the app opens.
 */
package com.vellero.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend. Every API answer is HTTP 200 JSON
 * {@code {"error": int, "message": string, "data": object}}; error -1 means no valid auth, -2 a
 * replaced auth, other codes carry a message the app shows.
 */
public final class BackendServer {

    private static final String API = "/1.02/api/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String NO_ANSWER = "暂无回答";
    private static final int LETTER_PAGE = 20;

    /** 参数不合法 */
    private static final int BAD = 1001;
    /** 对象不存在 */
    private static final int NOT_FOUND = 1002;
    /** 无权操作 */
    private static final int DENIED = 1003;
    /** 与当前状态冲突 */
    private static final int CONFLICT = 1004;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State mState = State.load();
    private final Random mRandom = new Random();
    private final Map<String, byte[]> mSeedImages = new LinkedHashMap<>();
    private final HttpServer mServer;

    /** A refused call: its error code and the message the app shows. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request's params and, once its auth is checked, its member. */
    private static final class Req {
        final Map<String, String> params;
        State.Member me;

        Req(Map<String, String> params) {
            this.params = params;
        }

        String text(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        long num(String key) {
            return number(text(key));
        }

        int page() {
            return (int) Math.max(1, num("page"));
        }

        int size() {
            long size = num("size");
            return size > 0 ? (int) size : 20;
        }
    }

    /** A computed answer, sent after the state lock is released. */
    private record Out(int status, String type, byte[] body) {
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(executor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The latest SMS code sent to a phone, null when none was sent. */
    public String lastSmsCode(String cellphone) {
        synchronized (mState) {
            return mState.smsLast.get(cellphone);
        }
    }

    /** Runs until killed; the port comes from args[0], 8080 by default. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            MultipartForm multipart = null;
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart = new MultipartForm(type, body);
                params.putAll(multipart.fields);
            } else {
                parseForm(new String(body, UTF_8), params);
            }
            Req r = new Req(params);
            synchronized (mState) {
                out = route(path, r, multipart);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Out(500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(out.status(), out.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body());
        }
        ex.close();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            if (!key.isEmpty()) {
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private Out route(String path, Req r, MultipartForm multipart) {
        if (path.equals(API + "support/complain")) {
            return html(200, complainPage(r));
        } else if (path.startsWith(API)) {
            return api(path.substring(API.length()), r, multipart);
        } else if (path.startsWith("/files/")) {
            return file(path);
        } else if (path.startsWith("/article/")) {
            return articlePage(idAfter(path, "/article/"));
        } else if (path.startsWith("/share/question/")) {
            return questionPage(idAfter(path, "/share/question/"));
        } else if (path.startsWith("/share/answer/")) {
            return answerPage(idAfter(path, "/share/answer/"));
        }
        return html(404, page("页面不存在", "<p>" + esc(path) + "</p>"));
    }

    private static long idAfter(String path, String prefix) {
        return number(path.substring(prefix.length()));
    }

    /** A decimal number, 0 when the text is none. */
    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Out api(String path, Req r, MultipartForm multipart) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            if (!path.startsWith("sign/")) {
                r.me = signedIn(r.text("auth"));
            }
            Map<String, Object> data = path.equals("account/avatarsave") ? avatarSave(r, multipart) : call(path, r);
            if (r.me != null) {
                data.put("member", obj("uid", r.me.uid, "name", r.me.compellation, "cellphone", r.me.cellphone, "auth", r.me.auth));
            }
            out.put("error", 0);
            out.put("message", "成功");
            out.put("data", data);
        } catch (ApiError e) {
            out.put("error", e.code);
            out.put("message", e.getMessage());
            out.put("data", obj());
        }
        return new Out(200, JSON, GSON.toJson(out).getBytes(UTF_8));
    }

    private Map<String, Object> call(String path, Req r) {
        switch (path) {
            case "sign/cellphone_code": return registerCode(r);
            case "sign/up": return signUp(r);
            case "sign/in": return signIn(r);
            case "sign/newpwd_code": return newPwdCode(r);
            case "sign/update_pwd": return updatePwd(r);
            case "": return home(r);
            case "article": return obj("article", page(mState.articles, r, a -> articleJson(a)));
            case "article/advertise": return obj("article", page(mState.adverts, r, this::advertJson));
            case "index/search": return searchQuestion(r);
            case "index/search_article": return searchArticle(r);
            case "classify/list": return obj("list", domains(idsOf(mState.fields), null));
            case "question/add": return addQuestion(r);
            case "question": return questionDetail(r);
            case "question/edit": ownQuestion(r, "只能编辑自己的问题"); return obj();
            case "question/update": return updateQuestion(r);
            case "question/del": return deleteQuestion(r);
            case "answer/add": return addAnswer(r);
            case "answer": return obj("answer", answerJson(answer(r), r.me));
            case "answer/edit": ownAnswer(r, "只能编辑自己的回答"); return obj();
            case "answer/update": return updateAnswer(r);
            case "answer/del": mState.removeAnswer(ownAnswer(r, "只能删除自己的回答")); return obj();
            case "answer/vote": return vote(r);
            case "answer/adopt": return adopt(r);
            case "field/detail": return fieldDetail(r);
            case "people": return people(r);
            case "people/answer": return obj("answer", page(answersBy(person(r).uid), r, a -> answerJson(a, r.me)));
            case "people/question": return obj("question", page(questionsBy(person(r).uid), r, q -> questionJson(q, r.me)));
            case "account":
            case "account/profile": return obj("profile", userJson(r.me));
            case "account/profilesave": return saveProfile(r);
            case "account/changepassword": return changePassword(r);
            case "account/invitation": return invitations(r);
            case "account/field": return obj("fields", domains(idsOf(mState.fields), r.me.goodat));
            case "account/fieldsave": r.me.goodat = fieldIds(r.text("fieldlist"), false); return obj();
            case "notify": return notifications(r);
            case "notify/detail": notice(r.me, r.num("notification_id")).read = true; return obj();
            case "notify/del": return deleteNotifications(r);
            case "pm": return dialogs(r);
            case "pm/detail": return letters(r);
            case "pm/save": return sendLetter(r);
            case "pm/del": return deleteDialogs(r);
            default: throw new ApiError(NOT_FOUND, "接口不存在");
        }
    }

    // ------ sign

    /** The member of a valid token; -2 for a replaced token, -1 otherwise. */
    private State.Member signedIn(String auth) {
        Long uid = mState.tokens.get(auth);
        if (uid != null) {
            return mState.member(uid);
        }
        if (mState.replaced.contains(auth)) {
            throw new ApiError(-2, "账号已在其他地方登录或密码已修改，请重新登录");
        }
        throw new ApiError(-1, "请先登录");
    }

    /** Gives the member a new token; the old one becomes replaced. */
    private void newAuth(State.Member m) {
        dropAuth(m);
        m.auth = UUID.randomUUID().toString().replace("-", "");
        mState.tokens.put(m.auth, m.uid);
    }

    private void dropAuth(State.Member m) {
        if (m.auth != null) {
            mState.tokens.remove(m.auth);
            mState.replaced.add(m.auth);
            m.auth = null;
        }
    }

    private static String checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(BAD, "手机号格式不正确");
        }
        return phone;
    }

    private State.Invite freeInvite(String code) {
        State.Invite invite = mState.invite(code);
        if (invite == null || invite.used_by != 0) {
            throw new ApiError(BAD, "邀请码无效或已被使用");
        }
        return invite;
    }

    /**
     * No text message leaves the machine: the four-digit code is only stored in smsPending and
     * smsLast and printed to standard output, where a real SMS service would deliver it to the
     * phone; lastSmsCode reads the smsLast entry, so a caller on this machine can finish sign-up
     * or a password reset without a phone.
     */
    private void sendSms(String phone) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mState.smsPending.put(phone, code);
        mState.smsLast.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
    }

    private void checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(mState.smsPending.get(phone))) {
            throw new ApiError(BAD, "验证码错误");
        }
    }

    private Map<String, Object> registerCode(Req r) {
        String phone = checkPhone(r.text("cellphone"));
        freeInvite(r.text("invate_code"));
        if (mState.memberByPhone(phone) != null) {
            throw new ApiError(CONFLICT, "手机号已注册");
        }
        sendSms(phone);
        return obj();
    }

    private Map<String, Object> signUp(Req r) {
        String phone = checkPhone(r.text("cellphone"));
        State.Invite invite = freeInvite(r.text("invate_code"));
        if (mState.memberByPhone(phone) != null) {
            throw new ApiError(CONFLICT, "手机号已注册");
        }
        String name = r.text("compellation");
        if (name.isEmpty()) {
            throw new ApiError(BAD, "请输入姓名");
        }
        String password = r.text("password");
        if (password.length() < 6) {
            throw new ApiError(BAD, "密码至少6位");
        }
        if (!"1".equals(r.text("agreement"))) {
            throw new ApiError(BAD, "请先同意用户协议");
        }
        checkSms(phone, r.text("code"));
        mState.smsPending.remove(phone);

        State.Member m = new State.Member();
        m.uid = mState.newId();
        m.cellphone = phone;
        m.password = password;
        m.compellation = name;
        mState.members.add(m);
        invite.used_by = m.uid;
        for (int i = 0; i < 2; i++) {
            State.Invite own = new State.Invite();
            do {
                own.code = String.format("BB%04d", mRandom.nextInt(10000));
            } while (mState.invite(own.code) != null);
            own.owner = m.uid;
            mState.invites.add(own);
        }
        newAuth(m);
        r.me = m;
        return obj();
    }

    private Map<String, Object> signIn(Req r) {
        State.Member m = mState.memberByPhone(r.text("cellphone"));
        if (m == null) {
            throw new ApiError(NOT_FOUND, "手机号未注册");
        }
        if (!m.password.equals(r.text("password"))) {
            throw new ApiError(BAD, "密码错误");
        }
        newAuth(m);
        r.me = m;
        return obj();
    }

    private Map<String, Object> newPwdCode(Req r) {
        String phone = checkPhone(r.text("cellphone"));
        if (mState.memberByPhone(phone) == null) {
            throw new ApiError(NOT_FOUND, "手机号未注册");
        }
        sendSms(phone);
        return obj();
    }

    private Map<String, Object> updatePwd(Req r) {
        String phone = r.text("cellphone");
        State.Member m = mState.memberByPhone(phone);
        if (m == null) {
            throw new ApiError(NOT_FOUND, "手机号未注册");
        }
        checkSms(phone, r.text("code"));
        String password = checkNewPassword(r.text("password"), r.text("re_password"));
        mState.smsPending.remove(phone);
        m.password = password;
        dropAuth(m);
        return obj();
    }

    private static String checkNewPassword(String password, String again) {
        if (password.length() < 6) {
            throw new ApiError(BAD, "密码至少6位");
        }
        if (!password.equals(again)) {
            throw new ApiError(BAD, "两次输入的密码不一致");
        }
        return password;
    }

    // ------ questions and answers

    private Map<String, Object> home(Req r) {
        String tag = r.text("tag").isEmpty() ? "all" : r.text("tag");
        List<State.Question> list = newestFirst(mState.questions);
        if (tag.equals("hot")) {
            list.sort(Comparator.comparingInt((State.Question q) -> mState.hot(q)).reversed());
        } else if (tag.equals("wanted")) {
            list.removeIf(q -> q.wanted_money <= 0);
        } else if (!tag.equals("all")) {
            throw new ApiError(BAD, "未知的分类");
        }
        return obj("question", page(list, r, q -> bestAnswerRow(q, r.me)));
    }

    /** A question as an Answer row: its most agreed answer, or answer_id 0 and the no-answer text. */
    private Map<String, Object> bestAnswerRow(State.Question q, State.Member me) {
        State.Answer best = null;
        for (State.Answer a : mState.answersOf(q)) {
            if (best == null || mState.agreeCount(a) > mState.agreeCount(best)) {
                best = a;
            }
        }
        if (best != null) {
            return answerJson(best, me);
        }
        return obj("answer_id", 0, "answer_content", NO_ANSWER, "agree_count", 0, "vote_status", 0,
                "question_adopt", q.adopted_answer != 0 ? 1 : 0, "question", questionJson(q, me));
    }

    private Map<String, Object> searchQuestion(Req r) {
        String q = r.text("q").toLowerCase(Locale.ROOT);
        List<State.Question> list = newestFirst(mState.questions);
        list.removeIf(question -> !question.title.toLowerCase(Locale.ROOT).contains(q));
        return obj("search", page(list, r, question -> questionJson(question, r.me)));
    }

    private Map<String, Object> searchArticle(Req r) {
        String q = r.text("q").toLowerCase(Locale.ROOT);
        List<State.Article> list = new ArrayList<>(mState.articles);
        list.removeIf(a -> !a.title.toLowerCase(Locale.ROOT).contains(q));
        return obj("search", page(list, r, this::articleJson));
    }

    private State.Question question(Req r) {
        State.Question q = mState.question(r.num("qid"));
        if (q == null) {
            throw new ApiError(NOT_FOUND, "问题不存在");
        }
        return q;
    }

    private State.Question ownQuestion(Req r, String refusal) {
        State.Question q = question(r);
        if (q.uid != r.me.uid) {
            throw new ApiError(DENIED, refusal);
        }
        return q;
    }

    /** Parses "id,id"; question fields need at least one. */
    private List<Long> fieldIds(String text, boolean required) {
        List<Long> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            long id = number(part);
            if (mState.field(id) == null) {
                throw new ApiError(NOT_FOUND, "领域不存在");
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        if (required && ids.isEmpty()) {
            throw new ApiError(BAD, "请选择问题所属领域");
        }
        return ids;
    }

    private static String questionTitle(Req r) {
        String title = r.text("title");
        if (title.isEmpty()) {
            throw new ApiError(BAD, "问题标题不能为空");
        }
        return title;
    }

    private Map<String, Object> addQuestion(Req r) {
        State.Question q = new State.Question();
        q.title = questionTitle(r);
        q.detail = r.text("content");
        q.fields = fieldIds(r.text("fields"), true);
        q.id = mState.newId();
        q.uid = r.me.uid;
        q.seq = ++mState.clock;
        mState.questions.add(q);
        return obj("question", questionJson(q, r.me));
    }

    private Map<String, Object> questionDetail(Req r) {
        State.Question q = question(r);
        List<State.Answer> answers = mState.answersOf(q);
        // 采纳的回答在前，其余按赞同数、时间排列
        answers.sort(Comparator.comparingInt((State.Answer a) -> a.id == q.adopted_answer ? 0 : 1)
                .thenComparing(Comparator.comparingInt((State.Answer a) -> mState.agreeCount(a)).reversed())
                .thenComparingLong(a -> a.seq));
        Map<String, Object> question = questionJson(q, r.me);
        question.put("answer", page(answers, r, a -> answerJson(a, r.me)));
        return obj("question", question);
    }

    private Map<String, Object> updateQuestion(Req r) {
        State.Question q = ownQuestion(r, "只能编辑自己的问题");
        String title = questionTitle(r);
        List<Long> fields = fieldIds(r.text("fields"), true);
        q.title = title;
        q.detail = r.text("content");
        q.fields = fields;
        return obj();
    }

    private Map<String, Object> deleteQuestion(Req r) {
        State.Question q = ownQuestion(r, "只能删除自己的问题");
        for (State.Answer a : mState.answersOf(q)) {
            mState.removeAnswer(a);
        }
        mState.questions.remove(q);
        return obj();
    }

    private static String answerContent(Req r) {
        String content = r.text("content");
        if (content.isEmpty()) {
            throw new ApiError(BAD, "回答内容不能为空");
        }
        return content;
    }

    private Map<String, Object> addAnswer(Req r) {
        State.Question q = question(r);
        String content = answerContent(r);
        for (State.Answer a : mState.answersOf(q)) {
            if (a.uid == r.me.uid) {
                throw new ApiError(CONFLICT, "已经回答过该问题");
            }
        }
        State.Answer a = new State.Answer();
        a.id = mState.newId();
        a.qid = q.id;
        a.uid = r.me.uid;
        a.content = content;
        a.seq = ++mState.clock;
        mState.answers.add(a);
        return obj("answer_id", a.id);
    }

    private State.Answer answer(Req r) {
        State.Answer a = mState.answer(r.num("answer_id"));
        if (a == null) {
            throw new ApiError(NOT_FOUND, "回答不存在");
        }
        return a;
    }

    private State.Answer ownAnswer(Req r, String refusal) {
        State.Answer a = answer(r);
        if (a.uid != r.me.uid) {
            throw new ApiError(DENIED, refusal);
        }
        return a;
    }

    private Map<String, Object> updateAnswer(Req r) {
        State.Answer a = ownAnswer(r, "只能编辑自己的回答");
        a.content = answerContent(r);
        return obj();
    }

    private Map<String, Object> vote(Req r) {
        State.Answer a = answer(r);
        String action = r.text("action");
        int value = action.equals("approval") ? 1 : action.equals("oppose") ? -1 : 0;
        if (value == 0) {
            throw new ApiError(BAD, "投票类型错误");
        }
        if (a.uid == r.me.uid) {
            throw new ApiError(DENIED, "不能给自己的回答投票");
        }
        State.Vote v = mState.vote(a.id, r.me.uid);
        if (v == null) {
            v = new State.Vote();
            v.aid = a.id;
            v.uid = r.me.uid;
            mState.votes.add(v);
        }
        // 同一操作再次提交即取消
        v.value = v.value == value ? 0 : value;
        v.seq = ++mState.clock;
        // 一条赞同对应一条通知：取消或改为反对时收回
        State.Vote vote = v;
        mState.notices.removeIf(n -> n.aid == vote.aid && n.from == vote.uid);
        if (v.value == 1) {
            mState.notify(v);
        }
        return obj("agree_count", mState.agreeCount(a), "vote_status", v.value);
    }

    private Map<String, Object> adopt(Req r) {
        State.Answer a = answer(r);
        State.Question q = mState.question(a.qid);
        if (q.uid != r.me.uid) {
            throw new ApiError(DENIED, "只有提问者才能采纳回答");
        }
        if (q.wanted_money <= 0) {
            throw new ApiError(DENIED, "该问题没有悬赏");
        }
        if (a.uid == r.me.uid) {
            throw new ApiError(DENIED, "不能采纳自己的回答");
        }
        if (q.adopted_answer != 0) {
            throw new ApiError(CONFLICT, "问题已采纳过回答");
        }
        q.adopted_answer = a.id;
        return obj();
    }

    private Map<String, Object> fieldDetail(Req r) {
        State.Field f = mState.field(r.num("topic_id"));
        if (f == null) {
            throw new ApiError(NOT_FOUND, "领域不存在");
        }
        List<State.Question> list = newestFirst(mState.questions);
        list.removeIf(q -> !q.fields.contains(f.id));
        return obj("field", domainJson(f, null), "question", page(list, r, q -> questionJson(q, r.me)));
    }

    // ------ people and account

    private State.Member person(Req r) {
        State.Member m = mState.member(r.num("uid"));
        if (m == null) {
            throw new ApiError(NOT_FOUND, "用户不存在");
        }
        return m;
    }

    private List<State.Answer> answersBy(long uid) {
        List<State.Answer> list = new ArrayList<>();
        for (State.Answer a : mState.answers) {
            if (a.uid == uid) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((State.Answer a) -> a.seq).reversed());
        return list;
    }

    private List<State.Question> questionsBy(long uid) {
        List<State.Question> list = newestFirst(mState.questions);
        list.removeIf(q -> q.uid != uid);
        return list;
    }

    /** What a member must fill before sending letters, "" when complete. */
    private static String completionInfo(State.Member m) {
        List<String> missing = new ArrayList<>();
        if (m.compellation.isEmpty()) {
            missing.add("姓名");
        }
        if (m.position.isEmpty()) {
            missing.add("职位");
        }
        if (m.company.isEmpty()) {
            missing.add("公司");
        }
        return missing.isEmpty() ? "" : "请先完善个人资料（" + String.join("、", missing) + "）后再发私信";
    }

    private Map<String, Object> people(Req r) {
        State.Member m = person(r);
        // 动态：101 提问、201 回答、204 赞同，按时间倒序
        List<Object[]> actions = new ArrayList<>();
        for (State.Question q : mState.questions) {
            if (q.uid == m.uid) {
                actions.add(new Object[]{q.seq, obj("action", 101, "answer_id", 0, "answer_content", "",
                        "question", questionJson(q, r.me))});
            }
        }
        for (State.Answer a : mState.answers) {
            if (a.uid == m.uid) {
                actions.add(new Object[]{a.seq, withAction(answerJson(a, r.me), 201)});
            }
        }
        for (State.Vote v : mState.votes) {
            if (v.uid == m.uid && v.value == 1) {
                actions.add(new Object[]{v.seq, withAction(answerJson(mState.answer(v.aid), r.me), 204)});
            }
        }
        actions.sort(Comparator.comparingLong((Object[] a) -> (Long) a[0]).reversed());
        String info = completionInfo(r.me);
        return obj("user", userJson(m), "completion", info.isEmpty() ? 1 : 0, "completion_info", info,
                "action", page(actions, r, a -> a[1]));
    }

    private static Map<String, Object> withAction(Map<String, Object> row, int action) {
        row.put("action", action);
        return row;
    }

    private Map<String, Object> saveProfile(Req r) {
        State.Member m = r.me;
        if (r.params.containsKey("compellation") && r.text("compellation").isEmpty()) {
            throw new ApiError(BAD, "姓名不能为空");
        }
        for (String key : new String[]{"province", "city", "email", "position", "compellation", "company",
                "homepage", "school_name", "weixin_settings"}) {
            if (r.params.containsKey(key)) {
                try {
                    State.Member.class.getDeclaredField(key).set(m, r.text(key));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return obj();
    }

    private Map<String, Object> changePassword(Req r) {
        if (!r.me.password.equals(r.text("old"))) {
            throw new ApiError(BAD, "原密码错误");
        }
        r.me.password = checkNewPassword(r.text("new"), r.text("renew"));
        newAuth(r.me);
        return obj();
    }

    private Map<String, Object> invitations(Req r) {
        List<Object> list = new ArrayList<>();
        for (State.Invite i : mState.invites) {
            if (i.owner == r.me.uid) {
                State.Member user = mState.member(i.used_by);
                list.add(obj("invitation_code", i.code, "active_status", i.used_by != 0 ? 1 : 0,
                        "compellation", user == null ? "" : user.compellation));
            }
        }
        return obj("invitation", list);
    }

    private Map<String, Object> avatarSave(Req r, MultipartForm form) {
        byte[] image = form == null ? null : form.files.get("avatar");
        if (image == null || image.length == 0) {
            throw new ApiError(BAD, "请选择头像");
        }
        String path = "/files/avatar/" + mState.newId() + ".jpg";
        mState.files.put(path, image);
        r.me.avatar_file = path;
        return obj("url", abs(path));
    }

    // ------ notifications and letters

    private State.Notice notice(State.Member me, long id) {
        for (State.Notice n : mState.notices) {
            if (n.id == id && n.to == me.uid) {
                return n;
            }
        }
        throw new ApiError(NOT_FOUND, "通知不存在");
    }

    private Map<String, Object> notifications(Req r) {
        List<Object> list = new ArrayList<>();
        int unread = 0;
        for (int i = mState.notices.size() - 1; i >= 0; i--) {
            State.Notice n = mState.notices.get(i);
            if (n.to != r.me.uid) {
                continue;
            }
            State.Answer a = mState.answer(n.aid);
            list.add(obj("notification_id", n.id, "compellation", mState.member(n.from).compellation,
                    "action_type", 204, "agree_count", mState.agreeCount(a), "answer_content", a.content,
                    "answer_id", a.id, "read_flag", n.read ? 1 : 0, "question", questionJson(mState.question(a.qid), r.me)));
            unread += n.read ? 0 : 1;
        }
        return obj("notify", obj("list", list, "notification_unread", unread));
    }

    private Map<String, Object> deleteNotifications(Req r) {
        for (String id : r.text("notification_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                mState.notices.remove(notice(r.me, number(id)));
            }
        }
        return obj();
    }

    /** Letters between me and other that me has not deleted, oldest first. */
    private List<State.Letter> conversation(long me, long other) {
        List<State.Letter> list = new ArrayList<>();
        for (State.Letter l : mState.letters) {
            if ((l.from == me && l.to == other || l.from == other && l.to == me) && !l.hidden.contains(me)) {
                list.add(l);
            }
        }
        return list;
    }

    private Map<String, Object> dialogs(Req r) {
        long me = r.me.uid;
        List<long[]> latest = new ArrayList<>(); // {other, last letter index}
        for (int i = 0; i < mState.letters.size(); i++) {
            State.Letter l = mState.letters.get(i);
            if ((l.from == me || l.to == me) && !l.hidden.contains(me)) {
                long other = l.from == me ? l.to : l.from;
                latest.removeIf(d -> d[0] == other);
                latest.add(new long[]{other, i});
            }
        }
        List<Object> list = new ArrayList<>();
        int total = 0;
        for (int i = latest.size() - 1; i >= 0; i--) {
            State.Member other = mState.member(latest.get(i)[0]);
            int unread = 0;
            for (State.Letter l : conversation(me, other.uid)) {
                unread += l.to == me && !l.read ? 1 : 0;
            }
            total += unread;
            list.add(obj("uid", other.uid, "dialog_id", mState.dialogId(me, other.uid), "unread", unread,
                    "username", other.compellation, "avatar_file", abs(other.avatar_file),
                    "message", mState.letters.get((int) latest.get(i)[1]).message));
        }
        return obj("dialog", obj("list", list, "pm_unread", total));
    }

    private Map<String, Object> letters(Req r) {
        State.Member other = person(r);
        List<State.Letter> all = conversation(r.me.uid, other.uid);
        boolean hasId = r.params.containsKey("id");
        long id = r.num("id");
        List<State.Letter> list = new ArrayList<>();
        if ("latest".equals(r.text("action")) && hasId) {
            for (State.Letter l : all) {
                if (l.id > id) {
                    list.add(l);
                }
            }
        } else {
            // 无 id 时（首次打开）与翻页相同：最新的一页，更早的靠下拉加载
            List<State.Letter> before = new ArrayList<>();
            for (State.Letter l : all) {
                if (!hasId || l.id < id) {
                    before.add(l);
                }
            }
            list = before.subList(Math.max(0, before.size() - LETTER_PAGE), before.size());
        }
        List<Object> rows = new ArrayList<>();
        for (State.Letter l : list) {
            if (l.to == r.me.uid) {
                l.read = true;
            }
            State.Member from = mState.member(l.from);
            rows.add(obj("id", l.id, "uid", from.uid, "type", l.from == r.me.uid ? "sender" : "receiver",
                    "username", from.compellation, "avatar_file", abs(from.avatar_file), "message", l.message));
        }
        return obj("pm", obj("title", other.compellation, "list", rows));
    }

    private Map<String, Object> sendLetter(Req r) {
        State.Member other = person(r);
        if (other.uid == r.me.uid) {
            throw new ApiError(BAD, "不能给自己发私信");
        }
        String message = r.text("message");
        if (message.isEmpty()) {
            throw new ApiError(BAD, "私信内容不能为空");
        }
        State.Letter l = new State.Letter();
        l.id = mState.newId();
        l.from = r.me.uid;
        l.to = other.uid;
        l.message = message;
        mState.letters.add(l);
        mState.dialogId(l.from, l.to);
        return obj();
    }

    private Map<String, Object> deleteDialogs(Req r) {
        for (String part : r.text("ids").split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            long other = mState.dialogPeer(number(part), r.me.uid);
            if (other == 0) {
                throw new ApiError(NOT_FOUND, "私信不存在");
            }
            for (State.Letter l : conversation(r.me.uid, other)) {
                l.hidden.add(r.me.uid);
            }
        }
        return obj();
    }

    // ------ JSON shapes

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** {current_page, max_page, list} of one page. */
    private static <T> Map<String, Object> page(List<T> all, Req r, java.util.function.Function<T, Object> toJson) {
        int page = r.page();
        int size = r.size();
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(toJson.apply(all.get(i)));
        }
        return obj("current_page", page, "max_page", Math.max(1, (all.size() + size - 1) / size), "list", list);
    }

    private static List<State.Question> newestFirst(List<State.Question> questions) {
        List<State.Question> list = new ArrayList<>(questions);
        list.sort(Comparator.comparingLong((State.Question q) -> q.seq).reversed());
        return list;
    }

    /** Absolute url of a path served here; other urls stay as they are. */
    private String abs(String path) {
        return path.startsWith("/") ? baseUrl() + path : path;
    }

    private static List<Long> idsOf(List<State.Field> fields) {
        List<Long> ids = new ArrayList<>();
        for (State.Field f : fields) {
            ids.add(f.id);
        }
        return ids;
    }

    private Map<String, Object> domainJson(State.Field f, List<Long> selected) {
        return obj("id", f.id, "title", f.title, "topic_description", f.topic_description,
                "selected", selected != null && selected.contains(f.id) ? 1 : 0);
    }

    private List<Object> domains(List<Long> ids, List<Long> selected) {
        List<Object> list = new ArrayList<>();
        for (long id : ids) {
            State.Field f = mState.field(id);
            if (f != null) {
                list.add(domainJson(f, selected));
            }
        }
        return list;
    }

    private Map<String, Object> userJson(State.Member m) {
        int agree = 0;
        int answers = 0;
        for (State.Answer a : mState.answers) {
            if (a.uid == m.uid) {
                answers++;
                agree += mState.agreeCount(a);
            }
        }
        List<String> titles = new ArrayList<>();
        for (long id : m.goodat) {
            titles.add(mState.field(id).title);
        }
        return obj("uid", m.uid, "mobile", m.cellphone, "avatar_file", abs(m.avatar_file), "email", m.email,
                "username", m.compellation, "compellation", m.compellation, "position", m.position,
                "company", m.company, "school_name", m.school_name, "province", m.province, "city", m.city,
                "field", String.join(",", titles), "homepage", m.homepage, "completion_info", completionInfo(m),
                "weixin_settings", m.weixin_settings, "goodat", domains(m.goodat, null), "agree_count", agree,
                "question_count", questionsBy(m.uid).size(), "answer_count", answers);
    }

    private Map<String, Object> questionJson(State.Question q, State.Member me) {
        boolean answered = false;
        for (State.Answer a : mState.answersOf(q)) {
            answered |= a.uid == me.uid;
        }
        return obj("question_id", q.id, "question_content", q.title, "question_detail", q.detail,
                "wanted", q.wanted_money > 0 ? 1 : 0, "wanted_money", q.wanted_money,
                "answer_count", mState.answersOf(q).size(), "adopted", q.adopted_answer != 0 ? 1 : 0,
                "hot", mState.hot(q), "if_answered", answered ? 1 : 0, "allow_edit", q.uid == me.uid ? 1 : 0,
                "share_url", baseUrl() + "/share/question/" + q.id, "field", domains(q.fields, null));
    }

    private Map<String, Object> answerJson(State.Answer a, State.Member me) {
        State.Question q = mState.question(a.qid);
        State.Vote v = mState.vote(a.id, me.uid);
        return obj("answer_id", a.id, "answer_content", a.content, "agree_count", mState.agreeCount(a),
                "vote_status", v == null ? 0 : v.value, "allow_edit", a.uid == me.uid ? 1 : 0,
                "adopted", q.adopted_answer == a.id ? 1 : 0, "question_adopt", q.adopted_answer != 0 ? 1 : 0,
                "allow_adopt", q.uid == me.uid && q.wanted_money > 0 ? 1 : 0,
                "share_url", baseUrl() + "/share/answer/" + a.id,
                "question", questionJson(q, me), "user", userJson(mState.member(a.uid)));
    }

    private Map<String, Object> articleJson(State.Article a) {
        return obj("id", a.id, "add_time", a.add_time, "img", abs(a.img), "message", a.message, "title", a.title,
                "url", baseUrl() + "/article/" + a.id + "?from=app", "views", a.views, "comments", a.comments,
                "share_url", baseUrl() + "/article/" + a.id + "?from=share");
    }

    private Map<String, Object> advertJson(State.Advert ad) {
        return obj("id", ad.id, "title", ad.title, "img", abs(ad.img),
                "url", baseUrl() + "/article/" + ad.article + "?from=advert");
    }

    // ------ pages and files

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            sb.append("<p>").append(esc(line)).append("</p>");
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static Out html(int status, String html) {
        return new Out(status, HTML, html.getBytes(UTF_8));
    }

    private Out articlePage(long id) {
        State.Article a = mState.article(id);
        if (a == null) {
            return html(404, page("文章不存在", ""));
        }
        a.views++;
        return html(200, page(a.title, "<p><small>" + esc(a.add_time) + "　阅读 " + a.views + "</small></p>"
                + "<img src=\"" + esc(abs(a.img)) + "\" width=\"100%\">" + paragraphs(a.content)));
    }

    private Out questionPage(long id) {
        State.Question q = mState.question(id);
        if (q == null) {
            return html(404, page("问题不存在", ""));
        }
        StringBuilder sb = new StringBuilder(paragraphs(q.detail));
        sb.append("<h2>").append(mState.answersOf(q).size()).append(" 个回答</h2>");
        for (State.Answer a : mState.answersOf(q)) {
            sb.append("<h3>").append(esc(mState.member(a.uid).compellation)).append("</h3>").append(paragraphs(a.content));
        }
        return html(200, page(q.title, sb.toString()));
    }

    private Out answerPage(long id) {
        State.Answer a = mState.answer(id);
        if (a == null) {
            return html(404, page("回答不存在", ""));
        }
        return html(200, page(mState.question(a.qid).title, "<h3>" + esc(mState.member(a.uid).compellation)
                + " 的回答（" + mState.agreeCount(a) + " 赞同）</h3>" + paragraphs(a.content)));
    }

    /** The complaint page: POST auth, id, type ("question" or "answer"). */
    private String complainPage(Req r) {
        Long uid = mState.tokens.get(r.text("auth"));
        if (uid == null) {
            return page("举报失败", "<p>登录已失效，请重新登录后再举报。</p>");
        }
        String type = r.text("type");
        long id = r.num("id");
        String what;
        if (type.equals("question") && mState.question(id) != null) {
            what = "问题「" + mState.question(id).title + "」";
        } else if (type.equals("answer") && mState.answer(id) != null) {
            String content = mState.answer(id).content;
            what = "回答「" + (content.length() > 30 ? content.substring(0, 30) + "…" : content) + "」";
        } else {
            what = "内容（类型 " + type + "，编号 " + id + "）";
        }
        mState.complaints.add(uid + " " + type + " " + id);
        return page("举报已收到", "<p>我们已收到您对" + esc(what) + "的举报，会尽快核实处理。感谢您的反馈！</p>");
    }

    private Out file(String path) {
        byte[] data = mState.files.get(path);
        if (data == null && path.startsWith("/files/seed/")) {
            // Seed pictures have no stored bytes: any path under /files/seed/ that was never
            // uploaded gets a flat 160×100 PNG, generated on first request and then cached in
            // mSeedImages. Every such picture is therefore one solid colour, derived from the
            // path's hash, rather than real image content.
            data = mSeedImages.computeIfAbsent(path, BackendServer::placeholderPng);
        }
        if (data == null) {
            return new Out(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        }
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return new Out(200, png ? "image/png" : "image/jpeg", data);
    }

    /** A small flat PNG whose colour follows the name, for the seed's images. */
    private static byte[] placeholderPng(String name) {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
