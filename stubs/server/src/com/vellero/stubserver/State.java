/*
 * The small replacement of the app's backend for this machine: its in-memory state. It starts
 * from /seed.json on the classpath; BackendServer changes it under a lock on this object.
 */
package com.vellero.stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Every record the backend keeps. The lists are read from seed.json; the transient fields are the
 * run-time state that no seed holds (sign-ins, SMS codes, uploaded files, dialog ids).
 */
final class State {

    /** 话题领域 */
    static final class Field {
        long id;
        String title;
        String topic_description = "";
    }

    /** 会员 */
    static final class Member {
        long uid;
        String cellphone;
        String password;
        String compellation = "";
        String avatar_file = "";
        String email = "";
        String position = "";
        String company = "";
        String school_name = "";
        String province = "";
        String city = "";
        String homepage = "";
        String weixin_settings = "";
        List<Long> goodat = new ArrayList<>();
        /** The member's valid auth token, null when signed out. */
        transient String auth;
    }

    /** 邀请码: used_by 0 while unused */
    static final class Invite {
        String code;
        long owner;
        long used_by;
    }

    static final class Article {
        long id;
        String title;
        String message = "";
        String content = "";
        String img = "";
        String add_time = "";
        int views;
        int comments;
    }

    /** 广告: opens the page of article `article` */
    static final class Advert {
        long id;
        String title = "";
        String img = "";
        long article;
    }

    static final class Question {
        long id;
        long uid;
        String title;
        String detail = "";
        List<Long> fields = new ArrayList<>();
        long wanted_money;
        /** id of the adopted answer, 0 while none */
        long adopted_answer;
        transient long seq;
    }

    static final class Answer {
        long id;
        long qid;
        long uid;
        String content;
        transient long seq;
    }

    /** value 1 approval, -1 oppose */
    static final class Vote {
        long aid;
        long uid;
        int value;
        transient long seq;
    }

    /** 通知: `from` approved answer `aid` of `to` */
    static final class Notice {
        long id;
        long to;
        long from;
        long aid;
        boolean read;
    }

    /** 私信 */
    static final class Letter {
        long id;
        long from;
        long to;
        String message;
        boolean read;
        /** members who deleted the dialog after this message */
        Set<Long> hidden = new HashSet<>();
    }

    List<Field> fields = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Invite> invites = new ArrayList<>();
    List<Article> articles = new ArrayList<>();
    List<Advert> adverts = new ArrayList<>();
    List<Question> questions = new ArrayList<>();
    List<Answer> answers = new ArrayList<>();
    List<Vote> votes = new ArrayList<>();
    List<Letter> letters = new ArrayList<>();

    transient List<Notice> notices = new ArrayList<>();
    /** valid token -> uid */
    transient Map<String, Long> tokens = new HashMap<>();
    /** tokens replaced by a newer sign-in or a password change */
    transient Set<String> replaced = new HashSet<>();
    /** phone -> code waiting to be used */
    transient Map<String, String> smsPending = new HashMap<>();
    /** phone -> last code sent */
    transient Map<String, String> smsLast = new HashMap<>();
    /** "smallUid_bigUid" -> dialog id */
    transient Map<String, Long> dialogs = new HashMap<>();
    /** served path -> bytes (uploaded avatars) */
    transient Map<String, byte[]> files = new HashMap<>();
    transient List<String> complaints = new ArrayList<>();
    transient long nextId = 1000;
    transient long clock;

    /** Reads /seed.json and derives what the seed implies: order, notifications, dialogs. */
    static State load() {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            State st = new Gson().fromJson(reader, State.class);
            for (Question q : st.questions) {
                q.seq = ++st.clock;
            }
            for (Answer a : st.answers) {
                a.seq = ++st.clock;
            }
            for (Vote v : st.votes) {
                v.seq = ++st.clock;
                if (v.value == 1) {
                    st.notify(v);
                }
            }
            for (Letter l : st.letters) {
                st.dialogId(l.from, l.to);
            }
            return st;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    long newId() {
        return ++nextId;
    }

    /** The first element that matches, or null. */
    static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    Member member(long uid) {
        return find(members, m -> m.uid == uid);
    }

    Member memberByPhone(String cellphone) {
        return find(members, m -> m.cellphone.equals(cellphone));
    }

    Field field(long id) {
        return find(fields, f -> f.id == id);
    }

    Invite invite(String code) {
        return find(invites, i -> i.code.equalsIgnoreCase(code));
    }

    Article article(long id) {
        return find(articles, a -> a.id == id);
    }

    Question question(long id) {
        return find(questions, q -> q.id == id);
    }

    Answer answer(long id) {
        return find(answers, a -> a.id == id);
    }

    List<Answer> answersOf(Question q) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : answers) {
            if (a.qid == q.id) {
                list.add(a);
            }
        }
        return list;
    }

    Vote vote(long aid, long uid) {
        return find(votes, v -> v.aid == aid && v.uid == uid);
    }

    /** Number of approvals an answer has. */
    int agreeCount(Answer a) {
        int n = 0;
        for (Vote v : votes) {
            if (v.aid == a.id && v.value == 1) {
                n++;
            }
        }
        return n;
    }

    /** Activity of a question: its answers plus every vote on them. */
    int hot(Question q) {
        int n = 0;
        for (Answer a : answersOf(q)) {
            n++;
            for (Vote v : votes) {
                if (v.aid == a.id && v.value != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Tells the author of the voted answer about an approval. */
    void notify(Vote v) {
        Answer a = answer(v.aid);
        Notice n = new Notice();
        n.id = newId();
        n.to = a.uid;
        n.from = v.uid;
        n.aid = a.id;
        notices.add(n);
    }

    /** Removes an answer with its votes and the notifications about it. */
    void removeAnswer(Answer a) {
        answers.remove(a);
        votes.removeIf(v -> v.aid == a.id);
        notices.removeIf(n -> n.aid == a.id);
    }

    /** The dialog id of two members, made on first use. */
    long dialogId(long a, long b) {
        String key = Math.min(a, b) + "_" + Math.max(a, b);
        Long id = dialogs.get(key);
        if (id == null) {
            id = newId();
            dialogs.put(key, id);
        }
        return id;
    }

    /** The other member of dialog `dialogId` that `uid` takes part in, or 0. */
    long dialogPeer(long dialogId, long uid) {
        for (Map.Entry<String, Long> e : dialogs.entrySet()) {
            if (e.getValue() == dialogId) {
                String[] two = e.getKey().split("_");
                long a = Long.parseLong(two[0]);
                long b = Long.parseLong(two[1]);
                return a == uid ? b : b == uid ? a : 0;
            }
        }
        return 0;
    }
}
