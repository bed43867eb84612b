/*
 * One static flag, set by onSessionStarted and cleared by onSessionEnded; isSessionOpen reports it
 * and is false before any start.
 */
package com.helpshift.support.util;

/** Whether a support session is open. */
public class SessionUtil {
    private static boolean sessionOpen;

    public static void onSessionStarted() {
        sessionOpen = true;
    }

    public static void onSessionEnded() {
        sessionOpen = false;
    }

    public static boolean isSessionOpen() {
        return sessionOpen;
    }
}
