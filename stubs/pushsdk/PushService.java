/*
 * Stand-in for the push service and the push server behind it, which the push SDK talks to. It
 * runs in the app's process: it keeps the bind state, makes an RSA key pair when it starts and signs
 * what it sends with it (util.SignatureUtil gives the SDK the public key), and sends each command to
 * the app's push receiver as a broadcast (action ACTION_RECEIVE, the app's package, the command in
 * EXTRA_COMMAND and its task type in EXTRA_TASK), where the receiver base runs the SDK's
 * push.task.PushCommandTask. A run or test delivers a transparent message with deliverMessage (only
 * while the app is bound), or any command with send; received() lists what the app's SDK sent back (receipts, reports).
 */
package pushsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import command.AppResultCommand;
import command.MessageCommand;
import core.PushCommand;
import model.TransmissionMessage;

public final class PushService {
    public static final String ACTION_RECEIVE = "pushsdk.action.RECEIVE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_TASK = "task";
    private static final String TAG = "PushService";
    private static final KeyPair KEYS = makeKeys();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<PushCommand> received = new ArrayList<PushCommand>();
    private static boolean bound;
    private static String clientToken;
    private static int bindError;
    private static long lastMsgId;

    private PushService() {
    }

    private static KeyPair makeKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static PublicKey publicKey() {
        return KEYS.getPublic();
    }

    // SHA256withRSA over the UTF-8 content, Base64: what push.task.BaseTask.verify checks.
    public static String sign(String content) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KEYS.getPrivate());
            signer.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A run or test makes the service refuse binds with this code; 0 accepts them again.
    public static synchronized void setBindError(int code) {
        bindError = code;
    }

    public static synchronized boolean isBound() {
        return bound;
    }

    static synchronized int subscribeState() {
        return bound ? 0 : 1;
    }

    // 0 bound now, 1002 already bound, else the refusal code.
    static void bind(Context context, String requestId) {
        AppResultCommand result = new AppResultCommand();
        result.requestId = requestId;
        synchronized (PushService.class) {
            if (bindError != 0) {
                result.resultCode = bindError;
            } else if (bound) {
                result.resultCode = 1002;
                result.clientToken = clientToken;
            } else {
                bound = true;
                clientToken = Long.toHexString(RANDOM.nextLong());
                result.resultCode = 0;
                result.clientToken = clientToken;
            }
        }
        send(context, result, 2);
    }

    static void unbind(Context context, String requestId) {
        synchronized (PushService.class) {
            bound = false;
            clientToken = null;
        }
        AppResultCommand result = new AppResultCommand();
        result.requestId = requestId;
        result.resultCode = 0;
        send(context, result, 0);
    }

    // A transparent message asking for a receipt (state 0), signed; returns its message id, or 0
    // when the app is not bound (the message is not delivered).
    public static long deliverMessage(Context context, String content) {
        TransmissionMessage message = new TransmissionMessage();
        synchronized (PushService.class) {
            if (!bound) {
                Log.i(TAG, "not delivered, the app is not bound: " + content);
                return 0;
            }
            message.msgId = ++lastMsgId;
        }
        message.c = content;
        MessageCommand command = new MessageCommand();
        command.message = message;
        command.messageId = message.msgId;
        command.signature = sign(message.getSignContent());
        send(context, command, 6);
        return message.msgId;
    }

    public static void send(Context context, PushCommand command, int taskType) {
        Log.i(TAG, "send " + command.getClass().getSimpleName() + " as task " + taskType);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_TASK, taskType);
        context.sendBroadcast(intent);
    }

    // Called by the app's SDK (core.PushClientManager.sendCommand).
    public static synchronized void receive(PushCommand command) {
        Log.i(TAG, "received " + command);
        received.add(command);
    }

    public static synchronized List<PushCommand> received() {
        return new ArrayList<PushCommand>(received);
    }
}
