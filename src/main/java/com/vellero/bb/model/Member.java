/*
 * Account data of a member: id, name, phone number and an auth string.
 */
package com.vellero.bb.model;

public class Member {

    public long uid;
    public String name;
    public String cellphone;
    /**
     * 权限
     */
    public String auth;

}
