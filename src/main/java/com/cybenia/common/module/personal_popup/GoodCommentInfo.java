package com.cybenia.common.module.personal_popup;

/**
 * Process-wide holder, lazily created without locking. Numeric fields stay 0 and strings stay null
 * until set.
 */
public class GoodCommentInfo {
    private static GoodCommentInfo goodCommentInfo;

    private String type;
    private int display_after_login = 0;
    private int display_after_pay = 0;
    private String giftCode;
    private String url;
    private int limit_count = 0;
    private String bg_image;

    public static GoodCommentInfo getInstance() {
        if (goodCommentInfo == null) {
            goodCommentInfo = new GoodCommentInfo();
        }
        return goodCommentInfo;
    }

    /**
     * type and giftCode are not included in this text.
     */
    @Override
    public String toString() {
        return "GoodCommentInfo{" +
                "display_after_login=" + display_after_login +
                "', display_after_pay='" + display_after_pay +
                "', limit_count='" + limit_count +
                "', bg_image='" + bg_image +
                "', url='" + url + "}";
    }

    public String getBgImage() {
        return bg_image;
    }

    public int getDisplayAfterLogin() {
        return display_after_login;
    }

    public int getDisplayAfterPay() {
        return display_after_pay;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public int getLimitCount() {
        return limit_count;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBgImage(String mBgImage) {
        bg_image = mBgImage;
    }

    public void setDisplayAfterLogin(int mDisplayAfterLogin) {
        display_after_login = mDisplayAfterLogin;
    }

    public void setDisplayAfterPay(int mDisplayAfterPay) {
        display_after_pay = mDisplayAfterPay;
    }

    public void setGiftCode(String mGiftCode) {
        giftCode = mGiftCode;
    }

    public void setLimitCount(int mLimit_count) {
        limit_count = mLimit_count;
    }

    public void setType(String mType) {
        type = mType;
    }

    public void setUrl(String mUrl) {
        url = mUrl;
    }
}
