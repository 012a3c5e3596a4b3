/*
 * Base for tasks that rename the running thread while they work. The name is formatted once at
 * construction, set before doWork and restored in finally, so the thread gets its old name back
 * even when doWork throws.
 */
package app.upload;

public abstract class NamedRunnable implements Runnable {
    public final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = String.format(format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            doWork();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    public abstract void doWork();
}
