/*
 * Builds VDialogs in two steps. The setters store titles, messages, buttons and content into the
 * wrapped VDialog.Builder's alertParams and OR a bit into flags for each. createDialog then copies
 * those params onto a new VDialog's controller, and uses flags to pick the window animation and
 * the content paddings. addContentView lazily inflates one themed scroll view that gathers every
 * added view, so all content calls must come before createDialog.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torviria.core.R;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.resmap.ConfigMonitor;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.attr.ParserUtil;

/**
 * Desc : 适配 Vigour  dialog Builder
 */
public class VDialogBuilder extends BaseDialogBuilder {
    /**
     * Created in the constructor with the same resolved style as the themed context; the setters
     * fill its alertParams and createDialog reads them.
     */
    public VDialog.Builder builder = null;

    /**
     * dialog Builder
     * @param context
     * @param style
     */
    public VDialogBuilder(Context context, int style) {
        // Resets the flag bits and the lazily built scroll view and content layout, so the first
        // addContentView call inflates them.
        this.flags = 0;
        this.scrollView = null;
        this.contentLayout = null;
        this.showListener = new BaseDialogBuilder$1(this);
        // A style of zero or below is replaced by what getDialogStyle returns for it, both here
        // and for the VDialog.Builder further down, so the theme and the builder use the same
        // style.
        if (style <= 0) {
            // 入参 style 不合法时，直接调用 resolveStyle() 获取默认值
            this.context = new ContextThemeWrapper(context, getDialogStyle(style));
        } else {
            // 入参 style 来自外部，不为 0，但不确定其合法性，直接使用即可
            this.context = new ContextThemeWrapper(context, style);
        }
        // The result of ResMapManager replaces the themed context, so every later resource lookup
        // and inflation goes through it.
        this.context = ResMapManager.byDeviceType(this.context).fitConfig(true);
        this.builder = null;
        if (style <= 0) {
            style = getDialogStyle(style);
        }
        this.builder = new VDialog.Builder(this.context, style);
    }

    /**
     * Copies the values stored so far; setter calls made afterwards change only alertParams, not
     * the returned dialog.
     */
    public final VDialog createDialog() {
        VController.AlertParams params = builder.alertParams;
        VDialog dialog = new VDialog(params.context, builder.themeResId);
        VController controller = dialog.controller;
        // Text goes onto the controller and, when its views already exist, into those views as
        // well.
        if (params.title != null) {
            controller.title = params.title;
            if (controller.titleView != null) {
                controller.titleView.setText(params.title);
            }
        }
        if (params.message != null) {
            controller.message = params.message;
            if (controller.messageView != null) {
                controller.messageView.setText(params.message);
            }
        }
        if (params.positiveButtonText != null) {
            controller.setButtonInternal(DialogInterface.BUTTON_POSITIVE, params.positiveButtonText,
                    params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            controller.setButtonInternal(DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText,
                    params.negativeButtonListener);
        }
        if (params.neutralButtonText != null) {
            controller.setButtonInternal(DialogInterface.BUTTON_NEUTRAL, params.neutralButtonText,
                    params.neutralButtonListener);
        }
        if (params.customView != null) {
            controller.customView = params.customView;
            controller.customLayoutResId = 0;
            controller.viewSpacingSpecified = false;
        }
        // Every dialog from this builder can be canceled by an outside touch, and any cancel or
        // dismiss listener is cleared.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        // Needs bit 0x2000, no bit at 0x100000 or above (with 0x2000 set, flags can't equal
        // exactly 0x100000), and a ROM version from 13 up to but not including 14; e.g. flags
        // 0x2010 on ROM 13.5 qualify, but adding a positive button (0x100000) does not.
        if ((flags & 0x2000) == 8192 && flags <= 1048576
                && RomVersionUtils.getRomVersion(context) < 14.0F && RomVersionUtils.getRomVersion(context) >= 13.0F) {
            dialog.getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        // 内容区上下内边距
        if (scrollView != null && flags % 524288 <= 32768) {
            TypedArray a = context.obtainStyledAttributes(null, R.styleable.VDialog,
                    0, R.style.Vigour_VDialog_Alert);
            int topPadding;
            int bottomPadding;
            if ((flags & 0x2000) == 8192) {
                topPadding = a.getResourceId(R.styleable.VDialog_dialogLoadingTopPaddingNoTitle,
                        R.dimen.torviria_dialog_loading_padding_top_no_title);
                bottomPadding = a.getResourceId(R.styleable.VDialog_dialogLoadingBottomPaddingNoButton,
                        R.dimen.torviria_dialog_loading_content_padding_bottom_no_button);
            } else {
                topPadding = a.getResourceId(R.styleable.VDialog_dialogContentTopPaddingNoTitle,
                        R.dimen.torviria_dialog_center_content_padding_top_no_title);
                bottomPadding = a.getResourceId(R.styleable.VDialog_dialogContentBottomPaddingNoButton,
                        R.dimen.torviria_dialog_center_content_padding_bottom_no_button);
            }
            a.recycle();
            int noDp = R.dimen.torviria_dialog_no_dp;
            // Any of the low four bits (the title is 0x1) drops the top padding to noDp, and flags
            // above 0x100000 drop the bottom one; e.g. 0x80010 keeps both, while 0x180010 keeps
            // only the top.
            ParserUtil.setViewPadding(scrollView, noDp, flags % 16 > 0 ? noDp : topPadding,
                    noDp, flags > 1048576 ? noDp : bottomPadding);
        }
        dialog.setOnShowListener(showListener);
        ConfigMonitor.get().onDialogCreate(dialog);
        return dialog;
    }

    /**
     * Each setter ORs in its bit and returns this for chaining: message 0x10, positive 0x100000,
     * negative 0x200000, neutral 0x400000.
     */
    public final VDialogBuilder setMessage(String string) {
        flags = flags | 0x10;
        builder.alertParams.message = string;
        return this;
    }

    public final VDialogBuilder setNegativeButton(String s, DialogInterface.OnClickListener listener) {
        flags = flags | 0x200000;
        builder.alertParams.negativeButtonText = s;
        builder.alertParams.negativeButtonListener = listener;
        return this;
    }

    public final VDialogBuilder setPositiveButton(String s, DialogInterface.OnClickListener listener) {
        flags = flags | 0x100000;
        builder.alertParams.positiveButtonText = s;
        builder.alertParams.positiveButtonListener = listener;
        return this;
    }

    /**
     * Sets bit 1, the title bit.
     */
    public final VDialogBuilder setTitle(CharSequence title) {
        flags = flags | 0x1;
        builder.alertParams.title = title;
        return this;
    }

    public final VDialogBuilder setNeutralButton(CharSequence s, DialogInterface.OnClickListener listener) {
        flags = flags | 0x400000;
        builder.alertParams.neutralButtonText = s;
        builder.alertParams.neutralButtonListener = listener;
        return this;
    }

    public final BaseDialogBuilder setScrollView(ScrollView scrollView) {
        flags = flags | 0x80000;
        builder.alertParams.customView = scrollView;
        return this;
    }

    /**
     * Inflates the scroll view only on the first call; later calls just add children to its
     * scroll_ll layout.
     */
    public final void addContentView(View view) {
        flags = flags | 0x80000;
        if (scrollView == null) {
            TypedArray a = context.obtainStyledAttributes(null, R.styleable.VDialog,
                    0, R.style.Vigour_VDialog_Alert);
            int viewId = a.getResourceId(R.styleable.VDialog_vigourContentLayout, R.layout.torviria_dialog_vigour_view_rom13_5);
            int lineHeight = (int) a.getDimension(R.styleable.VDialog_dialogVigourItemDividerHeight, context.getResources()
                    .getDimension(R.dimen.torviria_dialog_vigour_item_divider_height));
            a.recycle();
            scrollView = (ScrollView) View.inflate(context, viewId, null);
            contentLayout = scrollView.findViewById(R.id.scroll_ll);
            contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // A drawable 1 pixel wide and lineHeight tall is drawn between children only, not
            // before the first or after the last.
            GradientDrawable gd = new GradientDrawable();
            gd.setSize(1, lineHeight);
            contentLayout.setDividerDrawable(gd);
        }
        contentLayout.addView(view);
        // Registering the same scroll view again keeps it as customView and keeps bit 0x80000 set.
        setScrollView(scrollView);
    }

    @Override
    public final void onDialogShown(Dialog dialog) {}
}
