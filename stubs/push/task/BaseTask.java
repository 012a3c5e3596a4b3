/*
 * Stand-in for the push SDK's push.task.BaseTask: one command from the push service, handled by
 * doTask with the app's context and callback (set by the receiver base I0.a_2 before run).
 * verify checks the service's signature: SHA256withRSA over the UTF-8 content (null as empty),
 * Base64 encoded.
 */
package push.task;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import core.PushCommand;
import listener.PushMessageCallback;

public abstract class BaseTask implements Runnable {
    private final PushCommand command;
    public Context context;
    public PushMessageCallback callback;
    public int errorCode;

    protected BaseTask(PushCommand command) {
        this.command = command;
    }

    public abstract void doTask(PushCommand command);

    @Override
    public void run() {
        doTask(command);
    }

    public final boolean verify(PublicKey key, String content, String signature) {
        if (key == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
