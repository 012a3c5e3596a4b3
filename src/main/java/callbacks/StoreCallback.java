package callbacks;

import storage.DnsStore;

/** Keeps the outcome of a config fetch in the config. */
public final class StoreCallback {
    public final Envelope envelope;
    public final DnsStore store;

    public StoreCallback(Envelope envelope, DnsStore store) {
        this.envelope = envelope;
        this.store = store;
    }

    public void onSuccess() {
        envelope.config.markUpdated();
    }

    /** State 0 lets the next lookup check the config again. */
    public void onFailure() {
        envelope.config.state = 0;
    }
}
