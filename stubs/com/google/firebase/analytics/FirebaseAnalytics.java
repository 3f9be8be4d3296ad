// Stand-in for Firebase Analytics (FirebaseAnalytics): keeps every logged event in a static list; test hooks getLoggedEvents()/clearLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing is sent anywhere: logEvent records the event (name and a copy of its parameters) in a process-wide list.
 * getLoggedEvents() and clearLoggedEvents() are the stand-in's test hooks (the real service keeps events on its
 * servers).
 */
public final class FirebaseAnalytics {
    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_SOURCE = "ad_source";

        private Param() {
        }
    }

    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";

        private Event() {
        }
    }

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<LoggedEvent> LOGGED = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Names and parameters are not checked here, so every call is recorded, whereas Firebase
        // Analytics drops events whose names are invalid.
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        synchronized (LOGGED) {
            LOGGED.add(new LoggedEvent(name, copy));
        }
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (LOGGED) {
            return Collections.unmodifiableList(new ArrayList<>(LOGGED));
        }
    }

    /** Test hook: forget the events logged so far. */
    public static void clearLoggedEvents() {
        synchronized (LOGGED) {
            LOGGED.clear();
        }
    }
}
