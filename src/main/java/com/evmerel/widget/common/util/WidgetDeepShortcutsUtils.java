/*
 * Packs a list of shortcut entries into one JSON string whose "shortcut" key holds the array as
 * text. For example, two entries give {"shortcut":"[{...},{...}]"}, so readers must parse the
 * inner string again.
 */
package com.evmerel.widget.common.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 深层shortcut的构建工具类
 */
public final class WidgetDeepShortcutsUtils {

    /**
     * 构建shortcut的数据源
     */
    public static String buildDeepShortcut(List<WidgetDeepShortcutInfo> shortcuts) {
        // Stays null for a null or empty list, or when serialization throws.
        String deepShortcut = null;
        JSONObject jsonObjectJumpData;
        try {
            if (null != shortcuts) {
                final JSONArray shortcutArray = new JSONArray();
                for (WidgetDeepShortcutInfo bean : shortcuts) {
                     // An entry whose conversion failed still takes a slot, so it counts toward
                     // the length check.
                     shortcutArray.put(bean.convertJson());
                }
                if (shortcutArray.length() > 0) {
                    jsonObjectJumpData = new JSONObject();
                    jsonObjectJumpData.put(
                            "shortcut", shortcutArray.toString()
                    );
                    deepShortcut = jsonObjectJumpData.toString();
                }
            }
        } catch (Exception e) {
            Logit.d("WidgetDeepShortcutsUtils", "buildDeepShortcut error "
                            + e.getMessage(), e
            );
        }
        return deepShortcut;
    }
}
