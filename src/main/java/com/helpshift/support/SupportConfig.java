/*
 * Reads the support settings from the SharedPreferences it is given, with false or 0 when a key is
 * absent. The prefs field is package-visible so SupportHelper reads and writes its own keys in the
 * same store.
 */
package com.helpshift.support;

import android.content.SharedPreferences;

/** The support screen's settings, kept in the app's own SharedPreferences (PREFS_NAME). */
public class SupportConfig {
    public static final String PREFS_NAME = "hs__support_config";
    public static final String KEY_SCREENSHOT_ATTACHMENT_DISABLED = "screenshot_attachment_disabled";
    public static final String KEY_LOGO_HIDDEN = "logo_hidden";
    public static final String KEY_NOTIFICATION_COUNT_PREFIX = "notification_count_";
    final SharedPreferences prefs;

    SupportConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isScreenshotAttachmentDisabled() {
        return prefs.getBoolean(KEY_SCREENSHOT_ATTACHMENT_DISABLED, false);
    }

    public boolean isLogoHidden() {
        return prefs.getBoolean(KEY_LOGO_HIDDEN, false);
    }

    /** Unread messages for the domain. */
    public int getNotificationCount(String domain) {
        // The key is the prefix plus the domain, e.g. notification_count_example.com.
        return prefs.getInt(KEY_NOTIFICATION_COUNT_PREFIX + domain, 0);
    }
}
