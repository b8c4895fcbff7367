/*
 * Holds an account's security state as plain fields with getter and setter pairs: a security
 * score, the chosen security question id, a three-state pay-password flag, whether real-name
 * identity is registered, and a login and a security email. It is Serializable with a fixed
 * serialVersionUID, so stored instances read back only while the field layout stays compatible.
 */
package com.zaltatro.game.sdk.entity;

import java.io.Serializable;

/**
 * 账户信息实体
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 未知是否已设置支付密码
    public static final int UNKOWN_SET_PAY_PASSWD = -1;
    // 支付密码尚未设置
    public static final int UN_SET_PAY_PASSWD = 0;
    // 已经设置支付密码
    public static final int HAD_SET_PAY_PASSWD = 1;

    // 账户安全分
    private int securityScore;
    // 设置了安全问题
    private int securityQuestionId;
    // 设置了支付密码
    private int setPayPsd = UNKOWN_SET_PAY_PASSWD;
    // 实名制是否已登记
    private boolean setIdentity;
    // 绑定的email
    private String loginEmail;

    private String securityEmail;

    public int getSecurityScore() {
        return securityScore;
    }

    public void setSecurityScore(int securityScore) {
        this.securityScore = securityScore;
    }

    public int getSecurityQuestionId() {
        return securityQuestionId;
    }

    public void setSecurityQuestionId(int securityQuestionId) {
        this.securityQuestionId = securityQuestionId;
    }

    /**
     * Starts at UNKOWN_SET_PAY_PASSWD (-1) until the setter runs, so a fresh object can be told
     * apart from one that reports 0 (not set).
     */
    public int getPayPsd() {
        return setPayPsd;
    }

    /**
     * Nothing checks that the value is one of -1, 0 or 1; any int is stored as given.
     */
    public void setPayPsd(int setPayPsd) {
        this.setPayPsd = setPayPsd;
    }

    public boolean isSetIdentity() {
        return setIdentity;
    }

    public void setSetIdentity(boolean setIdentity) {
        this.setIdentity = setIdentity;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getSecurityEmail() {
        return securityEmail;
    }

    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

}
