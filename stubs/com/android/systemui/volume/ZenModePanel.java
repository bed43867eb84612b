// Stand-in for a System UI class, which no registry serves; only what the hooks touch.
package com.android.systemui.volume;

public class ZenModePanel {
    public Integer zen;

    public void handleUpdateZen(int zen) {
        this.zen = zen;
    }
}
