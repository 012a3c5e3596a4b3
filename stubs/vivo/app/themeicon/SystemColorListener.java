/*
 * Stand-in for the device framework's vivo.app.themeicon.SystemColorListener, which is not in the
 * Android SDK: the callback ThemeIconManager calls when the system theme colours change.
 */
package vivo.app.themeicon;

public interface SystemColorListener {
    /**
     * type above 0: system colours are on, primary and secondary are the colours to use;
     * 0: system colours are off.
     */
    void onSystemColorChanged(int type, int primaryColor, int secondaryColor);
}
