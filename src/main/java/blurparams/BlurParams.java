package blurparams;

/**
 * The custom blur of a layout: its corner radii.
 */
public class BlurParams {
    public BlurParamsValues values = new BlurParamsValues();
}
