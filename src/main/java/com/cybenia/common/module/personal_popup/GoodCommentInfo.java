/*
 * Holds, in a single lazily created instance, the popup settings that GoodComment.checkPop parses
 * from the server. GoodComment reads them to decide whether and when to show the popup.
 * display_times of 0 means no limit, and display_node is the delay in minutes; both stay 0 unless
 * set. It also reports the current channel and user id by reading AldUserData on each call instead
 * of storing them.
 */
package com.cybenia.common.module.personal_popup;

import com.cybenia.sdk.model.AldUserData;

public class GoodCommentInfo {
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static GoodCommentInfo goodCommentInfo;

    private String type;
    /**
     * Integer settings stay 0 until a setter runs.
     */
    private int display_after_login = 0;
    private int display_after_pay = 0;
    private String giftCode;
    private String url;
    private int limit_count = 0;
    private String bg_image;
    private int is_screenshot = 0;
    /**
     * Minutes GoodComment waits before opening the popup; 0 opens it at once.
     */
    private int display_node = 0;
    /**
     * GoodComment treats this as the number of shows allowed per day, with 0 meaning unlimited.
     */
    private int display_times = 0;
    private String title;
    private String content;
    private String appraise_url;
    private String comment_img;
    private String screenshot_img;
    private GoodComment goodComment;

    public static GoodCommentInfo getInstance() {
        if (goodCommentInfo == null) {
            goodCommentInfo = new GoodCommentInfo();
        }
        return goodCommentInfo;
    }

    @Override
    public String toString() {
        // Prints only the login, pay, limit, image and url fields.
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

    public int getIs_screenshot() {
        return is_screenshot;
    }

    public void setIs_screenshot(int mIs_screenshot) {
        is_screenshot = mIs_screenshot;
    }

    public int getDisplay_node() {
        return display_node;
    }

    public void setDisplay_node(int mDisplay_node) {
        display_node = mDisplay_node;
    }

    public int getDisplay_times() {
        return display_times;
    }

    public void setDisplay_times(int mDisplay_times) {
        display_times = mDisplay_times;
    }

    public void setTitle(String mTitle) {
        title = mTitle;
    }

    /**
     * GoodComment.checkPop stores the bg_image value here, not a separate content value.
     */
    public void setContent(String mContent) {
        content = mContent;
    }

    public void setAppraise_url(String mAppraise_url) {
        appraise_url = mAppraise_url;
    }

    public void setComment_img(String mComment_img) {
        comment_img = mComment_img;
    }

    public void setScreenshot_img(String mScreenshot_img) {
        screenshot_img = mScreenshot_img;
    }

    /**
     * Keeps the GoodComment whose delayed popup is pending, so closeGoodComment reaches it.
     */
    public void setGoodComment(GoodComment mGoodComment) {
        goodComment = mGoodComment;
    }

    /**
     * The channel and user of the logged-in account.
     */
    public String getChannel() {
        return AldUserData.getInstance().getChannel();
    }

    /**
     * Read from AldUserData on each call, so it follows any change of the logged-in account.
     */
    public String getUser_id() {
        return AldUserData.getInstance().getUserId();
    }
}
