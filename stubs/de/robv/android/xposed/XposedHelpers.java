// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
package de.robv.android.xposed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class XposedHelpers {
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
            Object... parameterTypesAndCallback) throws ReflectiveOperationException {
        hook(className, classLoader, methodName, parameterTypesAndCallback);
    }

    public static void findAndHookConstructor(String className, ClassLoader classLoader,
            Object... parameterTypesAndCallback) throws ReflectiveOperationException {
        hook(className, classLoader, null, parameterTypesAndCallback);
    }

    /** p: parameter types, then the callback. No method name: the constructor. */
    private static void hook(String className, ClassLoader classLoader, String methodName, Object[] p)
            throws ReflectiveOperationException {
        Class<?> c = Class.forName(className, false, classLoader);
        // Parameter types must be Class objects here, while Xposed also takes class names as
        // strings.
        Class<?>[] types = Arrays.copyOf(p, p.length - 1, Class[].class);
        XposedBridge.hook(methodName == null ? c.getDeclaredConstructor(types) : c.getDeclaredMethod(methodName, types),
                (XC_MethodHook) p[p.length - 1]);
    }

    /** A field declared in the object's class or a superclass. */
    public static Object getObjectField(Object obj, String fieldName) {
        for (Class<?> c = obj.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (ReflectiveOperationException e) {
                // Xposed throws NoSuchFieldError when no class declares the field; this stub wraps
                // the reflection error in a RuntimeException.
                if (c.getSuperclass() == null)
                    throw new RuntimeException(e);
            }
        }
    }

    public static boolean getBooleanField(Object obj, String fieldName) {
        return (Boolean) getObjectField(obj, fieldName);
    }

    public static int getIntField(Object obj, String fieldName) {
        return (Integer) getObjectField(obj, fieldName);
    }

    /** A public method of that name, declared or inherited, that takes these arguments. */
    public static Object callMethod(Object obj, String methodName, Object... args) {
        // Only public methods are searched here, while Xposed also finds non-public declared ones.
        for (Method method : obj.getClass().getMethods()) {
            if (method.getName().equals(methodName) && takes(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(obj, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no method " + methodName);
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            // a primitive parameter takes its boxed type
            if (!MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]))
                return false;
        }
        return true;
    }
}
