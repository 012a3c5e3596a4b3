package util;

public final class Lerp {

    /**
     * (from - to) * fraction + offset: interpolate(1, s, f, s) runs from s at f = 0 to 1 at f = 1.
     */
    public static float interpolate(float from, float to, float fraction, float offset) {
        return (from - to) * fraction + offset;
    }
}
