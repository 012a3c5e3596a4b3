/*
 * Holds one shared SingleUploader, built with argument 0.
 */
package app.upload;

public final class Defaults {
    public static final SingleUploader DEFAULT = new SingleUploader(0);
}
