/*
 * Base that the response types extend, giving each of them a member field.
 */
package com.vellero.bb.model;

public class AuthModel {

    /**
     * 当前登录用户的信息
     */
    public Member member;

}
