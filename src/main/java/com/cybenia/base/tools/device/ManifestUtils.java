/*
 * Returns the package name of the given context.
 */
package com.cybenia.base.tools.device;

import android.content.Context;

public class ManifestUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
