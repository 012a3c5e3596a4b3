/*
 * Stand-in for the push SDK's push.task.CallbackHolder: the task kind that reports set-alias and
 * set-tags results (AliasTagCallbackTask and TagAliasCallbackTask kind 0). The app sets no alias
 * or tag, so the stand-in service never sends such a result and no subclass is needed.
 */
package push.task;

import core.PushCommand;

public abstract class CallbackHolder extends BaseTask {
    protected CallbackHolder(PushCommand command) {
        super(command);
    }
}
