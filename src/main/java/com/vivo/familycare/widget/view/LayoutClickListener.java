/*
 * Click listener that forwards each click, with the stored context and the clicked view, to a
 * static handler chosen by kind: 0 goes to BindTipRelativeLayout, 1 to
 * DownloadShaderRelativeLayout, and anything else to WidgetRootRelativeLayout1. The layout is held
 * as a RelativeLayout and cast per kind, so the kind must match the layout's real class.
 */
package com.vivo.familycare.widget.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int kind;
    public final RelativeLayout layout;
    public final Context getContex;

    public LayoutClickListener(RelativeLayout layout, Context context, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.getContex = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:
                BindTipRelativeLayout.onClickInit((BindTipRelativeLayout) this.layout, this.getContex, it);
                return;
            case 1:
                DownloadShaderRelativeLayout.handleClick((DownloadShaderRelativeLayout) this.layout, this.getContex, it);
                return;
            default:
                WidgetRootRelativeLayout1.handleInitClick((WidgetRootRelativeLayout1) this.layout, this.getContex, it);
                return;
        }
    }
}
