package app.util.box;

/**
 * Empty abstract generic base type that declares no members of its own.
 */
public abstract class Box<T> {}
