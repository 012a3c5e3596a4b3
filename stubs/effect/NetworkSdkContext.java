package effect;

import android.content.Context;
import android.widget.OverScroller;

import java.lang.reflect.Method;

/**
 * Stand-in for the ROM's fling and spring effect hooks, which replace a list's or scroll view's
 * OverScroller with the ROM's spring over-scroller. This host's OverScroller has no such hook:
 * every hook reports that it is unavailable, so the springkit layouts run their own overscroll.
 */
public final class NetworkSdkContext {
    /** The ROM's setSpringEffect(boolean) of lists and scroll views, when found. */
    public static Method sSetSpringEffectMethod;

    private NetworkSdkContext() {
    }

    public static boolean initOverScrollerMethod() {
        return false;
    }

    public static boolean hookOverScroller(Context context, OverScroller scroller) {
        return false;
    }

    public static boolean initSpringMethod() {
        return false;
    }

    public static boolean hookSpringOverScroller(Context context, OverScroller scroller) {
        return false;
    }
}
