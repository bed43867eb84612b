/*
 * Holds one SupportDelegate in a static field; setting null removes it, and getDelegate returns
 * null until one is set.
 */
package com.helpshift.support;

/** The SupportDelegate the app has set, if any. */
public class DelegateHolder {
    private static SupportDelegate delegate;

    public static void setDelegate(SupportDelegate supportDelegate) {
        delegate = supportDelegate;
    }

    public static SupportDelegate getDelegate() {
        return delegate;
    }
}
