package com.torviria.resmap.attr;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the resource-mapping library's attribute parser. It sets a view's padding or margin
 * from dimen resource ids (0 means zero); nothing re-applies attributes later, so a padding
 * mode is only recorded.
 */
public final class ParserUtil {
    private ParserUtil() {
    }

    private static int px(View view, int dimenResId) {
        return dimenResId == 0 ? 0 : view.getResources().getDimensionPixelSize(dimenResId);
    }

    public static void setViewPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(px(view, left), px(view, top), px(view, right), px(view, bottom));
        }
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(px(view, left), px(view, top), px(view, right), px(view, bottom));
            view.setLayoutParams(lp);
        }
    }

    public static ViewAttr getOrCreateViewAttr(View view) {
        return new ViewAttr(view);
    }

    /** The library's attribute record of one view. */
    public static final class ViewAttr {
        final View view;
        int paddingMode = ViewAttrConstant.MODE_ACTIVE;

        ViewAttr(View view) {
            this.view = view;
        }

        public void setPaddingActiveMode(int mode) {
            paddingMode = mode;
        }
    }
}
