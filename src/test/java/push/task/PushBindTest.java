/*
 * Drives PushSdkClient through one turn-off, three turn-on requests and two state queries against
 * PushService. Every callback is collected into one list, so the final assertion checks both the
 * values and their order.
 */
package push.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pushsdk.PushInitConfig;
import pushsdk.PushQueryTask;
import pushsdk.PushSdkClient;
import pushsdk.PushService;

/**
 * Bind and unbind: the service's results come back through PushCommandTask (task types 2 and 0) to
 * the request's listener, and the reg id to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's Application is not in the build yet: a plain Application stands in.
public class PushBindTest {

    @Test
    public void bindResultsReachListenerAndSubscribeStateFollows() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<String>();
        // Only onReceiveRegId is overridden, so the other callbacks keep the base receiver's
        // logging and add nothing to calls.
        app.registerReceiver(new I0.a_2() {
            @Override
            public void onReceiveRegId(Context context, String regId) {
                calls.add("regId");
            }
        }, new IntentFilter(PushService.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        PushSdkClient client = PushSdkClient.getInstance(app);
        PushInitConfig config = new PushInitConfig();
        config.enabled = true;
        client.initialize(config);

        client.turnOffPush();
        // Queried right after turnOffPush, this reports state 1; the same query after the binds
        // reports 0.
        new PushQueryTask(state -> calls.add("state " + state)).run();
        client.turnOnPush(code -> calls.add("bind " + code));
        // This second request reports 1002 rather than 0, although the bind error is still 0.
        client.turnOnPush(code -> calls.add("bind " + code));
        PushService.setBindError(10003);
        client.turnOnPush(code -> calls.add("bind " + code));
        // setBindError is static, so it is set back to 0 to keep 10003 from reaching later
        // requests or tests.
        PushService.setBindError(0);
        // Both regId entries come after the three bind codes: the receiver's broadcasts run on the
        // main looper, which this idle drains.
        shadowOf(Looper.getMainLooper()).idle();
        new PushQueryTask(state -> calls.add("state " + state)).run();

        assertEquals(Arrays.asList("state 1", "bind 0", "bind 1002", "bind 10003", "regId", "regId", "state 0"), calls);
    }
}
