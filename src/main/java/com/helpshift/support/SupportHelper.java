/*
 * Opens the support preferences by PREFS_NAME and wraps them in a SupportConfig; the domain and
 * the pending events live in that same store, beside the config keys.
 */
package com.helpshift.support;

import android.content.Context;
import android.text.TextUtils;

/** The config and session of the support screen. */
public class SupportHelper {
    public static final String KEY_DOMAIN = "domain";
    /** Comma-separated events of the ended sessions, kept for sending. */
    public static final String KEY_PENDING_EVENTS = "pending_events";
    public final SupportConfig config;

    public SupportHelper(Context context) {
        config = new SupportConfig(context.getSharedPreferences(SupportConfig.PREFS_NAME, Context.MODE_PRIVATE));
    }

    public String getDomain() {
        return config.prefs.getString(KEY_DOMAIN, "");
    }

    /** Stores the session's events with the config and clears the list. */
    public void endSession() {
        String pending = config.prefs.getString(KEY_PENDING_EVENTS, "");
        String events = TextUtils.join(",", AnalyticsEvents.takeEvents());
        // apply updates the in-memory prefs at once and writes to disk later. For example, pending
        // "o,q" and taken events [d, q] store "o,q,d,q", while an empty pending value stores just
        // the joined events.
        config.prefs.edit().putString(KEY_PENDING_EVENTS, pending.isEmpty() ? events : pending + "," + events).apply();
    }
}
