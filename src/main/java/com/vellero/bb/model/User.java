/*
 * Profile of a user: contact data, school, work and location text, counts of agrees, questions and
 * answers, and the topics in goodat.
 */
package com.vellero.bb.model;

import java.util.List;

public class User {

    public long uid;
    public String mobile;

    public String avatar_file;
    public String email;
    public String username;
    public String position;
    public String company;
    public String school_name;
    public String province;
    public String city;
    public String field;
    public String homepage;
    public String completion_info;
    /**
     * 分享设置(邀请界面)
     */
    public String weixin_settings;
    /**
     * 他的擅长
     */
    public List<Domain> goodat;
    /**
     * These counters are ints, while the matching counts in Question are longs.
     */
    public int agree_count;
    public int question_count;
    public int answer_count;
    public String compellation;

}
