package target;

/**
 * The host a chain resolves. In a retry round (retrying) each step runs only while its bit of
 * retryFlags is set: 2 local DNS, 4 HTTP DNS.
 */
public abstract class HostTarget {
    public boolean retrying;
    public int retryFlags;

    public abstract String getHost();
}
