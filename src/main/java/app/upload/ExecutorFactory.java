package app.upload;

/** Its class object is the lock under which the Dispatcher builds its thread pool. */
public final class ExecutorFactory {
}
