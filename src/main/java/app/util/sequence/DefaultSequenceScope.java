package app.util.sequence;

/**
 * Concrete class that adds no members to SequenceScopeBase.
 */
public class DefaultSequenceScope extends SequenceScopeBase {
}
