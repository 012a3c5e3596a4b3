/*
 * Stand-in for the push SDK's handler.BindResultRunnable: after a successful bind (0, or 1002
 * already bound) the app's callback gets the client token as its reg id.
 */
package handler;

import android.text.TextUtils;

import command.AppResultCommand;
import push.task.BaseTask;

public final class BindResultRunnable implements Runnable {
    private final BaseTask task;
    private final String clientToken;
    private final AppResultCommand command;

    public BindResultRunnable(BaseTask task, String clientToken, AppResultCommand command) {
        this.task = task;
        this.clientToken = clientToken;
        this.command = command;
    }

    @Override
    public void run() {
        if ((command.resultCode == 0 || command.resultCode == 1002) && !TextUtils.isEmpty(clientToken)) {
            task.callback.onReceiveRegId(task.context, clientToken);
        }
    }
}
