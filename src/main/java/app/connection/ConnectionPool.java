package app.connection;

/**
 * The network SDK's shared connection pool (multiplexed connections).
 */
public final class ConnectionPool {
    public final okhttp3.ConnectionPool pool = new okhttp3.ConnectionPool();

    public static final class Holder {
        public static final ConnectionPool instance = new ConnectionPool();
    }
}
