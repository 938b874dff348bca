// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): keeps and prints each logged event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    /** Each logged event, in order. */
    public final List<Logged> events = Collections.synchronizedList(new ArrayList<>());

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String PURCHASE = "purchase";
    }

    public static class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static class Param {
        public static final String PRICE = "price";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * As Firebase does, a name must be 1 to 40 letters, digits or underscores, start with a letter
     * and not use a reserved prefix; other names are dropped with a log line.
     */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            System.out.println("[Firebase] invalid event name dropped: " + name);
            return;
        }
        Logged event = new Logged(name, params == null ? new Bundle() : new Bundle(params));
        events.add(event);
        System.out.println("[Firebase] event " + event);
    }
}
