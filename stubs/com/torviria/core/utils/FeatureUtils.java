package com.torviria.core.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ROM's device feature flags ("tablet", "flip", the customised blur material).
 * This host is a plain phone: it has none of them unless a host adds one to FEATURES.
 */
public final class FeatureUtils {
    public static final Set<String> FEATURES = new HashSet<>();

    private FeatureUtils() {
    }

    public static boolean hasFeature(String feature) {
        return FEATURES.contains(feature);
    }

    public static boolean isDeviceType(String type) {
        return hasFeature(type);
    }

    public static boolean isFeatureSupported(String feature) {
        return hasFeature(feature);
    }

    /** The customised blur material (setMaterialCustomized). */
    public static boolean isFeatureSupported() {
        return hasFeature("blur_material");
    }
}
