/*
 * Sends push commands through PushService, drains the main looper, then checks what the registered
 * receiver's callbacks saw and which replies PushService recorded. Callbacks append lines to
 * calls, and sent() finds recorded replies by type and toString text. The cases are a signed and a
 * badly signed transmission message, deletion of a tag and an alias, and undo of an arrived
 * notification under a good and a bad signature.
 */
package push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import command.DelTagsCommand;
import command.MessageCommand;
import command.MessageReceivedCommand;
import command.NotifyArrivedCommand;
import command.ReportCommand;
import command.UndoMsgCommand;
import core.PushClientManager;
import core.PushCommand;
import model.TransmissionMessage;
import pushsdk.PushSdkClient;
import pushsdk.PushService;
import util.PushPreferences;
import z0.b_2;
import z0.c_2;
import z0.d_2;

/**
 * Commands from the push service stand-in reach a receiver built on the SDK's receiver base (as the
 * app's PushReceiver is) through PushCommandTask.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's Application is not in the build yet: a plain Application stands in.
public class PushCommandTaskTest {
    /**
     * One entry per receiver callback, in delivery order; JUnit builds a new test object for each
     * test method, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<String>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushSdkClient.getInstance(app);
        // Overrides just the four callbacks these tests check; onNotificationMessageArrived
        // returns null, as the base does.
        app.registerReceiver(new I0.a_2() {
            @Override
            public void onTransmissionMessage(Context context, d_2 message) {
                calls.add("message " + message.c);
            }

            @Override
            public b_2 onNotificationMessageArrived(Context context, c_2 message) {
                calls.add("arrived " + message.msgId);
                return null;
            }

            @Override
            public void onDelTags(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
                calls.add("delTags " + errorCode + " " + successItems + " " + failedItems);
            }

            @Override
            public void onDelAlias(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
                calls.add("delAlias " + errorCode + " " + successItems + " " + failedItems);
            }
        }, new IntentFilter(PushService.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
    }

    private void idle() {
        // Robolectric runs the receiver's broadcasts on the main looper, so callbacks and replies
        // exist only after this drains its queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any recorded command is an instance of type and its toString equals text exactly,
     * for example a MessageReceivedCommand printing "received 9001". False when none matches or
     * nothing was recorded.
     */
    private static boolean sent(Class<?> type, String text) {
        for (PushCommand command : PushService.received()) {
            if (type.isInstance(command) && command.toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signedMessageReachesReceiverAndIsAcknowledged() {
        PushSdkClient.getInstance(app).turnOnPush(null);
        idle();
        // The returned id is the one the acknowledgement below must name.
        long msgId = PushService.deliverMessage(app, "{\"messageId\":\"m1\",\"messageType\":\"component_refresh\"}");
        idle();
        assertEquals(Arrays.asList("message {\"messageId\":\"m1\",\"messageType\":\"component_refresh\"}"), calls);
        assertTrue(sent(MessageReceivedCommand.class, "received " + msgId));
    }

    @Test
    public void badSignatureIsNotDeliveredButStillAcknowledged() {
        MessageCommand command = new MessageCommand();
        command.message = new TransmissionMessage();
        command.message.msgId = 9001;
        command.message.c = "forged";
        command.messageId = 9001;
        // The signed text names the content "original" while the message carries "forged", so the
        // message is not delivered, yet it is still acknowledged as received.
        command.signature = PushService.sign("9001|original");
        PushService.send(app, command, 6);
        idle();
        assertTrue(calls.isEmpty());
        assertTrue(sent(MessageReceivedCommand.class, "received 9001"));
    }

    @Test
    public void deletedTagsAndAliasReachTheirCallbacksAndStore() throws Exception {
        // Tags a and c are stored beforehand; only a is in successItems, so c must remain
        // afterwards.
        PushPreferences.getInstance().putString("APP_TAGS", "{\"a\":1,\"c\":1}");
        PushClientManager.getInstance().alias = "me";
        DelTagsCommand command = new DelTagsCommand();
        command.requestId = "r1";
        // A tag/ or ali/ prefix routes each item to onDelTags or onDelAlias with the prefix
        // stripped: tag/a becomes [a], ali/me becomes [me], and the failed tag/b becomes [b]. The
        // deleted alias also clears the stored one to null.
        command.successItems = Arrays.asList("tag/a", "ali/me");
        command.failedItems = Arrays.asList("tag/b");
        PushService.send(app, command, 3);
        idle();
        assertEquals(Arrays.asList("delTags 0 [a] [b]", "delAlias 0 [me] []"), calls);
        assertEquals("{\"c\":1}", new JSONObject(PushPreferences.getInstance().getString("APP_TAGS", null)).toString());
        assertNull(PushClientManager.getInstance().alias);
    }

    @Test
    public void undoOfShownNotificationIsReportedOnlyWhenSigned() {
        NotifyArrivedCommand arrived = new NotifyArrivedCommand();
        arrived.message = new c_2();
        arrived.message.msgId = 77;
        // msgId 77 is the id both undo commands below name in undoMsgId.
        PushService.send(app, arrived, 4);
        idle();
        assertEquals(Arrays.asList("arrived 77"), calls);

        UndoMsgCommand forged = new UndoMsgCommand();
        forged.undoMsgId = 77;
        forged.messageId = 78;
        // Signed over "76" while its messageId is 78; the genuine undo below signs "77" with
        // messageId 77.
        forged.signature = PushService.sign("76");
        PushService.send(app, forged, 1);
        UndoMsgCommand undo = new UndoMsgCommand();
        undo.undoMsgId = 77;
        undo.messageId = 77;
        undo.signature = PushService.sign("77");
        // Each undo is reported under its own messageId: the mismatched one with 1021, the
        // matching one with 1031.
        PushService.send(app, undo, 1);
        idle();
        // The SDK was not initialized here, so no remote app id is stored to add.
        assertTrue(sent(ReportCommand.class, "report 1021 {messageID=78}"));
        assertTrue(sent(ReportCommand.class, "report 1031 {messageID=77}"));
    }
}
