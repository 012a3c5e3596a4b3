/*
 * Stand-in for the device framework's theme service client (com.vivo.framework.themeicon.
 * ThemeIconManager), which is not in the Android SDK. The system theme colours live in
 * Settings.System under the keys below, so a run can set them there; setSystemColors also tells the
 * registered listeners on the main thread, as the device does when the theme changes.
 */
package com.vivo.framework.themeicon;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.SystemColorListener;

public final class ThemeIconManager {
    public static final String KEY_COLOR_TYPE = "theme_system_color_type";
    public static final String KEY_PRIMARY_COLOR = "theme_system_primary_color";
    public static final String KEY_SECONDARY_COLOR = "theme_system_secondary_color";

    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    private final List<SystemColorListener> mListeners = new ArrayList<>();

    private ThemeIconManager() {
    }

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    private static int readSetting(String key) {
        Context context = ActivityThread.currentApplication();
        return context == null ? 0 : Settings.System.getInt(context.getContentResolver(), key, 0);
    }

    public int getSystemPrimaryColor() {
        return readSetting(KEY_PRIMARY_COLOR);
    }

    public int getSystemSecondaryColor() {
        return readSetting(KEY_SECONDARY_COLOR);
    }

    public void registerSystemColorChangeListener(SystemColorListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterSystemColorChangeListener(SystemColorListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** Sets the system theme colours (type 0 turns them off) and tells the listeners. */
    public void setSystemColors(Context context, final int type, final int primary, final int secondary) {
        Settings.System.putInt(context.getContentResolver(), KEY_COLOR_TYPE, type);
        Settings.System.putInt(context.getContentResolver(), KEY_PRIMARY_COLOR, primary);
        Settings.System.putInt(context.getContentResolver(), KEY_SECONDARY_COLOR, secondary);
        final List<SystemColorListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (SystemColorListener listener : listeners) {
                    listener.onSystemColorChanged(type, primary, secondary);
                }
            }
        });
    }
}
