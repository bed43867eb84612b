/*
 * Keeps the set of locations where contact us is hidden; setShown adds or removes a location and
 * showContactUs answers from that set, both under the class lock.
 */
package com.helpshift.support;

import java.util.EnumSet;
import java.util.Set;

/** Where the app lets contact us show: everywhere unless it hides a location. */
public class ContactUsFilter {
    /**
     * An empty set means every location shows until setShown is called with false; repeating a
     * call leaves the set unchanged.
     */
    private static final Set<ContactUsLocation> hidden = EnumSet.noneOf(ContactUsLocation.class);

    public static synchronized void setShown(ContactUsLocation location, boolean shown) {
        if (shown) {
            hidden.remove(location);
        } else {
            hidden.add(location);
        }
    }

    public static synchronized boolean showContactUs(ContactUsLocation location) {
        return !hidden.contains(location);
    }
}
