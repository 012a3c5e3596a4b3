package edge;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Whether a view can still scroll towards an edge, and the pull distances of the springkit
 * layouts: a stretch is damped over the screen's height (vertical) or width (horizontal).
 */
public final class ScrollEdgeUtil {
    private static int sScreenWidth;
    private static int sScreenHeight;

    private ScrollEdgeUtil() {
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    public static boolean canScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view) {
        return view != null && view.canScrollVertically(1);
    }

    public static boolean canScrollLeft(View view) {
        return view != null && view.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View view) {
        return view != null && view.canScrollHorizontally(1);
    }

    public static int getScreenHeight(Context context) {
        init(context);
        return sScreenHeight;
    }

    public static int getScreenWidth(Context context) {
        init(context);
        return sScreenWidth;
    }

    public static int getMaxVerticalDistance(Context context) {
        return getScreenHeight(context);
    }

    public static int getMaxHorizontalDistance(Context context) {
        return getScreenWidth(context);
    }

    /** A horizontal pager's edge pull is damped over the screen width. */
    public static int getPullDistance(Context context) {
        return getScreenWidth(context);
    }
}
