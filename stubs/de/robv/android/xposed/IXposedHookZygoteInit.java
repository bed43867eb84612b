// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    /**
     * Has no startsSystemServer field, which Xposed's StartupParam has.
     */
    class StartupParam {
        public String modulePath;
    }
}
