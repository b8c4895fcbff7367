/*
 * Collects the fields of one charge request: user name, external order id, amount, charge type,
 * role, two extension strings, a status and a server id. CardCharge and PhoneCardCharge extend it
 * with card details and override the directCharge accessors with their own field, so reading
 * directCharge through a ChargeOrder reference to one of them returns the subclass value.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * @file: com.zaltatro.game.sdk.entity.ChargeOrder
 */
public class ChargeOrder implements IEntity {

    private static final long serialVersionUID = -1680862349126023881L;

    private int directCharge;

    private String userName;
    private String outOrderId;
    /**
     * Amount as an int with no range check; zero or negative values are kept unchanged.
     */
    private int money;
    private int chargeType;
    private String role;
    private String extension1;
    private String extension2;

    /**
     * Starts at 0, and this class offers no setter for it.
     */
    private int status = 0;

    private int serverId;

    /**
     * Both subclasses override this pair with their own field, so on a CardCharge or
     * PhoneCardCharge this field stays at 0.
     */
    public int getDirectCharge() {
        return directCharge;
    }

    public void setDirectCharge(int directCharge) {
        this.directCharge = directCharge;
    }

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

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public int getStatus() {
        return status;
    }

    /**
     * The request takes the server id from SdkCore, so this value is kept but not sent.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }



}
