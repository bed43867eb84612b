// Stand-in for a System UI class, which no registry serves; only what the hooks touch.
package com.android.systemui.statusbar.phone;

import java.util.HashMap;
import java.util.Map;

public class PhoneStatusBarPolicy {
    public final StatusBarService mService = new StatusBarService();
    public int mZen;
    public boolean mZenVisible;
    public boolean mVolumeVisible;

    /** Shows the zen and volume icons as the visibility fields say. */
    public void updateVolumeZen() {
        // Visibility comes straight from the fields here; System UI's method works it out from the
        // zen and ringer mode.
        mService.setIconVisibility("zen", mZenVisible);
        mService.setIconVisibility("volume", mVolumeVisible);
    }

    public static class StatusBarService {
        public final Map<String, Boolean> icons = new HashMap<>();

        public void setIconVisibility(String slot, boolean visible) {
            icons.put(slot, visible);
        }
    }
}
