/*
 * Xposed entry point. At zygote start it records the module path and opens the module's preference
 * file as one static XSharedPreferences. When SystemUI loads, it passes that object and the
 * package's class loader to SliderController.installHooks. reloadPrefs is the throttled refresh
 * that each hook calls before it reads a preference.
 */
package com.jalbenix.customalertslider.xposed;

import android.os.SystemClock;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam;

public class SliderHelper implements IXposedHookInitPackageResources, IXposedHookLoadPackage, IXposedHookZygoteInit {

    /**
     * The same instance is passed to every hook, so a reload through any of them refreshes it for
     * all.
     */
    public static XSharedPreferences prefs;
    private static final String TAG = "AlertSlider";
    // file path to the apk
    public static String MODULE_PATH = null;
    // workaround for getting members to reload
    private static final long RELOAD_INTERVAL = 2000L;
    private static long lastReload = 0;

    public void initZygote(IXposedHookZygoteInit.StartupParam startupParam) {
        MODULE_PATH = startupParam.modulePath;
        prefs = new XSharedPreferences("com.jalbenix.customalertslider", "sharepreferences");
        prefs.makeWorldReadable();
        // An empty preference set is only logged; the hooks still install and read their default
        // values.
        if(prefs.getAll().size() == 0)
            XposedBridge.log("NO PREFERENCES 1 FOUND");
    }

    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam)
            throws Throwable {

        if (resparam.packageName.equals("com.android.settings")) {
        }
    }

    public void handleLoadPackage(LoadPackageParam lpparam)
            throws Throwable {

        if (lpparam.packageName.equals("com.android.systemui")) {
            SliderController.installHooks(prefs, lpparam.classLoader);
        }
    }

    public static void reloadPrefs(XSharedPreferences prefs) {
        // Reloads at most once every 2000 ms of elapsedRealtime, shared across all callers. For
        // example, with lastReload at 10000 a call at 11500 skips and a call at 12001 reloads.
        if (RELOAD_INTERVAL + lastReload < SystemClock.elapsedRealtime()) {
            lastReload = SystemClock.elapsedRealtime();
            prefs.reload();
        }
    }
}
