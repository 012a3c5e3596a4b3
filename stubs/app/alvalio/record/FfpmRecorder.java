/*
 * Stand-in for the device's FFPM recorder service client (app.alvalio.record.FfpmRecorder), which is
 * not in the Android SDK. Only the member the app calls: getInstance().
 */
package app.alvalio.record;

public final class FfpmRecorder {
    private static final FfpmRecorder INSTANCE = new FfpmRecorder();

    private FfpmRecorder() {
    }

    public static FfpmRecorder getInstance() {
        return INSTANCE;
    }
}
