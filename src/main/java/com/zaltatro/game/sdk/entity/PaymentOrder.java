/*
 * Gathers the inputs of one payment: user name, external order id, amount, role, a token, two
 * extension strings, the pay password, and merchant, game and server ids. The string and amount
 * fields each have a getter and setter pair, while the three ids have setters only.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 支付订单相关
 */
public class PaymentOrder implements IEntity {
    private static final long serialVersionUID = 7987851592106086009L;
    private String userName;
    private String outOrderId;
    /**
     * Amount as an int with no range check; zero and negative values are kept as given.
     */
    private int money;
    private String role;
    /**
     * Token string set by the caller; its format is not checked here.
     */
    private String kugouToken;
    private String extension1;
    private String extension2;
    /**
     * Pay password kept as given in a plain String; nothing in this class encodes or clears it.
     */
    private String payPasswd;
    private int merchantId;
    private int gameId;
    private int serverId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getKugouToken() {
        return kugouToken;
    }

    public void setKugouToken(String kugouToken) {
        this.kugouToken = kugouToken;
    }

    public String getExtension1() {
        return extension1;
    }

    public void setExtension1(String extension1) {
        this.extension1 = extension1;
    }

    public String getExtension2() {
        return extension2;
    }

    public void setExtension2(String extension2) {
        this.extension2 = extension2;
    }

    public String getPayPasswd() {
        return payPasswd;
    }

    public void setPayPasswd(String payPasswd) {
        this.payPasswd = payPasswd;
    }

    /**
     * The request takes merchant, game and server id from SdkCore, so these values are kept but
     * not sent.
     */
    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
