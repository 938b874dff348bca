/*
 * Three static helpers: toasts shown on the main thread from any thread, resource ids looked up by
 * name, and private SharedPreferences kept in one file.
 */
package com.cybenia.base.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {

    public static class ToastUtil {
        /**
         * Set by init; until init runs, show(String) does nothing because a null context returns
         * early.
         */
        private static Context sContext;

        public static void init(Application application) {
            sContext = application;
        }

        public static void show(String msg) {
            show(sContext, msg);
        }

        public static void show(Context context, String msg) {
            if (context == null) {
                return;
            }
            // On the main thread the toast is shown at once; from any other thread it is posted to
            // the main looper.
            Runnable toast = () -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                toast.run();
            } else {
                new Handler(Looper.getMainLooper()).post(toast);
            }
        }
    }

    public static class ResUtil {
        /**
         * The id of the resource of this type and name in the app's package, 0 when there is none.
         */
        public static int getResId(Context context, String type, String name) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }

    public static class SpUtils {
        /**
         * Every value shares this one private file; a missing key reads as 0, false or "".
         */
        private static final String SP_NAME = "ald_sdk_sp";

        private static SharedPreferences sp(Context context) {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        public static int getIntValue(Context context, String key) {
            return sp(context).getInt(key, 0);
        }

        public static boolean getBooleanValue(Context context, String key) {
            return sp(context).getBoolean(key, false);
        }

        public static void setBooleanValue(Context context, String key, boolean value) {
            // apply writes to disk in the background, but later reads in this process see the new
            // value at once.
            sp(context).edit().putBoolean(key, value).apply();
        }

        public static String getStringValue(Context context, String key) {
            return sp(context).getString(key, "");
        }

        public static void setStringValue(Context context, String key, String value) {
            sp(context).edit().putString(key, value).apply();
        }
    }
}
