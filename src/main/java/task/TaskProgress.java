package task;

/**
 * Bytes written so far and the total; chunked means the server sent no length (total -1).
 */
public final class TaskProgress {
    public final boolean chunked;
    public final long downloadSize;
    public final long totalSize;

    public TaskProgress(boolean chunked, long downloadSize, long totalSize) {
        this.chunked = chunked;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }
}
