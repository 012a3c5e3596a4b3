package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the resource-mapping library's context: it maps no resources, so it passes every
 * call through to the context it wraps.
 */
public class ContextBridge extends ContextWrapper {
    public ContextBridge(Context base) {
        super(base);
    }
}
