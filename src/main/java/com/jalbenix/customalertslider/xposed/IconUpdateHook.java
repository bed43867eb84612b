/*
 * After the hooked status bar update has run, this reloads the preferences and, when the custom
 * icon option is on, stores the status bar service (once) and the current zen mode (each call)
 * into SliderController's shared fields. Icon id 1 hides both the zen and the volume icons, id 2
 * hands off to SliderController.updateStatusIcons, and any other id leaves the icons as the
 * original method set them.
 */
package com.jalbenix.customalertslider.xposed;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

/** Change displayed status bar icons for the slider */
final class IconUpdateHook extends XC_MethodHook {
    private final XSharedPreferences preferences;

    IconUpdateHook(XSharedPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) {

        SliderHelper.reloadPrefs(preferences);

        if (preferences.getBoolean("pref_custom_icon", false)) {

            // Get phoneStatusService the first time it is called, zenMode every time
            if (SliderController.phoneStatusService == null)
                SliderController.phoneStatusService = XposedHelpers.getObjectField(param.thisObject, "mService");
            // Read on every call because updateStatusIcons compares this value against the vibrate
            // mode.
            SliderController.zenMode = XposedHelpers.getIntField(param.thisObject, "mZen");


            // A missing preference falls back to 1, so both icons are hidden.
            int iconId = preferences.getInt("pref_custom_icon_id", 1);

            if (iconId == 1) {
                // Remove both icons if they are not needed
                XposedHelpers.callMethod(SliderController.phoneStatusService, "setIconVisibility", "zen", false);
                XposedHelpers.callMethod(SliderController.phoneStatusService, "setIconVisibility", "volume", false);
            } else if (iconId == 2) {
                SliderController.updateStatusIcons(param);
            }
        }
    }
}
