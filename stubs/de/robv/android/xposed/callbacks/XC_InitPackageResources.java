// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed.callbacks;

public class XC_InitPackageResources {
    public static class InitPackageResourcesParam {
        /**
         * Lacks Xposed's res field.
         */
        public String packageName;
    }
}
