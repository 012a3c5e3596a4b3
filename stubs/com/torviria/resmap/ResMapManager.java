package com.torviria.resmap;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torviria.resmap.bridge.ContextBridge;

/**
 * Stand-in for the resource-mapping library, which picks resources by device type and ROM version.
 * This host has one device type and one ROM: every context and attribute set passes through as it is.
 */
public final class ResMapManager {
    private final Context context;

    private ResMapManager(Context context) {
        this.context = context;
    }

    public static ResMapManager byDeviceType(Context context) {
        return new ResMapManager(context);
    }

    public static ContextBridge byRomVer(Context context) {
        return context instanceof ContextBridge ? (ContextBridge) context : new ContextBridge(context);
    }

    /** The context for the device type; fitting the configuration changes nothing here. */
    public ContextBridge fitConfig(boolean fit) {
        return byRomVer(context);
    }

    public static TypedArray obtainTypedArray(Context context, AttributeSet attrs, int[] styleable,
                                              int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
