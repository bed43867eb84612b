/*
 * Static state and logic shared by the hook classes: installHooks registers the hooks on SystemUI
 * classes, and those hooks fill in the fields here (flashlight controller and context from the
 * constructor hook, app context from the setZen hook, status service and zen mode from the icon
 * hook). The setZen hook calls applyRingerMode before the original runs. That method either
 * performs an action (airplane mode, flashlight, mobile data) and cancels setZen, or rewrites the
 * zen argument. The icon hook drives updateStatusIcons, and every debug message is broadcast
 * through the captured context.
 */
package com.jalbenix.customalertslider.xposed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.robv.android.xposed.XC_MethodHook.MethodHookParam;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

public class SliderController {
    static int zenMode = 0;
    /** The context within hooks are installed */
    static Context hookContext = null;
    /** Save the appContext for future use */
    static Context appContext = null;
    static Object phoneStatusService = null;
    static Object flashlightController = null;
    /**
     * Only setFlashlight changes this: 2 after switching the flash on, -1 after switching it off,
     * so it tracks only toggles made from this class.
     */
    private static int flashlightState = 0; // 2 == on

    private static ClassLoader classLoader = null;
    private static AudioManager audioManager = null;
    private static TelephonyManager telephonyManager = null;

    /**
     * Messages are dropped until the FlashlightController constructor hook has stored hookContext.
     */
    static void logDebug(String message) {
        if (hookContext != null) {
            Intent addLog = new Intent("customalertslider.action.action_debug_log");
            addLog.putExtra("customalertslider.action.extra_log_message", message);
            hookContext.sendBroadcast(addLog);
        }
    }

    /**
     * The three try blocks are independent, so a failure in one group still lets the later groups
     * install. Inside the first block, one failing hook stops the hooks after it, including the
     * context capture.
     */
    public static void installHooks(XSharedPreferences prefs, ClassLoader cl) {
        classLoader = cl;

        // Main hook: catch and modify switch action
		try {
            XposedHelpers.findAndHookMethod("com.android.systemui.volume.ZenModePanel", cl, "handleUpdateZen", int.class, new ZenUpdateBlockHook(prefs));

            XposedHelpers.findAndHookMethod("com.android.systemui.statusbar.policy.ZenModeControllerImpl", cl,
                    "setZen", int.class, new SliderStateHook(prefs));
			
			
			// Gets the context
            XposedHelpers.findAndHookConstructor("com.android.systemui.statusbar.policy.FlashlightController",
                    cl, Context.class, new ServiceCaptureHook());
			
			} catch (Exception e) {
				logDebug("!!!!!! ERROR custom slider " + e.getMessage());
			}

        // Change the slider icon
        try {
            XposedHelpers.findAndHookMethod("com.android.systemui.statusbar.phone.PhoneStatusBarPolicy", classLoader,
                    "updateVolumeZen", new IconUpdateHook(prefs));
        } catch (Exception e) {
            logDebug("!!!!!! ERROR change icon " + e.getMessage());
        }

        // Remove toasts
        try {
            ToastRemoveHook toastHook = new ToastRemoveHook(prefs);
            XposedHelpers.findAndHookMethod("com.android.systemui.volume.ZenToast", classLoader, "show",
                    int.class, toastHook);
            XposedHelpers.findAndHookMethod("com.android.systemui.volume.ZenToast", classLoader, "hide",
                    toastHook);
        } catch (Exception e) {
            logDebug("!!!!!! ERROR remove toast " + e.getMessage());
        }
    }

    /**
     * Reads SliderHelper.prefs, the same instance handed to every hook, so any hook's reloadPrefs
     * call refreshes what this reads.
     */
    static int getIntPref(String key, int defValue) {
        return SliderHelper.prefs.getInt(key, defValue);
    }

    /**
     * Flips the global setting with (current + 1) % 2, so 0 becomes 1 and 1 becomes 0, then
     * broadcasts the change with state true when the new value is 1. This needs appContext, which
     * SliderStateHook stores before it calls applyRingerMode. If the setting is missing,
     * Integer.valueOf gets null and throws.
     */
    private static void toggleAirplaneMode(int intentState) {
        String currentValue = Settings.Global.getString(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
        int current = Integer.valueOf(currentValue);
        int newState = (current + 1) % 2;

        Settings.Global.putString(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, String.valueOf(newState));

        logDebug(" !+!+! airplane mode to " + newState);


        //For BroadCast to take effect, we need to use Intent.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", newState == 1);
        appContext.sendBroadcast(intent);
    }

    static void updateStatusIcons(MethodHookParam param) {
		// These flags were set by the original updateVolumeZen that just ran on the same object.
		boolean visibleZen = XposedHelpers.getBooleanField(param.thisObject, "mZenVisible");
		boolean visibleVolum = XposedHelpers.getBooleanField(param.thisObject, "mVolumeVisible");
		
		// Vibrar is the zen value treated as vibrate: 1 by default, 2 on the two product names
		// checked below.
		int Vibrar = 1;
		
        if ((Build.PRODUCT.equalsIgnoreCase("Oneplus2")) || (Build.PRODUCT.equalsIgnoreCase("OneplusX"))) {
            Vibrar = 2;
        }        

		// When the volume icon is showing, only the zen icon is hidden.
		if (visibleVolum) {
			XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "zen", false);
		}
		if (!visibleVolum) {
			if (!visibleZen) {
				XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "volume", false);
				XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "zen", false);
				logDebug("Remove both icons");
			} else if (zenMode == Vibrar) {
				XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "volume", true);
				XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "zen", false);
				logDebug("Enable vibrate icon");
			} else {
				XposedHelpers.callMethod(phoneStatusService, "setIconVisibility", "volume", false);				
				logDebug("Disable vibrate icon");
			}                
		}
		logDebug(Build.MODEL + " " + Build.PRODUCT + " Rom: " + Build.DISPLAY + " Mode: " + zenMode);
    }
	
    /**
     * queryMode is the user's option for the slider position. Values 3, 4 and 6 run an action and
     * cancel setZen; every other value is turned into a zen mode for the original call. The
     * AudioManager is fetched lazily from hookContext, so the constructor hook must have run
     * before this.
     */
    static void applyRingerMode(MethodHookParam param, int queryMode) {
        if (audioManager == null) {
            audioManager = (AudioManager) hookContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // Moving to any position other than the flashlight option switches off a flash that this
        // class turned on.
        if (flashlightState == 2 && queryMode != 4) { // TOGGLE OFF FLASH
            setFlashlight(0); // TOGGLE flashlight OFF
        }

        // Toggle airplane mode
        if (queryMode == 3 && flashlightState != 1) {
            toggleAirplaneMode(1);
            // Setting a null result skips the original setZen, so the zen mode stays as it was.
            param.setResult(null);
        }
        // Toggle flashlight only if it is not on already (user may use quick
        // settings button)
        else if (queryMode == 4 && flashlightState != 2) { // TOGGLE FLASH
            setFlashlight(1);
            param.setResult(null);
        }
        // Toggle mobile data
        else if (queryMode == 6 && flashlightState != 4) { // TOGGLE MOBILE DATA
            toggleMobileData(1);
            param.setResult(null);
        }
        else {

            // Option 5 sets the vibrate ringer and then continues exactly as option 1.
            if (queryMode == 5) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                queryMode = 1;
            }

            // Map the selected option to the zen mode passed to setZen
            int newMode = queryMode + 1;

            if (newMode == 1) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                newMode = 3;
            } else if (newMode == 3)
                newMode = 1;

            // Overwriting the argument makes the original setZen apply the mapped mode.
            param.args[0] = newMode;
        }
    }

    /**
     * Values outside 0..1 return without any change. If no controller has been captured, nothing
     * happens and flashlightState keeps its value. Reflection errors are logged rather than
     * thrown.
     */
    private static void setFlashlight(int val) {
        try {
            if (flashlightController != null) {
                if (val >= 0 && val <= 1) {
                    XposedHelpers.callMethod(flashlightController, "setFlashlight", val == 1);
                } else {
                    return;
                }
                logDebug(" !+!+! flashlight toggle to " + val);
                if (val == 1)
                    flashlightState = 2;
                else
                    flashlightState = -1;
            }
        } catch (Exception e) {
            logDebug("!!!!!! ERROR flashlight " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void toggleMobileData(int intentState) {
        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) hookContext.getSystemService(Context.TELEPHONY_SERVICE);
            }

            if (telephonyManager != null && intentState >= 0 && intentState <= 1) {
                // Reads the current data state and sets the opposite through reflection. The log
                // then reads the state again to report the result.
                XposedHelpers.callMethod(telephonyManager, "setDataEnabled", !(boolean) XposedHelpers.callMethod(telephonyManager, "getDataEnabled"));
                logDebug(" !+!+! Mobile data to " + (boolean) XposedHelpers.callMethod(telephonyManager, "getDataEnabled"));
            } else {
                logDebug("telephonyManager is null");
            }
        } catch (Exception e) {
            logDebug("!!!!!! ERROR data " + e.getMessage());
            e.printStackTrace();
        }
    }

}
