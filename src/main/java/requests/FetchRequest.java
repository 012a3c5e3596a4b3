package requests;

/** A config fetch request; it carries no options. */
public final class FetchRequest {
}
