// Stand-in for a System UI class, which no registry serves; only what the hooks touch.
package com.android.systemui.statusbar.policy;

import android.content.Context;

public class FlashlightController {
    public boolean on;

    /**
     * Empty here; System UI's constructor gets the camera service from the context.
     */
    public FlashlightController(Context context) {
    }

    public void setFlashlight(boolean enabled) {
        on = enabled;
    }
}
