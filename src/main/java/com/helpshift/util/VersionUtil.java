/*
 * Returns Build.VERSION.SDK_INT through one static method.
 */
package com.helpshift.util;

import android.os.Build;

public class VersionUtil {

    /** The SDK level the app runs on. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
