/*
 * Stand-in for the push SDK's pushsdk.PushQueryTask: asks the push service whether the app is
 * subscribed and tells the listener (0: bound, 1: not bound).
 */
package pushsdk;

import g2.n_2;

public final class PushQueryTask implements Runnable {
    private final n_2.b_2 listener;

    public PushQueryTask(n_2.b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(PushService.subscribeState());
    }
}
