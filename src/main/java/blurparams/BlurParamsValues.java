package blurparams;

/**
 * Corner radii of a custom blur, in pixels.
 */
public class BlurParamsValues {
    public float topLeft;
    public float topRight;
    public float bottomRight;
    public float bottomLeft;
}
