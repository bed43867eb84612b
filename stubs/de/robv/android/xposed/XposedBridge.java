// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    private static final Map<Member, List<XC_MethodHook>> hooks = new HashMap<>();

    public static void log(String text) {
        // Prints to standard output, not to the Xposed log.
        System.out.println(text);
    }

    static void hook(Member member, XC_MethodHook callback) {
        hooks.computeIfAbsent(member, m -> new ArrayList<>()).add(callback);
    }

    public static void unhookAll() {
        hooks.clear();
    }

    /**
     * A call of a hooked member as the framework runs it on a phone: each beforeHookedMethod, the
     * original unless a result was set, each afterHookedMethod. Returns the result or the new object.
     */
    public static Object invokeHooked(Member member, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> callbacks = hooks.getOrDefault(member, List.of());
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;
        // Xposed stops the before callbacks once one sets a result and runs the after callbacks in
        // reverse; this stub runs them all, in order.
        for (XC_MethodHook callback : callbacks)
            callback.beforeHookedMethod(param);
        if (!param.returnEarly) {
            if (member instanceof Constructor)
                param.thisObject = ((Constructor<?>) member).newInstance(param.args);
            else
                param.setResult(((Method) member).invoke(thisObject, param.args));
        }
        for (XC_MethodHook callback : callbacks)
            callback.afterHookedMethod(param);
        return member instanceof Constructor ? param.thisObject : param.getResult();
    }
}
