/*
 * Describes one promotion: title, subtitle, detail text, a discount type, a list of exchange
 * ratios and how long to wait before the next request.
 */
package com.zaltatro.game.sdk.entity;

import java.util.ArrayList;

public class PromotionInfo {

    /**
     * 活动标题
     */
    String title;
    String subTitle;
    /**
     * 活动内容
     */
    String detail;
    /**
     * These fields have package access, so classes in this package can set them directly without
     * going through the setters.
     */
    int discountType;
    ArrayList<ExchangeRatio> ratioList;


    /**
     * 距下次请求的剩余时间
     */
    int  nextRequestLeftTime = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public ArrayList<ExchangeRatio> getRatioList() {
        return ratioList;
    }

    public void setRatioList(ArrayList<ExchangeRatio> ratioList) {
        this.ratioList = ratioList;
    }

    /**
     * Returns 0 when no value was set; the unit is not fixed by this class.
     */
    public int getNextRequestLeftTime() {
        return nextRequestLeftTime;
    }

    public void setNextRequestLeftTime(int nextRequestLeftTime) {
        this.nextRequestLeftTime = nextRequestLeftTime;
    }
}
