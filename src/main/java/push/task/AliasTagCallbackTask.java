/*
 * Delivers one alias or tag result to the app's PushMessageCallback as a Runnable that the owning
 * task posts to TaskRunner. The owner supplies both the callback and the context, and kind decides
 * which callback method runs and what type the owner is cast to.
 */
package push.task;

import java.util.ArrayList;
import java.util.List;

public final class AliasTagCallbackTask implements Runnable {
    public final int errorCode;

    public final String requestId;

    public final List successItems;

    public final List failedItems;

    public final BaseTask owner;
    // 0 reports a set-alias result, any other value a delete-tags result.
    public final int kind;

    /**
     * The lists are kept as the same references the caller passed, so changes made to them before
     * run executes show up in the callback.
     */
    public AliasTagCallbackTask(BaseTask owner, int errorCode, ArrayList successItems, ArrayList failedItems, String requestId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.errorCode = errorCode;
        this.successItems = successItems;
        this.failedItems = failedItems;
        this.requestId = requestId;

    }

    @Override
    public final void run() {
        // Kind 0 needs an owner that is a CallbackHolder and calls onSetAlias. Any other kind
        // needs a PushCommandTask and calls onDelTags, which is how PushCommandTask posts
        // deleted-tag results with kind 1. A mismatched owner throws ClassCastException.
        switch (this.kind) {
            case 0:
                CallbackHolder cbTask = (CallbackHolder) this.owner;
                cbTask.callback.onSetAlias(cbTask.context, this.errorCode, this.successItems, this.failedItems, this.requestId);
                return;
            default:
                PushCommandTask dcTask = (PushCommandTask) this.owner;
                dcTask.callback.onDelTags(dcTask.context, this.errorCode, this.successItems, this.failedItems, this.requestId);
                return;
        }
    }
}
