package com.jalbenix.customalertslider.xposed;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

/** capture the Flashlight controller and its context */
final class ServiceCaptureHook extends XC_MethodHook {
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        // gets a ref to the object once it has been created
        SliderController.flashlightController = param.thisObject;
        // Runs after each FlashlightController construction, so the latest instance and its
        // constructor Context replace earlier ones.
        SliderController.hookContext = (Context) param.args[0];
    }
}
