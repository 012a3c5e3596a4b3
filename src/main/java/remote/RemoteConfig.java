package remote;

import collect.DefaultCollector;

/**
 * Start options of the HTTP DNS client: the collector and the mode flags (bit 2: detailed network
 * names). Slot 0 of the builder's values is the privacy-agreed flag.
 */
public final class RemoteConfig {
    public final DefaultCollector collector;
    public final int flags;

    public RemoteConfig(Builder builder) {
        this.collector = builder.collector;
        this.flags = builder.mode;
    }

    public static final class Builder {
        public final Object[] values = new Object[1];
        public DefaultCollector collector;
        public int mode;
    }
}
