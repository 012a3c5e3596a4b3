/*
 * Stand-in for the push SDK's client.ConfigRequestRunnable: hands one command result to the task's
 * callback. type 4: unbind result (logged), 6: notification arrived (the SDK then keeps its id as the
 * shown notification), 7: notification clicked, 8: any other result completes its request.
 */
package client;

import command.AppResultCommand;
import command.CallbackCommand;
import command.NotifyArrivedCommand;
import command.NotifyClickedCommand;
import core.PushClientManager;
import core.PushCommand;
import push.task.BaseTask;
import util.LogUtil;
import util.PushPreferences;

public final class ConfigRequestRunnable implements Runnable {
    private final BaseTask task;
    private final PushCommand command;
    private final int type;

    public ConfigRequestRunnable(BaseTask task, PushCommand command, int type, boolean flag) {
        this.task = task;
        this.command = command;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 4:
                LogUtil.info("ConfigRequestRunnable", "unbind result " + ((AppResultCommand) command).resultCode);
                return;
            case 6:
                NotifyArrivedCommand arrived = (NotifyArrivedCommand) command;
                task.callback.onNotificationMessageArrived(task.context, arrived.message);
                PushPreferences.getInstance().putLong("com.vivo.push.notify_key", arrived.message.msgId);
                return;
            case 7:
                task.callback.onNotificationMessageClicked(task.context, ((NotifyClickedCommand) command).message);
                return;
            default:
                CallbackCommand result = (CallbackCommand) command;
                PushClientManager.getInstance().completeRequest(result.requestId, result.resultCode);
        }
    }
}
