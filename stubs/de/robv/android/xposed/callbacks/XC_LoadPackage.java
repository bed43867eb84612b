// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {
    public static class LoadPackageParam {
        public String packageName;
        /**
         * Lacks processName, appInfo and isFirstApplication.
         */
        public ClassLoader classLoader;
    }
}
