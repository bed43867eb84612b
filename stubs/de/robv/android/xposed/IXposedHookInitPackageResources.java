// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources.InitPackageResourcesParam;

public interface IXposedHookInitPackageResources {
    void handleInitPackageResources(InitPackageResourcesParam resparam) throws Throwable;
}
