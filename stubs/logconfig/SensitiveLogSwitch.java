// Stand-in for the analytics (vcode) SDK's sensitive-log switch, only the members NetUtils2 reads;
// a tag is on when android.util.Log has it loggable at DEBUG.
package logconfig;

import android.util.Log;

public final class SensitiveLogSwitch {
    public static final String TAG = "SensitiveLogSwitch";

    public static final class Holder {
        public static final SensitiveLogSwitch INSTANCE = new SensitiveLogSwitch();
    }

    public boolean isEnabled(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }
}
