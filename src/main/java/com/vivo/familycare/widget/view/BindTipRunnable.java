/*
 * Deferred task that calls a static method of BindTipRelativeLayout on the stored layout. Kind 0
 * registers the system colour listener, and any other kind starts the install declaration dialog
 * with a fixed APK path.
 */
package com.vivo.familycare.widget.view;

public final class BindTipRunnable implements Runnable {
    public final int kind;
    public final BindTipRelativeLayout layout;

    public BindTipRunnable(BindTipRelativeLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            BindTipRelativeLayout.registerSystemColorListener(this.layout);
        } else {
            BindTipRelativeLayout.startInstallDeclarationDialog(this.layout, "system/custom/app/FamilyCare/FamilyCare.apk");
        }
    }
}
