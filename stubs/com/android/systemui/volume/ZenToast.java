// Stand-in for a System UI class, which no registry serves; only what the hooks touch.
package com.android.systemui.volume;

public class ZenToast {
    public boolean showing;

    public void show(int zen) {
        showing = true;
    }

    public void hide() {
        showing = false;
    }
}
