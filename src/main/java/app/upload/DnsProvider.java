package app.upload;

/** What ConfigUpdater and the tasks are given: the Dispatcher. */
public interface DnsProvider {
}
