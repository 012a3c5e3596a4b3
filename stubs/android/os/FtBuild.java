/*
 * Stand-in for the device framework's android.os.FtBuild, which is not in the Android SDK. It reads
 * the device's system properties (android.os.SystemProperties, which a run sets):
 *   ro.vivo.product.release.name  the product release name, for example PD2236 ("" when unset)
 *   ro.vivo.rom.version           the ROM version as a number, for example 14.0 (0 when unset)
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    public static String getProductReleaseName() {
        return SystemProperties.get("ro.vivo.product.release.name", "");
    }

    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ro.vivo.rom.version", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
