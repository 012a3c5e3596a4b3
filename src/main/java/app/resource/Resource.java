package app.resource;

import app.database.DatabaseHelper;

/**
 * A download the worker knows. closed is set once it is finished or replaced by a newer resource
 * for the same URL; a closed resource is neither downloaded nor rebuilt.
 */
public abstract class Resource {
    public volatile boolean closed;

    /**
     * Stops the transfer and stores how far it got, so a later resource for the key resumes.
     */
    public abstract void release(DatabaseHelper helper);
}
