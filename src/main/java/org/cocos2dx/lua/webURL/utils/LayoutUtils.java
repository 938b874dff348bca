package org.cocos2dx.lua.webURL.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class LayoutUtils {
    /**
     * The width, in pixels, that the web UI sizes are scaled from: the screen's shorter side, so
     * a layout this wide fits in portrait and landscape alike.
     */
    public static int getLayoutWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
