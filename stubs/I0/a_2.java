/*
 * Stand-in for the push SDK's receiver base (obfuscated I0.a_2), which the app's push receiver
 * extends. The push service (stand-in: pushsdk.PushService) broadcasts each command to it; it runs
 * the SDK's push.task.PushCommandTask for the command with itself as the callback. The callbacks
 * below log; the app overrides those it needs.
 */
package I0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import core.PushCommand;
import listener.PushMessageCallback;
import model.TransmissionMessage;
import push.task.PushCommandTask;
import pushsdk.PushSdkClient;
import pushsdk.PushService;
import util.LogUtil;
import z0.b_2;
import z0.c_2;
import z0.d_2;

public abstract class a_2 extends BroadcastReceiver implements PushMessageCallback {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushCommand command = (PushCommand) intent.getSerializableExtra(PushService.EXTRA_COMMAND);
        if (command == null) {
            return;
        }
        PushSdkClient.getInstance(context);
        PushCommandTask task = new PushCommandTask(command, intent.getIntExtra(PushService.EXTRA_TASK, -1));
        task.context = context;
        task.callback = this;
        task.run();
    }

    @Override
    public void onTransmissionMessage(Context context, d_2 message) {
        LogUtil.debug(TAG, "onTransmissionMessage " + message);
    }

    @Override
    public void onTransmissionMessageExpired(TransmissionMessage message) {
        LogUtil.debug(TAG, "onTransmissionMessageExpired " + message.msgId);
    }

    @Override
    public b_2 onNotificationMessageArrived(Context context, c_2 message) {
        return null;
    }

    @Override
    public void onNotificationMessageClicked(Context context, c_2 message) {
        LogUtil.debug(TAG, "onNotificationMessageClicked");
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        LogUtil.debug(TAG, "onReceiveRegId " + regId);
    }

    @Override
    public void onSetAlias(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
        LogUtil.debug(TAG, "onSetAlias " + errorCode + " " + successItems + " " + failedItems);
    }

    @Override
    public void onDelAlias(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
        LogUtil.debug(TAG, "onDelAlias " + errorCode + " " + successItems + " " + failedItems);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
        LogUtil.debug(TAG, "onSetTags " + errorCode + " " + successItems + " " + failedItems);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId) {
        LogUtil.debug(TAG, "onDelTags " + errorCode + " " + successItems + " " + failedItems);
    }
}
