/*
 * Callbacks the app receives, sessionBegan first and then sessionEnded.
 */
package com.helpshift.support;

/** Implemented by the app to hear when a support session begins and ends. */
public interface SupportDelegate {
    void sessionBegan();

    void sessionEnded();
}
