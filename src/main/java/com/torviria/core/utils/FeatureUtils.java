package com.torviria.core.utils;

/**
 * Device feature flags ("tablet", "flip") read from the ROM's ro.vivo.device.feature list.
 */
public final class FeatureUtils {
    private FeatureUtils() {
    }

    public static boolean hasFeature(String feature) {
        String features = RomVersionUtils.getSystemProperty("ro.vivo.device.feature", "");
        for (String f : features.split(",")) {
            if (f.trim().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceType(String type) {
        return hasFeature(type);
    }

    public static boolean isFeatureSupported(String feature) {
        return hasFeature(feature);
    }

    /** The ROM's customised blur material (setMaterialCustomized) is a feature of its own. */
    public static boolean isFeatureSupported() {
        return hasFeature("blur_material");
    }
}
