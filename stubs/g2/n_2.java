/*
 * Stand-in for the push SDK's subscribe-state query holder (obfuscated g2.n_2): a is the context
 * the SDK was initialised with, b_2 the listener that the state query (pushsdk.PushQueryTask)
 * reports to, 0 meaning bound.
 */
package g2;

import android.content.Context;

public final class n_2 {
    public static Context a;

    private n_2() {
    }

    public interface b_2 {
        void a(int state);
    }
}
