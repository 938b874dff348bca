package com.cybenia.user.distribute;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Third-party sign-in (Google, Facebook). Results come as ResultInfo: code 0 with data
 * {"mode", "open_id", "token"}, else the message in msg.
 */
public interface IThird {

    /** Tells the account already signed in, if any. */
    void isLogged(Activity activity, IResultInfoCallBack callBack);

    /**
     * Joins the sign-in buttons found in root; each sign-in result goes to callBack.
     *
     * @param bind true on the account-binding page
     * @param page number of the page holding the buttons
     */
    void initThirdView(Activity activity, View root, IResultInfoCallBack callBack, boolean bind, int page);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
