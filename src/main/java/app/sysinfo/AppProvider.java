/*
 * Gives access to the current Application object without a Context by reflectively calling the
 * platform's static ActivityThread.currentApplication(). The class and method are looked up once,
 * when this class loads, and getCurrentApplication then invokes the cached Method.
 */
package app.sysinfo;

import android.app.Application;

import java.lang.reflect.Method;

public final class AppProvider {
    public static final Class<?> activityThreadClass;
    public static final Method currentApplicationMethod;

    // Looks up the hidden ActivityThread.currentApplication() accessor once.
    static {
        Class<?> threadClass = null;
        Method method = null;
        try {
            threadClass = Class.forName("android.app.ActivityThread");
            method = threadClass.getMethod("currentApplication");
        } catch (Throwable th) {
            th.printStackTrace();
        }
        activityThreadClass = threadClass;
        currentApplicationMethod = method;
    }

    public static Application getCurrentApplication() {
        Method method;
        // Returns null if the lookup failed at class load. Invoking with a null receiver works
        // because the method is static, and any invocation failure is printed and also gives null.
        if (activityThreadClass == null || (method = currentApplicationMethod) == null) {
            return null;
        }
        try {
            return (Application) method.invoke(null);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
