/*
 * Holds the state and wiring of a styled alert dialog: button texts, icons and click messages, the
 * views of the content and button regions, and the flags and heights the layout and scroll
 * listeners share. The constructor reads the VDialog theme attributes, dims the window and picks
 * its gravity and animation from device type, flip display and ROM version. Button clicks travel
 * as Messages. setButtonInternal wraps each listener in a HookListener inside a Message for
 * ButtonHandler, and the shared click listener sends a copy of that Message, then posts a dismiss
 * message to the same handler. resetButtonScrollViewHeight applies the clamped button-region
 * height that DialogLayoutChangeListener computes.
 */
package com.torviria.widget.dialog;

import util.DisplayUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.FeatureUtils;
import com.torviria.core.utils.ReflectUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;
import com.torviria.widget.button.VButton;

import java.lang.ref.WeakReference;

public class VController {
    /**
     * Read in pixels from VDialog_buttonIconDimen; it is 0 when the theme leaves it unset.
     */
    public final int buttonIconSize;

    public Drawable negativeButtonIcon;
    public Drawable neutralButtonIcon;
    public Drawable positiveButtonIcon;
    public final Dialog dialog;
    public boolean isFullHeight = false;
    /**
     * -1 means not yet measured. DialogLayoutChangeListener fills it in from the button view, and
     * resetButtonScrollViewHeight uses it as the upper bound.
     */
    public int originButtonHeight = -1;
    /**
     * The lower bound for the button region: resetButtonScrollViewHeight never goes below it, and
     * the layout listener skips resizing when the natural height is smaller.
     */
    public final int minButtonHeight = DisplayUtils.dpToPx(100.0F);
    /**
     * Written by the top and bottom scrollable listeners. Each of them also reads the other's flag
     * for the divider, and the layout listener reads both.
     */
    public boolean isTopScrollable = false;
    public boolean isBottomScrollable = false;
    public final int layoutResId;
    public final Window window;
    public boolean hasTitleView = false;
    public final ContextBridge contextBridge;
    /**
     * Defaults to true when the theme leaves it unset.
     */
    public final boolean showTitle;
    public VCustomScrollView topScrollView;
    public VCustomScrollView bottomScrollView;
    public View dividerView;
    public VCustomRoundRectLayout roundRectLayout;
    public boolean isCornerRadiusSet = false;
    public VBlurLineView divideLineH;
    public VBlurLineView divideButtonsLineH;
    public boolean viewSpacingSpecified = false;

    public VBoundsCoverView coverView;

    public View customView;
    public CharSequence title;
    public CharSequence message;
    public int customLayoutResId;
    public boolean isCustomPanelShown;
    public boolean isTopPanelShown;
    public boolean isButtonPanelShown;
    public boolean isContentPanelShown;
    public VButton positiveButton;
    public CharSequence positiveButtonText;
    public Message positiveButtonMessage;
    public VButton negativeButton;
    public CharSequence negativeButtonText;
    public Message negativeButtonMessage;
    public VButton neutralButton;
    public CharSequence neutralButtonText;
    public Message neutralButtonMessage;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public TextView footerView;
    /**
     * Shared by all three buttons; it tells them apart by comparing the clicked view's identity.
     */
    public final View.OnClickListener buttonClickListener;
    /**
     * A ButtonHandler that holds the dialog only through a weak reference.
     */
    public final Handler buttonHandler;

    public VController(Context context, Dialog dialog, Window window) {
        // iconResId is final and declared further down; this is its only assignment, so it is
        // always 0.
        this.iconResId = 0;
        buttonClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Message msg;
                // Message.obtain(orig) sends a copy because a Message can be sent only once, so
                // the stored message stays ready for later clicks. A button with no listener sends
                // no message but still dismisses.
                if (view == positiveButton && positiveButtonMessage != null) {
                    msg = Message.obtain(positiveButtonMessage);
                } else if (view == negativeButton && negativeButtonMessage != null) {
                    msg = Message.obtain(negativeButtonMessage);
                } else if (view == neutralButton && neutralButtonMessage != null) {
                    msg = Message.obtain(neutralButtonMessage);
                } else {
                    msg = null;
                }
                if (msg != null) {
                    msg.sendToTarget();
                }
                // Post a message so we dismiss after the above handlers are executed
                buttonHandler.obtainMessage(MSG_DISMISS_DIALOG, null)
                        .sendToTarget();
            }
        };
        // This bridge, chosen by ROM version, is used below for theme attributes, night mode and
        // the flip-display check.
        contextBridge = ResMapManager.byRomVer(context);
        this.dialog = dialog;
        this.window = window;
        buttonHandler = new ButtonHandler(dialog);

        // Requested before any content is set, as Window.requestFeature requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Attributes come from the VDialog styleable, resolved through alertDialogStyle with
        // Vigour_VDialog_Alert as the fallback style.
        TypedArray typedArray = ResMapManager.obtainTypedArray(contextBridge, null, R.styleable.VDialog,
                R.attr.alertDialogStyle, R.style.Vigour_VDialog_Alert);
        // 0 when the theme gives no layout.
        layoutResId = typedArray.getResourceId(R.styleable.VDialog_android_layout, 0);
        final int listLayout = typedArray.getResourceId(R.styleable.VDialog_listLayout, 0);
        final int multiChoiceItemLayout = typedArray.getResourceId(R.styleable.VDialog_multiChoiceItemLayout, 0);
        final int singleChoiceItemLayout = typedArray.getResourceId(R.styleable.VDialog_singleChoiceItemLayout, 0);
        final int listItemLayout = typedArray.getResourceId(R.styleable.VDialog_listItemLayout, 0);
        showTitle = typedArray.getBoolean(R.styleable.VDialog_showTitle, true);
        buttonIconSize = typedArray.getDimensionPixelSize(R.styleable.VDialog_buttonIconDimen, 0);
        final int buttonPanelStubTopSpacing = DisplayUtils.dpToPxInt(4);
        int buttonPanelStubTopSpacingId = typedArray.getDimensionPixelSize(R.styleable.VDialog_dialogButtonPanelTopStub, 0);
        // Every attribute is read before recycling, and the array must not be used afterwards.
        typedArray.recycle();
        boolean themeIconEnabled = VThemeIconUtils.enabled;
        // Night mode uses a darker scrim: 0.6 instead of 0.3.
        window.setDimAmount(RomVersionUtils.isNightMode(contextBridge) ? 0.6F : 0.3F);
        ReflectUtils.invokeMethod(window, "setDimEnterDuration",
                new Class[]{long.class},
                new Object[]{300}
        );
        // Tablets and flip displays centre the dialog; all other devices attach it to the bottom
        // edge.
        if (FeatureUtils.isDeviceType("tablet")
                || VDialogUtils.isFlipDisplay(contextBridge)
        ) {
            this.window.setGravity(Gravity.CENTER);
            this.window.setWindowAnimations(R.style.VAnimation_Dialog_Center);
        } else {
            this.window.setGravity(Gravity.BOTTOM);
            // The product version check is computed once and cached in VDialogUtils
            boolean isFlipFold = false;
            if (VDialogUtils.edgeEffectEnabled) {
                isFlipFold = VDialogUtils.flipChecked;
            } else {
                try {
                    // Only the part of the system property before the first underscore is tested.
                    // If anything throws, isFlipFold stays false and the cached flags stay unset,
                    // so the next VController tries again.
                    isFlipFold = VDialogUtils.flipChecked = RomVersionUtils.getSystemProperty("ro.vivo.product.version", "").split("_")[0].contains("2236");
                    VDialogUtils.edgeEffectEnabled = true;
                } catch (Exception e) {
                }
            }

            // A flip fold gets the special menu animation. Otherwise ROM version 14.0 or higher
            // gets the Rom14 animation, and below that no window animation is set here.
            if (isFlipFold) {
                this.window.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Special);
            } else if (RomVersionUtils.getRomVersion(contextBridge) >= 14.0F) {
                this.window.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Rom14);
            }
        }
    }

    /**
     * Detaches the client listener from a button message whose obj is a HookListener, so
     * dispatching the Message no longer reaches it. A null message or any other obj type is
     * ignored, and the log line appears only when a listener was attached.
     */
    public static void releaseMessageListener(Message msg) {
        Object obj = msg != null ? msg.obj : null;
        if (obj instanceof HookListener) {
            HookListener hookListener = (HookListener) obj;
            if (hookListener.target != null) {
                BlurLog.i("VDialog/VController",
                        "release(), [DialogLifecycle], base:" + hookListener.target
                );
            }
            hookListener.target = null;
        }
    }

    /**
     * Prefers nullableView and removes nullableViewStub from its parent so that only one of them
     * stays in the tree. Otherwise it falls back to nullableViewStub. Whichever is chosen, a
     * ViewStub is inflated first, and both null gives null.
     */
    public static ViewGroup resolveViewGroup(View nullableView, View nullableViewStub) {
        if (nullableView == null) {
            return (ViewGroup) (nullableViewStub instanceof ViewStub ? ((ViewStub) nullableViewStub).inflate() : nullableViewStub);
        } else {
            if (nullableViewStub != null) {
                ViewParent viewStubParent = nullableViewStub.getParent();
                if (viewStubParent instanceof ViewGroup) {
                    ((ViewGroup) viewStubParent).removeView(nullableViewStub);
                }
            }
            return (ViewGroup) (nullableView instanceof ViewStub ? ((ViewStub) nullableView).inflate() : nullableView);
        }
    }

    /**
     * Clamps the request to minButtonHeight..originButtonHeight, applying the minimum last so it
     * wins. Example: with a natural height of 600 px and a minimum of 300 px, 800 becomes 600 and
     * 200 becomes 300.
     */
    public final void resetButtonScrollViewHeight(int resetHeight) {
        View bottomScrollView = this.bottomScrollView;
        if (bottomScrollView == null) return;
        resetHeight = Math.min(resetHeight, originButtonHeight);
        resetHeight = Math.max(resetHeight, minButtonHeight);
        ViewGroup.LayoutParams buttonScrollViewLayoutParams = bottomScrollView.getLayoutParams();
        // The layout params and the round-rect relayout change only when the height actually
        // differs, so repeating the same value does nothing.
        if (buttonScrollViewLayoutParams.height != resetHeight) {
            if (BlurLog.isDebug)
                BlurLog.d("VDialog/VController", "resetButtonScrollViewHeight height = " + resetHeight);
            buttonScrollViewLayoutParams.height = resetHeight;
            this.bottomScrollView.setLayoutParams(buttonScrollViewLayoutParams);
            if (this.roundRectLayout != null)
                this.roundRectLayout.requestLayout();
        }
    }

    /**
     * 设置对话框按钮。
     *
     * @param whichButton 按钮标识：BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
     * @param text        按钮显示的文字
     * @param listener    点击监听器
     */
    public final void setButtonInternal(int whichButton,
                                   CharSequence text, final DialogInterface.OnClickListener listener) {

        Message msg = null;

        // Without a listener msg stays null, so the button only dismisses the dialog.
        if (listener != null) {
            // The listener sits behind a HookListener so that releaseMessageListener can later cut
            // the link while the Message survives. The message's what is whichButton and its
            // target is buttonHandler.
            HookListener hookListener = new HookListener();
            hookListener.target = listener;
            msg = buttonHandler.obtainMessage(whichButton, hookListener);
        }

        // Setting a button by text clears any icon held for it; any value other than the three
        // DialogInterface button constants throws.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                positiveButtonIcon = null;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                negativeButtonIcon = null;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                neutralButtonIcon = null;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Shows the divider between content and buttons while the content can still scroll down.
     */
    public final void divide() {
        if (dividerView != null && topScrollView != null) {
            dividerView.setVisibility(topScrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final int iconResId;

    /**
     * Handles button callbacks and dismissal on the Looper of the thread that created it. The
     * dialog is held weakly, so a queued message does not keep it reachable.
     */
    public static final class ButtonHandler extends Handler {
        public final WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) return;

            BlurLog.d("VDialog/VController", "handleMessage msg = " + msg.what);

            switch (msg.what) {
                // The button codes are the negative DialogInterface constants -1, -2 and -3, so
                // they never clash with MSG_DISMISS_DIALOG, which is 1. obj is the HookListener
                // from setButtonInternal, and the dialog passed on is null once it has been
                // collected.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);

                    break;
                // Dismisses only while the dialog is still reachable.
                case MSG_DISMISS_DIALOG: {
                    DialogInterface dialog = dialogRef.get();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
            }
        }
    }

    /**
     * A holder for builder inputs: the context, title, message, custom view and each button's text
     * and listener.
     */
    public static class AlertParams {
        public final Context context;
        public DialogInterface.OnClickListener positiveButtonListener;

        public DialogInterface.OnClickListener negativeButtonListener;

        public DialogInterface.OnClickListener neutralButtonListener;

        public View customView;
        public CharSequence title;

        public CharSequence message;

        public CharSequence positiveButtonText;
        public CharSequence negativeButtonText;
        public CharSequence neutralButtonText;

        public AlertParams(ContextThemeWrapper context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public interface OnPrepareListViewListener {
        }
    }

    /**
     * Posted by the button click listener.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    /**
     * Forwards clicks to a target that can be cleared; once target is null, clicks reach nothing.
     */
    public static class HookListener implements DialogInterface.OnClickListener {
        public DialogInterface.OnClickListener target;

        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            if (target != null)
                target.onClick(dialog, which);
        }
    }
}
