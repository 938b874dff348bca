package org.cocos2dx.lua.webURL.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    /**
     * The app's drawable of that name, or null if there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
