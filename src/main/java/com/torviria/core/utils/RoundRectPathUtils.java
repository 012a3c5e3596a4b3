/*
 * Builds a closed, clockwise rectangle path in which each flagged corner gets the given radius and
 * every other corner stays square.
 */
package com.torviria.core.utils;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangle path whose chosen corners are rounded with one radius.
 */
public final class RoundRectPathUtils {
    private RoundRectPathUtils() {
    }

    public static Path createRoundRectPath(float left, float top, float right, float bottom, float radius,
                                           boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        float lt = leftTop ? radius : 0f;
        float rt = rightTop ? radius : 0f;
        float rb = rightBottom ? radius : 0f;
        float lb = leftBottom ? radius : 0f;
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom),
                new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        return path;
    }
}
