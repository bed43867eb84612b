/*
 * Collects event types in one process-wide list under the class lock; takeEvents hands over a copy
 * and empties the list, so each event is taken once.
 */
package com.helpshift.support;

import java.util.ArrayList;
import java.util.List;

/** The current session's analytics events, by type. */
public class AnalyticsEvents {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void pushEvent(String type) {
        events.add(type);
    }

    /** The events so far; the list is left empty. */
    static synchronized List<String> takeEvents() {
        // Copying before clearing lets the caller keep its list while later pushes start a fresh
        // one.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
