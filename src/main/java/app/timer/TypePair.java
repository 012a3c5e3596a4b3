/*
 * Generic type with no members, used as the task value in RequestTimer's map and handed to
 * ConfigUpdateTask.
 */
package app.timer;

public final class TypePair<I, O> {
}
