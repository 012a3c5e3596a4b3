package com.vivo.common.net.response;

/**
 * Told by ResponseHandler about the envelope codes that need an app-wide reaction.
 */
public interface SpecialErrorListener {
    /** 1000005009: the device must ask for access again. */
    void requestAccess();

    /** 1000003018 */
    void displayChildHasLoginDialog();

    /** 1000003019 */
    void displayChildClearDataDialog();

    /** 1000005010 */
    void displayOtherDeviceHasLoginDialog();
}
