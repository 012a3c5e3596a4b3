package com.torviria.resmap.attr;

/**
 * Stand-in for the resource-mapping library's attribute modes: whether the library may re-apply
 * a view attribute (active) or leaves it as the code set it.
 */
public final class ViewAttrConstant {
    public static final int MODE_INACTIVE = 0;
    public static final int MODE_ACTIVE = 1;

    private ViewAttrConstant() {
    }

    public static int createActiveMode(boolean active) {
        return active ? MODE_ACTIVE : MODE_INACTIVE;
    }
}
