/*
 * A dialog with no title whose layout is looked up by name at run time. It shows with a
 * transparent window background and offers helpers for screen size and orientation.
 */
package com.cybenia.common.module.personal_popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;

public class GoodCommentDialog extends Dialog {
    Context mContext;
    int screenHeight;
    int screenWidth;
    int popupWindowHeight;
    int popupWindowWidth;

    public GoodCommentDialog(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        // The layout is found by the name google_person_pop in the app's own package, so the host
        // app's resources must contain it.
        setContentView(mContext.getResources().getIdentifier("google_person_pop", "layout", mContext.getPackageName()));
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        // Applied on every show, after super.show(), so the window behind the layout stays
        // transparent.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

    }

    public int getScreenWidth() {
        // Returns the width in pixels of the default display and also keeps it in screenWidth.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        return screenWidth;
    }

    public int getScreenHeight() {
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        return screenHeight;
    }

    public boolean isVertialScreen(Context context) {
        boolean isVertial;
        // Any orientation other than landscape, including an undefined one, counts as vertical.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVertial = false;
        } else {
            isVertial = true;
        }
        return isVertial;
    }
}
