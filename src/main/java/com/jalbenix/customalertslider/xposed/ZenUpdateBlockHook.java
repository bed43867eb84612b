package com.jalbenix.customalertslider.xposed;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

/** Avoid change displayed values on slider panel while the slider is reversed or customised */
final class ZenUpdateBlockHook extends XC_MethodHook {
    private final XSharedPreferences preferences;

    ZenUpdateBlockHook(XSharedPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        SliderHelper.reloadPrefs(preferences);
        // Either mode is enough to skip ZenModePanel.handleUpdateZen entirely. With both off, the
        // panel updates normally.
        if (preferences.getBoolean("pref_reverse_slider", false) || preferences.getBoolean("pref_custom_slider", false)) {
            param.setResult(null);
        }
    }
}
