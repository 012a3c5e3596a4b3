/*
 * Creates threads with a fixed name and daemon flag. The no-argument form names them for the
 * dispatcher pool as non-daemon, and the other form takes both values.
 */
package app.upload;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
  public final int kind;
  public final String threadName;
  public final boolean daemon;

  public NamedThreadFactory() {
    kind = 0;
    threadName = "HttpDns Dispatcher";
    daemon = false;
  }

  public NamedThreadFactory(String threadName, boolean daemon) {
    kind = 1;
    this.threadName = threadName;
    this.daemon = daemon;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // Both branches build the same thread, so kind does not change the result.
    switch (kind) {
      case 0: {
        Thread result = new Thread(runnable, threadName);
        result.setDaemon(daemon);
        return result;
      }
      default: {
        Thread result = new Thread(runnable, threadName);
        result.setDaemon(daemon);
        return result;
      }
    }
  }
}
