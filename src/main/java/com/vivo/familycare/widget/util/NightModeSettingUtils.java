/*
 * Turns off night mode for one view by calling a setNightMode(int) method through reflection with
 * argument 0. It logs the method it found and turns every failure into an error log.
 */
package com.vivo.familycare.widget.util;

import android.os.Build;
import android.view.View;

import com.vivo.common.util.FCWLogUtil;

import java.lang.reflect.Method;

public class NightModeSettingUtils {
    public NightModeSettingUtils() {
    }

    public static void forbidNightMode(View view) {
        try {
            // On Android P setNightMode lives on VivoBaseView, on later versions on View.
            String className = "android.view.View";
            if (Build.VERSION.SDK_INT == 28) {
                className = "android.view.VivoBaseView";
            }

            // Class.forName and getMethod throw when the class or the public method is absent. The
            // catch below turns that into a log entry, so the view is left unchanged.
            Class<?> clazz = Class.forName(className);
            Class<?>[] parameterTypes = new Class[]{Integer.TYPE};
            Method method = clazz.getMethod("setNightMode", parameterTypes);
            String tag = "FCW.NightModeSettingUtils";
            String msg;
            int sdkInt = Build.VERSION.SDK_INT;
            // Both branches log the same method object; only the prefix differs, with the P text
            // used for SDK 28 alone.
            if (sdkInt == 28) {
                msg = "P the method is not null";
                if (method != null) {
                    FCWLogUtil.INSTANCE.v(tag, msg + method);
                }
            } else {
                msg = "Q the method is not null";
                if (method != null) {
                    FCWLogUtil.INSTANCE.v(tag, msg + method);
                }
            }

            if (method != null) {
                // Reflection boxes the 0 to an Integer and unboxes it for the int parameter.
                method.invoke(view, 0);
            }
        } catch (Throwable e) {
            String tag = "FCW.NightModeSettingUtils";
            // Catching Throwable also covers InvocationTargetException thrown from inside
            // setNightMode, as well as errors such as linkage failures. Only the message is logged
            // and the method returns normally.
            FCWLogUtil.INSTANCE.e(tag, "Invoke method forbidNightMode View exception:" + e.getMessage());
        }
    }
}
