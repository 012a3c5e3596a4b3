package app.util.box;

// Holds a mutable float value
public final class FloatHolder {
    /**
     * Public and non-final so callers write it directly; starts at 0.0f.
     */
    public float value;

    public FloatHolder() {
    }
}
