/*
 * Static helpers for dialog styling: a corner radius chosen by ROM version and theme corner level,
 * a recursive search for text editors, a cached large-screen check, flip-display detection, and
 * reflective toggles for a scroll view's edge and spring effects. The large-screen result is kept
 * in static fields shared by all callers.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.FeatureUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

public class VDialogUtils {
    public static int cachedCornerLevel = -1;
    public static boolean flipChecked = false;
    public static boolean edgeEffectEnabled = false;
    public static boolean flipDisplay = false;
    /**
     * Once set, isLargeScreen returns the stored value from then on, so later configuration
     * changes or other contexts are not read again.
     */
    public static boolean largeScreenChecked = false;
    public static boolean isLargeScreen = false;
    /** Set by the app to apply the ROM text scale level to the dialog buttons. */
    public static boolean cornerEnabled = false;
    /** Single-row layout: one divider line between content and buttons instead of rounded scroll views. */
    public static boolean isSingleRow = false;

    /**
     * 按圆角等级取圆角尺寸，等级高于 cornerLevel2O 时逐级降低
     */
    public static int getCornerRadiusLevel(Context context, int level, int cornerLevel2O) {
        // Levels 0 to 3 map to the level 1 to 4 dimens; any other level keeps this level 2 value
        // and is not capped.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        switch (level) {
            case 0:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_1_rom14_0);
                break;
            case 1:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                // A level above cornerLevel2O steps down until it reaches that cap; e.g. level 3
                // with cap 1 recurses to 2, then 1, and returns the level 2 dimen.
                if (level > cornerLevel2O) {
                    radius = getCornerRadiusLevel(context, level - 1, cornerLevel2O);
                }
                break;
            case 2:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_3_rom14_0);
                if (level > cornerLevel2O) {
                    radius = getCornerRadiusLevel(context, level - 1, cornerLevel2O);
                }
                break;
            case 3:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_4_rom14_0);
                if (level > cornerLevel2O) {
                    radius = getCornerRadiusLevel(context, level - 1, cornerLevel2O);
                }
                break;
        }
        return radius;
    }

    public static int getCornerRadius(Context context, int cornerLevel2O) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
        // On ROM 14 and above, a cornerLevel of -1 falls back to the level 2 dimen; ROM 13 uses
        // the theme's cornerRadius only when cornerLevel is 0 and the radius isn't -1; older ROMs
        // keep the 13.5 dimen.
        if (RomVersionUtils.getRomVersion(context) >= 14.0F) {
            VThemeIconUtils.refreshCornerSettings();
            int level = VThemeIconUtils.cornerLevel;
            if (level != -1) {
                radius = getCornerRadiusLevel(context, level, cornerLevel2O);
            } else {
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
            }
        } else if (RomVersionUtils.getRomVersion(context) >= 13.0F) {
            VThemeIconUtils.refreshCornerSettings();
            if (VThemeIconUtils.cornerLevel == 0) {
                VThemeIconUtils.refreshCornerSettings();
                int themeRadius = VThemeIconUtils.cornerRadius;
                if (themeRadius != -1) {
                    radius = themeRadius;
                }
            } else {
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
            }
        }
        return radius;
    }

    /**
     * Depth-first search that visits children from last to first and returns at the first view
     * reporting itself as a text editor.
     */
    public static boolean hasTextEditor(View v) {
        if (v == null) {
            return false;
        }
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int i = vg.getChildCount();
            while (i > 0) {
                i--;
                View child = vg.getChildAt(i);
                if (hasTextEditor(child)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        if (!largeScreenChecked) {
            // A screen size class of large or bigger counts as a large screen.
            isLargeScreen = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            largeScreenChecked = true;
        }
        return isLargeScreen;
    }

    /**
     * True only on API 30 and above, when the flip feature is reported and the first display has
     * id 1; any exception gives false.
     */
    public static boolean isFlipDisplay(Context context) {
        boolean isFlipDisplay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (FeatureUtils.isFeatureSupported("flip") && displayManager.getDisplays(null)[0].getDisplayId() == 1) {
                    isFlipDisplay = true;
                }
            } catch (Exception ignore) {
            }
        }
        return isFlipDisplay;
    }

    /**
     * Calls setEdgeEffect(false) if the runtime class has that public method; otherwise logs the
     * error and leaves the view unchanged.
     */
    public static void disableEdgeEffect(View scrollView) {
        try {
            Method setEdge = scrollView.getClass().getMethod("setEdgeEffect", boolean.class);
            setEdge.invoke(scrollView, false);
        } catch (Exception exception) {
            BlurLog.logError("VDialogUtils reflect error: " + exception.getMessage());
        }
    }

    /**
     * Same reflective pattern, for setSpringEffect.
     */
    public static void setSpringEffectEnabled(View scrollView, boolean enabled) {
        try {
            Method setSpring = scrollView.getClass().getMethod("setSpringEffect", boolean.class);
            setSpring.invoke(scrollView, enabled);
        } catch (Exception exception) {
            BlurLog.logError("VDialogUtils reflect error: " + exception.getMessage());
        }
    }
}
