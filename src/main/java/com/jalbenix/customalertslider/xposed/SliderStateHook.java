/*
 * Runs before ZenModeControllerImpl.setZen and reinterprets the zen value the slider sends. With
 * the custom slider on, it maps position 1, 2 or 3 to the user's option and passes it to
 * SliderController.applyRingerMode. That method may cancel setZen or rewrite its argument.
 * Otherwise, with the reverse option on, it swaps 1 and 3. The custom option takes precedence over
 * reverse.
 */
package com.jalbenix.customalertslider.xposed;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

final class SliderStateHook extends XC_MethodHook {
    private final XSharedPreferences preferences;

    SliderStateHook(XSharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        SliderHelper.reloadPrefs(preferences);

        int newMode = (int) param.args[0];
        if (preferences.getBoolean("pref_custom_slider", false)) {
            // Parse function if the slider is enabled
            SliderController.logDebug("Custom Slider triggered");
            // Stored once for toggleAirplaneMode, which needs a context.
            if (SliderController.appContext == null)
                SliderController.appContext = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");

            int queryMode = 0;
            // Defaults are position 1 to option 2, 2 to 1 and 3 to 0. Any other value keeps option
            // 0, which applyRingerMode turns into zen 3 with the normal ringer.
            switch (newMode) {
                case 1:
                    queryMode = SliderController.getIntPref("pref_slider_state_one", 2);
                    break;
                case 2:
                    queryMode = SliderController.getIntPref("pref_slider_state_two", 1);
                    break;
                case 3:
                    queryMode = SliderController.getIntPref("pref_slider_state_three", 0);
                    break;
                default:
                    break;
            }
			
            SliderController.applyRingerMode(param, queryMode);
        } else if (preferences.getBoolean("pref_reverse_slider", false)) {
            // reverse slider if it is enabled
            SliderController.logDebug("Reverse slider triggered");

            // reverse the slider
            if (newMode == 1) {
                // Position 2 is left unchanged.
                param.args[0] = 3;
            } else if (newMode == 3) {
                param.args[0] = 1;
            }
        }
    }
}
