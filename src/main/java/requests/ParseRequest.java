package requests;

import collect.DefaultCollector;

/** A host lookup request with the collector that may report it. */
public final class ParseRequest {
    public final DefaultCollector collector;

    public ParseRequest(DefaultCollector collector) {
        this.collector = collector;
    }
}
