/*
 * Hooked before both show and hide of ZenToast. When the remove-toast option is on, the null
 * result skips the original method, so the toast is neither shown nor hidden.
 */
package com.jalbenix.customalertslider.xposed;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

final class ToastRemoveHook extends XC_MethodHook {
    private final XSharedPreferences preferences;

    ToastRemoveHook(XSharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        SliderHelper.reloadPrefs(preferences);
        if (preferences.getBoolean("pref_remove_toast", false)) {
            SliderController.logDebug("removed Toast");
            param.setResult(null);
        }
    }
}
