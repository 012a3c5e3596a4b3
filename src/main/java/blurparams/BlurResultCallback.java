package blurparams;

/**
 * Told whether the blur of a view took effect.
 */
public interface BlurResultCallback {
    void onResult(boolean success);
}
