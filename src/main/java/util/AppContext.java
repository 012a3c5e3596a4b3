package util;

import android.content.Context;

public final class AppContext {
    /** The application context, or the given one when it has none. */
    public static Context get(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
