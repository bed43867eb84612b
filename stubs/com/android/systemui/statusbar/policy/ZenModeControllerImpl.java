// Stand-in for a System UI class, which no registry serves; only what the hooks touch.
package com.android.systemui.statusbar.policy;

import android.content.Context;

public class ZenModeControllerImpl {
    final Context mContext;
    public Integer zen;

    public ZenModeControllerImpl(Context context) {
        mContext = context;
    }

    /**
     * Only stores the value; System UI's setZen writes Global.ZEN_MODE.
     */
    public void setZen(int zen) {
        this.zen = zen;
    }
}
