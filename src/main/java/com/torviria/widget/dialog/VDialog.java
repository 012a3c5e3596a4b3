/*
 * Builds a themed alert dialog whose layout is filled in from a VController, and lets a
 * bottom-anchored dialog window be dragged by touch. The constructor resolves the theme, creates
 * the controller and a VDialogSlideHelper, and records the window's resting y and dim amount. show
 * refreshes that resting state, and the platform's first onCreate then inflates the layout and
 * shows or hides the header, message, custom view and buttons according to the controller's
 * fields. Touches on the dialog or on its cover view go through dispatchSlideTouch, which moves
 * the window by editing its layout params. On release the window either springs back to its
 * resting y or springs off screen and the dialog is cancelled. The cancel flags are kept both here
 * and in the slide helper, and show ties the dialog to its owner activity's lifecycle through
 * DialogLeakTool.
 */
package com.torviria.widget.dialog;

import util.DisplayUtils;

import physics.PhysicsSpringConfig;
import physics.SpringSimulation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.FeatureUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.ReflectUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.FontWeightUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.resmap.attr.ViewAttrConstant;
import com.torviria.resmap.bridge.ContextBridge;
import com.torviria.widget.button.VButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class VDialog extends Dialog implements DialogInterface, ComponentCallbacks {

    /**
     * Holds the alert parameters for a dialog built later. The parameters are created over a
     * ContextThemeWrapper so that views inflated from alertParams already use the resolved dialog
     * theme.
     */
    public static class Builder {
        public final VController.AlertParams alertParams;
        /**
         * Keeps the theme id exactly as passed in, before resolveThemeResId. A value of 0 stays 0
         * here, even though the wrapper context uses the resolved theme.
         */
        public final int themeResId;

        public Builder(Context contextParam, int themeResId) {
            // The theme is resolved against the caller's context before wrapping. A zero or
            // non-resource theme id therefore falls back to the theme's alertDialogTheme
            // attribute.
            this.alertParams = new VController.AlertParams(new ContextThemeWrapper(contextParam, resolveThemeResId(contextParam, themeResId)));
            this.themeResId = themeResId;
        }

    }

    /**
     * Assigned only in the static initializer at the end of the class, where it is set to 0.
     */
    public static final int DEFAULT_FLAG;
    /**
     * Passed to the controller's round-rect layout on every onStart.
     */
    public final boolean blurEnabled;
    /**
     * Mirrors the value given to setCancelable. onTouchEvent reads it, and the slide helper keeps
     * its own copy, which must be updated in step.
     */
    public boolean cancelable;
    /**
     * Mirrors setCanceledOnTouchOutside. An outside tap cancels only when both this and cancelable
     * are true.
     */
    public boolean canceledOnTouchOutside;
    public final VController controller;
    /**
     * dismiss forwards to the platform only while this is true. The constructor sets it to true.
     */
    public final boolean dismissable;
    /**
     * Created per dialog with a back reference to it. show registers its listener with the owner
     * activity's lifecycle callbacks.
     */
    public final DialogLeakTool leakTool;
    public final boolean slideEnabled;
    /**
     * Created in the constructor, and created again by dispatchSlideTouch if it is ever null. It
     * owns the drag state, the rest position and the spring used to return the window.
     */
    public VDialogSlideHelper slideHelper;

    public interface OnDialogBackPressedListener {
    }

    private static int resolveThemeResId(Context context, int themeResId) {
        // Android resource ids carry their package in the top byte. If that byte is 0 the value is
        // not a resource id and the theme attribute is used instead. For example, 0 resolves to
        // the attribute's resourceId, while an id such as 0x7f0e0001 has top byte 0x7f and is
        // returned unchanged.
        if (((themeResId >>> 24) & 255) < 1) {
            TypedValue typedValue = new TypedValue();
            // The final true makes resolveAttribute follow references, so resourceId holds the
            // theme the attribute points to. If the attribute is missing, typedValue keeps
            // resourceId 0.
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, typedValue, true);
            return typedValue.resourceId;
        }
        return themeResId;
    }

    @Override // android.content.DialogInterface
    public final void dismiss() {
        // Dismissing against an activity that is finishing or destroyed is skipped entirely, so no
        // platform dismiss runs and nothing is logged.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (this.dismissable) {
            super.dismiss();
        }
        BlurLog.info("VDialog", "dismiss dialog = " + hashCode());
    }

    /**
     * Stores the title in the controller, which onCreate reads when it builds the header. If the
     * title view already exists, it is updated in place as well.
     */
    @Override // android.app.Dialog
    public final void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        this.controller.title = charSequence;
        if (this.controller.titleView != null) {
            this.controller.titleView.setText(charSequence);
        }
    }

    @Override // android.app.Dialog
    public final void setCancelable(boolean z) {
        // The field is set before the platform call so that onTouchEvent and the slide helper see
        // the same value. The slide helper copy matters because its release handling checks its
        // own cancelable flag before the dismiss spring.
        this.cancelable = z;
        super.setCancelable(z);
        if (this.slideHelper != null) {
            this.slideHelper.cancelable = z;
        }
    }

    @Override // android.app.Dialog
    public final void setCanceledOnTouchOutside(boolean z) {
        this.canceledOnTouchOutside = z;
        super.setCanceledOnTouchOutside(z);
        if (this.slideHelper != null) {
            // Like the platform dialog, turning on cancel-on-outside also turns on cancelable,
            // which keeps the three copies of the flag consistent. This branch runs only while a
            // slide helper exists.
            if (z && !this.cancelable) {
                setCancelable(true);
            }
            this.slideHelper.canceledOnTouchOutside = z;
        }
    }

    @Override // android.app.Dialog
    public final void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Each listener is wrapped in a DialogLeakTool.HookListener before it reaches the
        // platform. Passing null clears the listener instead of wrapping null. The dismiss and
        // show setters below follow the same pattern.
        super.setOnCancelListener(null != onCancelListener ? new DialogLeakTool.HookListener(onCancelListener) : null);
    }

    @Override // android.app.Dialog
    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(null != onDismissListener ? new DialogLeakTool.HookListener(onDismissListener) : null);
    }

    @Override // android.app.Dialog
    public final void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        super.setOnShowListener(null != onShowListener ? new DialogLeakTool.HookListener(onShowListener) : null);
    }

    /**
     * The platform dialog receives the context returned by ResMapManager's fitConfig together with
     * the resolved theme. The controller is then built from getContext(), the dialog's own themed
     * context, rather than from the caller's context.
     */
    public VDialog(Context context, int themeResId) {
        super(ResMapManager.byDeviceType(context).fitConfig(true), resolveThemeResId(context, themeResId));
        // These final flags and the initial cancel state are fixed here. The setters later change
        // only cancelable and canceledOnTouchOutside.
        this.slideEnabled = true;
        this.slideHelper = null;
        this.cancelable = true;
        this.dismissable = true;
        this.canceledOnTouchOutside = true;
        this.blurEnabled = true;
        this.leakTool = new DialogLeakTool(this);
        BlurLog.info("VDialog", "version info = vdialog_5.0.0.3");
        BlurLog.info("VDialog", "context = " + context.toString());
        // The controller needs the window that the super constructor has already created. onCreate
        // and onStart both read views that the controller holds.
        this.controller = new VController(getContext(), this, getWindow());

        if (slideHelper == null) {
            slideHelper = new VDialogSlideHelper(this, getWindow(), getContext());
        }
        VDialogSlideHelper vDialogSlideHelper = this.slideHelper;
        // Records the window's current y and dimAmount as the resting position. The release spring
        // returns the window to endY, and show records the position again just before it displays
        // the dialog.
        WindowManager.LayoutParams attributes = vDialogSlideHelper.window.getAttributes();
        vDialogSlideHelper.windowParams = attributes;
        vDialogSlideHelper.endY = attributes.y;
        vDialogSlideHelper.endDimAmount = attributes.dimAmount;
        if (vDialogSlideHelper.choreographer == null) {
            vDialogSlideHelper.choreographer = Choreographer.getInstance();
        }
        // The handler reaches the helper only through a WeakReference, so a pending message does
        // not keep the helper alive.
        VDialogSlideHelper.StaticHandler staticHandler = new VDialogSlideHelper.StaticHandler();
        vDialogSlideHelper.handler = staticHandler;
        staticHandler.helperRef = new WeakReference<>(vDialogSlideHelper);

    }

    /**
     * Runs once, on the first show. It inflates the controller's layout and then decides the
     * visibility of each panel, button and header view from the controller's fields. From those
     * visibilities it records the four is*Shown flags, which choose the margins, paddings, scroll
     * padding and window animation set up afterwards.
     */
    @Override // android.app.Dialog
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VController vController = this.controller;

        // Everything looked up below comes from this layout. The code expects parentPanel,
        // customPanel, the button panel with all three button ids, and the custom frame to exist
        // in it.
        vController.dialog.setContentView(vController.layoutResId);
        ContextBridge contextBridge = vController.contextBridge;
        AccessibilityManager accessibilityManager = (AccessibilityManager) contextBridge.getSystemService("accessibility");
        Window window = vController.window;
        // The title is set only when touch exploration is on. The string is looked up by name in
        // the android package.
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            window.setTitle(contextBridge.getString(NightModeUtils.getResId("popup_window_default_title", contextBridge, "string", "android")));
        }
        View parentPanel = window.findViewById(R.id.parentPanel);

        if (parentPanel instanceof VCustomRoundRectLayout) {
            // Limits the corner rounding of the outer panel to level 3. The same level 3 is passed
            // to getCornerRadius further down.
            vController.roundRectLayout = (VCustomRoundRectLayout) parentPanel;
            vController.roundRectLayout.setMaxFilletLevel(3);
        }
        View parentTopPanel = parentPanel.findViewById(R.id.topPanel);
        View parentContentPanel = parentPanel.findViewById(R.id.contentPanel);
        View parentButtonPanel = parentPanel.findViewById(R.id.buttonPanel);
        // The top, content, button and custom panels are searched for inside parentPanel.
        // customPanel is cast to ViewGroup because it is used both as an inflation parent and for
        // further lookups.
        ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.customPanel);
        View view = vController.customView;
        // With no custom view, the layout resource customLayoutResId is inflated into customPanel instead.
        if (view == null && vController.customLayoutResId != 0) {
            // Passing false attaches the inflated view only later, to the custom frame, while
            // customPanel still supplies its layout params.
            view = LayoutInflater.from(contextBridge).inflate(vController.customLayoutResId, customPanel, false);
        }

        boolean hasCustomView = view != null;

        boolean hasTextEditor;
        if (hasCustomView && VDialogUtils.hasTextEditor(view)) {
            hasTextEditor = true;
        } else {
            hasTextEditor = false;
        }
        // isFullHeight is read again at the end of this method, where it chooses the window
        // animation used with the keyboard.
        vController.isFullHeight = hasTextEditor;
        // Without an editable view, the window gets FLAG_ALT_FOCUSABLE_IM, and isFullHeight stays
        // false.
        if (!hasTextEditor) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if (!hasCustomView) {
            customPanel.setVisibility(View.GONE);
        } else {
            FrameLayout frameLayout = (FrameLayout) window.findViewById(R.id.custom);
            // The custom view fills the custom frame. When the controller reports a title view,
            // the frame's padding is zeroed and ParserUtil is given an inactive padding mode for
            // it.
            frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (vController.hasTitleView) {
                frameLayout.setPadding(0, 0, 0, 0);
                ParserUtil.getOrCreateViewAttr(frameLayout).setPaddingActiveMode(ViewAttrConstant.createActiveMode(false));
            }

        }
        View customTopPanel = customPanel.findViewById(R.id.topPanel);
        View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        View customButtonPanel = customPanel.findViewById(R.id.buttonPanel);
        // A custom layout may bring its own top, content and button panels.
        // VController.resolveViewGroup chooses between the panel found in customPanel and the one
        // in parentPanel, and all later visibility work uses the chosen panels.
        View topPanel = VController.resolveViewGroup(customTopPanel, parentTopPanel);
        ViewGroup contentPanel = VController.resolveViewGroup(customContentPanel, parentContentPanel);
        View buttonPanel = VController.resolveViewGroup(customButtonPanel, parentButtonPanel);


        // The message TextView sits in the chosen content panel. If it exists but the controller
        // has no message, it is removed and the whole content panel is hidden, which later leaves
        // isContentPanelShown false.
        vController.footerView = (TextView) contentPanel.findViewById(android.R.id.message);


        if (vController.footerView != null) {
            if (vController.message != null) {
                vController.footerView.setText(vController.message);
            } else {
                vController.footerView.setVisibility(View.GONE);
                contentPanel.removeView(vController.footerView);

                contentPanel.setVisibility(View.GONE);
            }
        }


        // A bitmask of the buttons that are shown: 1 for positive, 2 for negative and 4 for
        // neutral. For example, positive and neutral together give 5, and no buttons give 0.
        int visibleButtons = 0;

        vController.positiveButton = (VButton) buttonPanel.findViewById(android.R.id.button1);


        // All three buttons share the controller's buttonClickListener. The listener is attached
        // even when a button ends up hidden.
        vController.positiveButton.setOnClickListener(vController.buttonClickListener);
        if (VDialogUtils.cornerEnabled) {
            // The text scale level depends on whether the ROM version is above 13.5. The same
            // choice is repeated for the other two buttons.
            int defaultValue2 = RomVersionUtils.getRomVersion() > 13.5f ? 11 : 1;

            ReflectUtils.setTextScaleLevel(vController.positiveButton, defaultValue2);
        }
        // A button is shown if it has non-empty text or an icon. An icon is given square bounds of
        // buttonIconSize before it is set, so every button icon is drawn at the same size.
        if (!TextUtils.isEmpty(vController.positiveButtonText) || vController.positiveButtonIcon != null) {
            vController.positiveButton.setText(vController.positiveButtonText);
            if (vController.positiveButtonIcon != null) {
                vController.positiveButtonIcon.setBounds(0, 0, vController.buttonIconSize, vController.buttonIconSize);
                vController.positiveButton.setIcon(vController.positiveButtonIcon);
            }

            vController.positiveButton.setVisibility(View.VISIBLE);

            visibleButtons = 0 | 1;
        } else {
            vController.positiveButton.setVisibility(View.GONE);

        }



        vController.negativeButton = (VButton) buttonPanel.findViewById(android.R.id.button2);


        vController.negativeButton.setOnClickListener(vController.buttonClickListener);
        if (VDialogUtils.cornerEnabled) {
            int defaultValue3 = RomVersionUtils.getRomVersion() > 13.5f ? 11 : 1;

            ReflectUtils.setTextScaleLevel(vController.negativeButton, defaultValue3);
        }
        // The negative button follows the same show rule as the positive one and adds bit 2 when
        // it is visible.
        if (!TextUtils.isEmpty(vController.negativeButtonText) || vController.negativeButtonIcon != null) {
            vController.negativeButton.setText(vController.negativeButtonText);
            if (vController.negativeButtonIcon != null) {
                vController.negativeButtonIcon.setBounds(0, 0, vController.buttonIconSize, vController.buttonIconSize);
                vController.negativeButton.setIcon(vController.negativeButtonIcon);
            }

            vController.negativeButton.setVisibility(View.VISIBLE);

            visibleButtons |= 2;
        } else {
            vController.negativeButton.setVisibility(View.GONE);

        }



        vController.neutralButton = (VButton) buttonPanel.findViewById(android.R.id.button3);


        vController.neutralButton.setOnClickListener(vController.buttonClickListener);
        if (VDialogUtils.cornerEnabled) {
            int defaultValue4 = RomVersionUtils.getRomVersion() > 13.5f ? 11 : 1;

            ReflectUtils.setTextScaleLevel(vController.neutralButton, defaultValue4);
        }
        // The neutral button's test is written the other way round but means the same thing: it is
        // hidden only when it has no text and no icon, and otherwise it adds bit 4.
        if (TextUtils.isEmpty(vController.neutralButtonText) && vController.neutralButtonIcon == null) {
            vController.neutralButton.setVisibility(View.GONE);

        } else {
            vController.neutralButton.setText(vController.neutralButtonText);
            if (vController.neutralButtonIcon != null) {
                vController.neutralButtonIcon.setBounds(0, 0, vController.buttonIconSize, vController.buttonIconSize);
                vController.neutralButton.setIcon(vController.neutralButtonIcon);
            }

            vController.neutralButton.setVisibility(View.VISIBLE);

            visibleButtons |= 4;
        }

        // A visibility of 0 is View.VISIBLE. On a flip display with all three buttons visible,
        // each button whose draw type is not 2 gets a 40dp minimum height.
        if (vController.positiveButton.getVisibility() == 0 && vController.neutralButton.getVisibility() == 0 && vController.negativeButton.getVisibility() == 0 && VDialogUtils.isFlipDisplay(contextBridge)) {
            if (vController.positiveButton.getDrawType() != 2) {
                vController.positiveButton.setMinHeight(DisplayUtils.dpToPx(40.0f));
            }
            if (vController.neutralButton.getDrawType() != 2) {
                vController.neutralButton.setMinHeight(DisplayUtils.dpToPx(40.0f));
            }
            if (vController.negativeButton.getDrawType() != 2) {
                vController.negativeButton.setMinHeight(DisplayUtils.dpToPx(40.0f));
            }
        }
        // Exactly one visible button is centred (gravity 1) with weight 0.5. Combinations such as
        // visibleButtons == 3 keep their layout params.
        if (visibleButtons == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vController.positiveButton.getLayoutParams();
            layoutParams.gravity = 1;
            layoutParams.weight = 0.5f;
            vController.positiveButton.setLayoutParams(layoutParams);

        }
        if (visibleButtons == 2) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) vController.negativeButton.getLayoutParams();
            layoutParams2.gravity = 1;
            layoutParams2.weight = 0.5f;
            vController.negativeButton.setLayoutParams(layoutParams2);

        }
        if (visibleButtons == 4) {
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) vController.neutralButton.getLayoutParams();
            layoutParams3.gravity = 1;
            layoutParams3.weight = 0.5f;
            vController.neutralButton.setLayoutParams(layoutParams3);

        }

        // With the mask still 0 the whole button panel goes, so isButtonPanelShown below is false.
        if (visibleButtons == 0) {
            buttonPanel.setVisibility(View.GONE);

        }
        // The header views are looked up in the whole window, not in the chosen top panel.
        vController.titleView = (TextView) window.findViewById(R.id.alertTitle);

        vController.iconView = (ImageView) window.findViewById(android.R.id.icon);

        vController.messageView = (TextView) window.findViewById(R.id.description_title);

        boolean hasTitle = !TextUtils.isEmpty(vController.title);
        // isEmpty(null) is true, so hasDescription is always false. The message view is always
        // hidden on this path.
        boolean hasDescription = !TextUtils.isEmpty(null);
        // The header shows when showTitle is set and there is a title or a non-zero
        // iconResId, the image resource for the icon view.
        if ((hasTitle || vController.iconResId != 0) && vController.showTitle) {
            if (hasTitle) {
                vController.titleView.setText(vController.title);
                // Sets the title's font weight to 75. The message text below uses weight 55.
                FontWeightUtils.setFontWeight(vController.titleView, 75);
            } else {
                vController.titleView.setVisibility(View.GONE);

            }
            if (hasDescription) {
                vController.messageView.setText((CharSequence) null);
                vController.messageView.setVisibility(View.VISIBLE);
            } else {
                vController.messageView.setVisibility(View.GONE);

            }
            int iconResId = vController.iconResId;
            // With no icon, the title takes over the icon view's padding so its text sits where
            // the icon would be. ParserUtil is first given an inactive padding mode for the title,
            // and then the icon view is hidden.
            if (iconResId == 0) {
                ParserUtil.getOrCreateViewAttr(vController.titleView).setPaddingActiveMode(ViewAttrConstant.createActiveMode(false));
                vController.titleView.setPadding(vController.iconView.getPaddingLeft(), vController.iconView.getPaddingTop(), vController.iconView.getPaddingRight(), vController.iconView.getPaddingBottom());

                if (hasDescription) {
                    FontWeightUtils.setFontWeight(vController.messageView, 55);
                }
                vController.iconView.setVisibility(View.GONE);

            } else {
                // In this branch iconResId is never 0, so the resource is always set.
                if (iconResId != 0) {
                    vController.iconView.setImageResource(iconResId);
                } else {
                    vController.iconView.setImageDrawable((Drawable) null);
                }
                vController.iconView.setVisibility(View.VISIBLE);

            }
        } else {
            topPanel.setVisibility(View.GONE);
        }


        // On a large screen the button text colour comes from a colour named
        // dialog_btn_text_normal_light in an external package. If that name does not resolve to an
        // id, every button keeps its colour.
        if (VDialogUtils.isLargeScreen(contextBridge)) {
            int resId2 = NightModeUtils.getResId("dialog_btn_text_normal_light", contextBridge, "color", "vivo");
            if (resId2 != 0) {
                int color = contextBridge.getResources().getColor(resId2);
                // If any button has draw type 2, each button is styled on its own. A draw-type-2
                // button gets the resolved colour for both text and stroke, and any other button
                // gets the default text colour. The positive button is an exception: with draw
                // type 2 whose current text colour already equals torviria_dialog_btn_del, it gets
                // the default text colour and its stroke is left as it was.
                if (vController.positiveButton.getDrawType() == 2 || vController.neutralButton.getDrawType() == 2 || vController.negativeButton.getDrawType() == 2) {
                    if (vController.positiveButton.getDrawType() == 2 && vController.positiveButton.getCurrentTextColor() != contextBridge.getResources().getColor(R.color.torviria_dialog_btn_del)) {
                        vController.positiveButton.setTextColor(color);

                        vController.positiveButton.setStrokeColor(color);
                    } else {
                        vController.positiveButton.setTextColor(contextBridge.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }

                    if (vController.neutralButton.getDrawType() == 2) {
                        vController.neutralButton.setTextColor(color);

                        vController.neutralButton.setStrokeColor(color);
                    } else {
                        vController.neutralButton.setTextColor(contextBridge.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }

                    if (vController.negativeButton.getDrawType() == 2) {
                        vController.negativeButton.setTextColor(color);

                        vController.negativeButton.setStrokeColor(color);
                    } else {
                        vController.negativeButton.setTextColor(contextBridge.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }

                } else {
                    // When no button has draw type 2, only the text colour changes, and it is the
                    // same for all three buttons.
                    vController.positiveButton.setTextColor(color);

                    vController.neutralButton.setTextColor(color);

                    vController.negativeButton.setTextColor(color);
                }
            }
        }


        // These flags come from the final visibilities computed above. The margin, padding and
        // scroll padding choices that follow all depend on them.
        vController.isCustomPanelShown = customPanel.getVisibility() != View.GONE;
        vController.isContentPanelShown = contentPanel.getVisibility() != View.GONE;
        vController.isTopPanelShown = topPanel != null && topPanel.getVisibility() != View.GONE;
        vController.isButtonPanelShown = buttonPanel.getVisibility() != View.GONE;
        // Header and buttons only: the header gets a bottom margin from the theme, using the
        // with-icon variant when iconResId is non-zero.
        if (vController.isTopPanelShown && vController.isButtonPanelShown && !vController.isContentPanelShown && !vController.isCustomPanelShown) {
            // The theme attributes are read with Vigour_VDialog_Alert as the default style. Each
            // getResourceId falls back to a library dimen, so a theme that leaves the attribute
            // out still yields a valid dimen id.
            TypedArray obtainStyledAttributes = contextBridge.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
            int resourceId = vController.iconResId != 0 ? obtainStyledAttributes.getResourceId(R.styleable.VDialog_dialogTitleBottomMarginNoContentWithIcon, R.dimen.torviria_dialog_title_bottom_margin_no_content_with_icon) : obtainStyledAttributes.getResourceId(R.styleable.VDialog_dialogTitleBottomMarginNoContent, R.dimen.torviria_dialog_title_bottom_margin_no_content);
            // The TypedArray is recycled as soon as the ids are read, because only the ids are
            // kept. The two branches below do the same.
            obtainStyledAttributes.recycle();
            ParserUtil.setViewMargin(topPanel, 0, 0, 0, resourceId);
        } else if (!vController.isTopPanelShown && vController.isContentPanelShown) {
            if (vController.footerView != null) {
                TypedArray obtainStyledAttributes2 = contextBridge.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
                int resourceId2 = obtainStyledAttributes2.getResourceId(R.styleable.VDialog_dialogMessageTopPaddingNoTitle, R.dimen.torviria_dialog_message_padding_top_no_title);
                int resourceId3 = obtainStyledAttributes2.getResourceId(R.styleable.VDialog_dialogMessageBottomPaddingNoTitle, R.dimen.torviria_dialog_message_padding_bottom_no_title);
                obtainStyledAttributes2.recycle();
                vController.footerView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ParserUtil.setViewPadding(vController.footerView, 0, resourceId2, 0, resourceId3);
            }
        } else if (!vController.isTopPanelShown && vController.isCustomPanelShown) {
            View scrollLayout = customPanel.findViewById(R.id.scroll_ll);
            if ((scrollLayout instanceof LinearLayout) && ((LinearLayout) scrollLayout).getChildCount() == 1) {
                View messageText = scrollLayout.findViewById(R.id.message_custom);
                if (messageText == null) {
                    messageText = scrollLayout.findViewById(R.id.message1);
                }
                if (messageText == null) {
                    messageText = scrollLayout.findViewById(R.id.message2);
                }
                if (messageText instanceof TextView) {
                    TypedArray obtainStyledAttributes3 = contextBridge.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
                    // This branch falls back to a different top padding dimen than the plain
                    // message branch, while the bottom padding uses the same one.
                    int resourceId4 = obtainStyledAttributes3.getResourceId(R.styleable.VDialog_dialogMessageTopPaddingNoTitle, R.dimen.torviria_dialog_message_vigour_padding_top_no_title);
                    int resourceId5 = obtainStyledAttributes3.getResourceId(R.styleable.VDialog_dialogMessageBottomPaddingNoTitle, R.dimen.torviria_dialog_message_padding_bottom_no_title);
                    obtainStyledAttributes3.recycle();
                    messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    ParserUtil.setViewPadding(messageText, 0, resourceId4, 0, resourceId5);
                }
            }
            // In this branch the top padding of the top scroll view is always set to the no_dp
            // dimen, whether or not a message view was found.
            ParserUtil.setViewPadding(window.findViewById(R.id.torviria_dialog_top_scroll_view), 0, R.dimen.torviria_dialog_no_dp, 0, 0);
        }
        // When the header shows only an icon (title and message hidden, iconResId non-zero) above
        // a body, its bottom margin is set to the no_dp dimen.
        if (vController.isTopPanelShown && topPanel != null && vController.titleView != null && vController.titleView.getVisibility() == View.GONE && vController.messageView != null && vController.messageView.getVisibility() == View.GONE && vController.iconResId != 0 && (vController.isCustomPanelShown || vController.isContentPanelShown)) {
            ParserUtil.setViewMargin(topPanel, 0, 0, 0, R.dimen.torviria_dialog_no_dp);
        }
        // These casts expect the layout's ids to hold VCustomScrollView and VBoundsCoverView
        // instances. Both lookups may return null, and every later use checks for that.
        vController.topScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_top_scroll_view);

        vController.coverView = (VBoundsCoverView) window.findViewById(R.id.torviria_dialog_top_cover_view);

        vController.bottomScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_bottom_scroll_view);

        vController.dividerView = window.findViewById(R.id.torviria_dialog_divider);

        window.findViewById(R.id.scroll_content_stub);

        // The radius for level 3, the same level as the panel's fillet cap. It is used as the
        // scroll padding below.
        int cornerRadius = VDialogUtils.getCornerRadius(contextBridge, 3);
        // Runs on every layout of the round-rect panel. The divider or the scroll views follow the
        // panel's current background radius: a VBlurLineView divider cuts out that radius in
        // single-row mode, and otherwise both scroll views take it.
        vController.roundRectLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override // android.view.View.OnLayoutChangeListener
            public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                if (vController.dividerView != null) {
                    float realBgRadius = vController.roundRectLayout.getRealBgRadius();
                    if (VDialogUtils.isSingleRow) {
                        if ((vController.dividerView instanceof VBlurLineView)) {
                            ((VBlurLineView) vController.dividerView).setCutoutRadius(realBgRadius);
                        }
                    } else if (vController.topScrollView != null && vController.bottomScrollView != null) {
                        vController.topScrollView.setRadius(realBgRadius);
                        vController.bottomScrollView.setRadius(realBgRadius);
                    }
                    // The divider lines are set up only once per controller, on the first layout
                    // that has a divider. The radius is clamped to the range 9 to 20, so 25 gives
                    // 20, 5 gives 9 and 14 stays 14.
                    if (!vController.isCornerRadiusSet) {
                        vController.isCornerRadiusSet = true;
                        float realBgRadius2 = vController.roundRectLayout.getRealBgRadius();
                        float f = realBgRadius2 > 20.0f ? 20.0f : realBgRadius2;
                        if (f < 9.0f) {
                            f = 9.0f;
                        }
                        if (vController.divideLineH != null) {
                            vController.divideLineH.setRoundTheme(1);
                            vController.divideLineH.updateParams(f, 14.0f);
                        }
                        if (vController.divideButtonsLineH != null) {
                            vController.divideButtonsLineH.setRoundTheme(1);
                            vController.divideButtonsLineH.updateParams(f, 14.0f);
                        }
                        if (vController.dividerView instanceof VBlurLineView) {
                            ((VBlurLineView) vController.dividerView).updateParams(f, 14.0f);
                        }
                    }
                }
            }
        });
        if (vController.topScrollView != null) {
            // The top scroll view always gets top padding equal to cornerRadius. It also gets the
            // same bottom padding, but only when there is no button panel, because otherwise the
            // buttons end the dialog below it.
            vController.topScrollView.setScrollerPaddingTopBottom(cornerRadius, vController.isButtonPanelShown ? 0 : cornerRadius);
            // In single-row mode, a change in whether the top can scroll asks the controller to
            // redraw its dividers. The bottom-change callback does nothing, and the bottom scroll
            // view's listener below does the same.
            vController.topScrollView.setOnScrollableChangeListener(new VCustomScrollView.OnScrollableChangeListener() {
                @Override // com.torviria.widget.dialog.VCustomScrollView.OnScrollableChangeListener
                public final void onScrollableTopChange(VCustomScrollView vCustomScrollView) {
                    if (VDialogUtils.isSingleRow) {
                        vController.divide();
                    }
                }

                @Override // com.torviria.widget.dialog.VCustomScrollView.OnScrollableChangeListener
                public final void onScrollableBottomChange(VCustomScrollView vCustomScrollView) {
                }
            });
        }
        if (vController.bottomScrollView != null) {
            vController.bottomScrollView.setScrollerPaddingTopBottom(0, cornerRadius);
            vController.bottomScrollView.setOnScrollableChangeListener(new VCustomScrollView.OnScrollableChangeListener() {
                @Override // com.torviria.widget.dialog.VCustomScrollView.OnScrollableChangeListener
                public final void onScrollableTopChange(VCustomScrollView vCustomScrollView) {
                    if (VDialogUtils.isSingleRow) {
                        vController.divide();
                    }
                }

                @Override // com.torviria.widget.dialog.VCustomScrollView.OnScrollableChangeListener
                public final void onScrollableBottomChange(VCustomScrollView vCustomScrollView) {
                }
            });
        }

        // The keyboard animation is used for an editable dialog on a device that is not a tablet
        // and not a flip display, running ROM 13.0 or later. Otherwise a custom view containing a
        // loading progress bar, in a window with gravity 17 (Gravity.CENTER), gets the loading
        // animation.
        if (vController.isFullHeight && !FeatureUtils.hasFeature("tablet") && !VDialogUtils.isFlipDisplay(getContext()) && RomVersionUtils.getRomVersionNumber(getContext()) >= 13.0f) {
            getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Menu_Ime);
        } else if (vController.customView != null && vController.customView.findViewById(R.id.content_loading_layout_progressbar) != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (attributes != null && attributes.gravity == 17) {
                getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center_Loading);
            }
        }
        if (vController.coverView != null) {
            // Touches on the cover view go to the same slide handling as the dialog's own touches.
            // The cover view consumes a touch only when dispatchSlideTouch reports a drag.
            vController.coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override // android.view.View.OnTouchListener
                public final boolean onTouch(View view2, MotionEvent motionEvent) {
                    return dispatchSlideTouch(motionEvent);
                }
            });
        }


    }

    /**
     * Slide handling gets the first chance at every touch. Only touches it does not consume can
     * cancel the dialog through an outside tap.
     */
    @Override // android.app.Dialog
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (dispatchSlideTouch(motionEvent)) {
            return true;
        }
        // All four conditions must hold before an outside touch cancels. The outside test is
        // delegated to the slide helper, which the constructor has created.
        if (this.cancelable && isShowing() && this.canceledOnTouchOutside && this.slideHelper.isOutsideTouch(getContext(), motionEvent)) {
            cancel();
            return true;
        }

        return false;
    }

    /**
     * Returns true while a drag is under way, including on the release that ends it, so callers
     * consume those events. It runs only when sliding is enabled and the SDK level is above 30,
     * and returns false otherwise.
     */
    public final boolean dispatchSlideTouch(MotionEvent motionEvent) {
        if (this.slideEnabled) {
            int i = Build.VERSION.SDK_INT;
            if (i > 30) {
                if (this.slideHelper == null) {
                    this.slideHelper = new VDialogSlideHelper(this, getWindow(), getContext());
                }
                final VDialogSlideHelper helper = this.slideHelper;
                int action = motionEvent.getAction();
                Context context = helper.context;
                // On each ACTION_DOWN the maximum window height is recomputed as the screen height
                // minus 50dp. For example, 2400px at density 3 gives 2400 - 150 = 2250.
                if (action == 0 && context != null) {
                    WindowManager windowManager = (WindowManager) context.getSystemService("window");
                    DisplayMetrics metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    helper.maxWindowHeight = metrics.heightPixels - DisplayUtils.dpToPx(50.0f);
                }
                if (helper.choreographer == null) {
                    helper.choreographer = Choreographer.getInstance();
                }
                final Window window = helper.window;
                // only a bottom-anchored window without a visible keyboard starts tracking a drag
                if (context != null && window != null && motionEvent.getAction() == 0 && !helper.isOutsideTouch(context, motionEvent)
                        && window.getAttributes().gravity == 80 && (window.getDecorView().getRootWindowInsets() == null
                        || !window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime()))) {
                    String configuration = context.getResources().getConfiguration().toString();
                    // Multi-window mode is detected from the Configuration's string form. SDK 33
                    // and later look for multi-window, and older levels look for either
                    // split-screen marker.
                    boolean inMultiWindow = i >= 33 ? configuration.contains("multi-window")
                            : configuration.contains("split-screen-primary") || configuration.contains("split-screen-secondary");
                    int gestureNavigation;
                    try {
                        // The gesture setting defaults to 1 when it is absent or unreadable, so
                        // only an explicit 0 counts as off.
                        gestureNavigation = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 1);
                    } catch (Exception e) {
                        BlurLog.error("VDialog/VDialogSlideHelper", "error = " + e.toString());
                        gestureNavigation = 1;
                    }
                    // Tracking starts unless the dialog is in multi-window mode with gesture
                    // navigation off.
                    if (!inMultiWindow || gestureNavigation != 0) {
                        helper.tracking = true;
                    }
                }
                if (helper.tracking) {
                    int trackedAction = motionEvent.getAction();
                    if (trackedAction == 0) {
                        motionEvent.getRawX();
                        // The drag is measured from downY in raw screen coordinates. startY is the
                        // window's y when the finger went down.
                        helper.downY = motionEvent.getRawY();
                        int windowX = window.getAttributes().x;
                        helper.startY = window.getAttributes().y;
                        motionEvent.getRawX();
                        helper.lastY = motionEvent.getRawY();
                        helper.slidingUp = false;
                        SpringSimulation spring = helper.animation;
                        // A return spring that is still running is stopped, so the new drag starts
                        // from the window's current y.
                        if (spring != null && !spring.isAtRest()) {
                            helper.animation.setAtRest();
                        }
                        // A new tracker is obtained on every down and recycled when the gesture
                        // ends.
                        helper.velocityTracker = VelocityTracker.obtain();
                        // Sliding downwards is allowed only once the dialog has been shown for
                        // more than 600 ms.
                        if (System.currentTimeMillis() - helper.showTime > 600L) {
                            helper.canSlideUp = true;
                        }
                    } else if (trackedAction == 2) {
                        VelocityTracker velocityTracker = helper.velocityTracker;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(motionEvent);
                            // Velocity is computed in pixels per second and capped at 1500.
                            helper.velocityTracker.computeCurrentVelocity(1000, 1500.0f);
                        }
                        float totalDelta = motionEvent.getRawY() - helper.downY;
                        // An upward drag is ignored while the window is already taller than
                        // maxWindowHeight.
                        if (!(totalDelta < 0.0f && helper.maxWindowHeight > 0 && window.getDecorView().getHeight() > helper.maxWindowHeight)) {
                            float stepDelta = motionEvent.getRawY() - helper.lastY;
                            helper.dragging = true;
                            // slidingUp becomes true once the finger has gone more than 10 px
                            // above the down point, and it stays true for the rest of the gesture.
                            if (totalDelta < -10.0f) {
                                helper.slidingUp = true;
                            }
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            float offset = window.getAttributes().y - helper.startY;
                            // the further the window already is from its start, the less it follows the finger
                            float damped;
                            // With offset 0 the window follows 0.3 of the finger step. For
                            // example, offset 175 and step 20 give 0.3 × 0.5 × 20 = 3, and at 350
                            // or more the window stops following.
                            if (offset == 0.0f) {
                                damped = 0.3f * stepDelta;
                            } else {
                                float absOffset = Math.abs(offset);
                                float limit = 350;
                                damped = absOffset < limit ? 0.3f * ((1.0f - Math.abs(offset) / limit) * stepDelta) : 0.0f;
                            }
                            // The cast truncates damped toward zero before the sign flips, so
                            // steps that damp to less than 1 px do not move the window. The sign
                            // is flipped because a bottom-gravity window's y grows upwards while
                            // raw y grows downwards.
                            int shift = (int) damped * -1;
                            int y = attributes.y;
                            int newY = y + shift;
                            int startY = helper.startY;
                            // A move that lifts the window above startY is applied with damping.
                            if (newY > startY) {
                                attributes.y = newY;
                            } else if (helper.canSlideUp) {
                                if (helper.slidingUp) {
                                    attributes.y = (int) (y - stepDelta);
                                } else {
                                    attributes.y = (int) (startY - totalDelta);
                                }
                                helper.lastY = motionEvent.getRawY();
                                window.setFlags(512, 512);
                            } else {
                                attributes.y = startY;
                            }
                            window.setAttributes(attributes);
                            // lastY moves only after a real shift. Small upward steps between -3.5
                            // and 0 keep the old lastY, so they add up into the next step.
                            if (shift != 0 && (stepDelta < -3.5f || stepDelta > 0.0f)) {
                                helper.lastY = motionEvent.getRawY();
                            }
                        }
                    } else if (trackedAction == 1 || trackedAction == 3) {
                        // ACTION_UP and ACTION_CANCEL both end the gesture. Nothing animates if
                        // the window is already at its rest y.
                        helper.downY = 0.0f;
                        final int y = window.getAttributes().y;
                        if (BlurLog.debugEnabled) {
                            BlurLog.info("VDialog/VDialogSlideHelper",
                                    new StringBuilder("onBackDownAnimator windowFrom: ").append(y).append(" windowTo:").append(helper.endY).toString());
                        }
                        int endY = helper.endY;
                        if (y != endY) {
                            // The window must sit more than 200 px below its rest y, the release
                            // must be inside the dialog, and both cancel flags must be set before
                            // the dialog is sent off screen.
                            if (y - endY < -200 && !helper.isOutsideTouch(context, motionEvent) && helper.canceledOnTouchOutside && helper.cancelable) {
                                // dragged down far enough: spring the window off screen and cancel
                                helper.velocity = 0;
                                VelocityTracker velocityTracker = helper.velocityTracker;
                                if (velocityTracker != null) {
                                    helper.velocity = (int) Math.abs(velocityTracker.getYVelocity());
                                }
                                int velocity = helper.velocity;
                                // Speeds of 150 px/s or less count as zero, so a slow release uses
                                // the base spring of stiffness 300 and damping 0.95.
                                if (velocity <= 150) {
                                    velocity = 0;
                                }
                                helper.velocity = velocity;
                                // Faster releases soften the spring. For example, 1500 px/s gives
                                // stiffness 300 − 5 = 295 and damping ratio 0.95 − 0.015 = 0.935.
                                float stiffness = 300.0f - Math.abs(velocity) * 1.0f / 15000.0f * 50.0f;
                                float dampingRatio = 0.95f - Math.abs(helper.velocity) * 1.0f / 15000.0f * 0.15f;
                                if (stiffness < 160.0f && dampingRatio < 0.5) {
                                    stiffness = 163.0f;
                                    dampingRatio = 0.54f;
                                }
                                final float dimAmount = window.getAttributes().dimAmount;
                                // The target is the window height plus 400 px below the rest edge.
                                // For example, a decor height of 800 gives -1200.
                                final int targetY = (window.getDecorView().getHeight() + 400) * -1;
                                float target = targetY;
                                FloatValueHolder holder = new FloatValueHolder(target);
                                SpringAnimation animator = new SpringAnimation(holder);
                                animator.setStartValue(y);
                                animator.setSpring(new SpringForce(target).setStiffness(stiffness).setDampingRatio(dampingRatio));
                                // The velocity is negated because a falling window moves towards a
                                // more negative y.
                                animator.setStartVelocity(-helper.velocity);
                                animator.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                                        WindowManager.LayoutParams params = window.getAttributes();
                                        params.y = (int) value;
                                        // fade the dim out while the window travels to its target
                                        float progress = (value - y) / (targetY - y);
                                        params.dimAmount = dimAmount * (1.0f - Math.min(1.0f, Math.max(0.0f, progress)));
                                        window.setAttributes(params);
                                    }
                                });
                                animator.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                                    @Override
                                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                        // The dialog is cancelled only once the spring ends, so
                                        // the cancel listener runs after the window has left the
                                        // screen.
                                        VDialog.this.cancel();
                                    }
                                });
                                // Starting must happen on the main thread, or the library throws.
                                animator.start();
                                helper.startTime = System.currentTimeMillis();
                            } else {
                                // not far enough: spring back to the resting position
                                float from = y;
                                float to = helper.endY;
                                SpringSimulation spring = helper.animation;
                                // A new return spring starts only if none is running. It moves
                                // from the release y to endY and is stepped by the helper's
                                // frameCallback through the Choreographer.
                                if (spring == null || spring.isAtRest()) {
                                    (helper.animation = new SpringSimulation()).setSpringConfig(new PhysicsSpringConfig(300.0, 120.0));
                                    helper.animation.setCurrentValue(from);
                                    helper.animation.setEndValue(to);
                                    helper.animation.setVelocity(0.0);
                                    helper.startTime = System.currentTimeMillis();
                                    helper.choreographer.postFrameCallback(helper.frameCallback);
                                }
                            }
                        }
                        // Tracking is cleared after every up or cancel, so the next gesture has to
                        // pass the start checks again.
                        helper.tracking = false;
                        VelocityTracker velocityTracker = helper.velocityTracker;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                    }
                }
                // dragging is read before the gesture end resets it. On ACTION_UP after a drag,
                // true is returned and the release is consumed.
                VDialogSlideHelper current = this.slideHelper;
                boolean dragging = current.dragging;
                if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    current.dragging = false;
                }
                return dragging;
            }
        }
        return false;
    }

    @Override // android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * The resting y, dim amount and show time are taken from the window just before the platform
     * shows it. A drag's return spring therefore aims at the position in effect for this showing.
     */
    @Override // android.app.Dialog
    public final void show() {
        VDialogSlideHelper vDialogSlideHelper = this.slideHelper;
        if (vDialogSlideHelper != null) {
            Window window = vDialogSlideHelper.window;
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                vDialogSlideHelper.windowParams = attributes;
                vDialogSlideHelper.endY = attributes.y;
                vDialogSlideHelper.endDimAmount = attributes.dimAmount;
            }
            vDialogSlideHelper.showTime = System.currentTimeMillis();
        }

        super.show();
        DialogLeakTool leakTool = this.leakTool;
        // The owner activity comes from getOwnerActivity, else from the context itself. Failing
        // that, findActivity walks a ContextWrapper chain, using a fresh HashSet of visited
        // contexts.
        Dialog dialog = leakTool.dialog;
        Activity ownerActivity = dialog.getOwnerActivity();
        if (ownerActivity == null) {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                ownerActivity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ownerActivity = DialogLeakTool.findActivity((ContextWrapper) context, new HashSet<>());
            } else {
                ownerActivity = null;
            }
        }
        if (ownerActivity != null) {
            if (!ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                // registerActivityLifecycleCallbacks on an Activity needs API 29, so on older
                // versions the listener is not registered at all.
                if (Build.VERSION.SDK_INT >= 29) {
                    // one lifecycle callback per activity, kept on its decor view
                    Object tag = ownerActivity.getWindow().getDecorView()
                            .getTag(R.id.torviria_dialog_lifecycle_listener);
                    DialogLeakTool.ActivityLifecycle lifecycle;
                    // The decor view tag lets every dialog of one activity share a single
                    // lifecycle callback, which is registered only once. Each showing adds this
                    // dialog's listener to its list.
                    if (!(tag instanceof DialogLeakTool.ActivityLifecycle)) {
                        lifecycle = new DialogLeakTool.ActivityLifecycle();
                        ownerActivity.getWindow().getDecorView()
                                .setTag(R.id.torviria_dialog_lifecycle_listener, lifecycle);
                        ownerActivity.registerActivityLifecycleCallbacks(lifecycle);
                    } else {
                        lifecycle = (DialogLeakTool.ActivityLifecycle) tag;
                    }
                    lifecycle.listeners.add(leakTool.listener);
                }
            } else {
                // If the activity is already finishing or destroyed when the dialog shows, the
                // leak tool's destroy handling runs at once.
                leakTool.callDestroy();
            }
        }
        BlurLog.info("VDialog", "show dialog = " + hashCode() + ", windowAttributes = " + getWindow().getAttributes().toString());
    }

    @Override // android.app.Dialog
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The blur setting is applied again on every start, if the controller has a round-rect layout.
     */
    @Override // android.app.Dialog
    public final void onStart() {
        super.onStart();
        VCustomRoundRectLayout layout = this.controller.roundRectLayout;
        if (layout != null) {
            layout.setBlurEnable(this.blurEnabled);
        }
    }

    @Override // android.app.Dialog
    public final void onStop() {
        super.onStop();
    }

    @Override // android.content.ComponentCallbacks
    public final void onLowMemory() {
    }

    @Override // android.app.Dialog
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        VDialogSlideHelper vDialogSlideHelper = this.slideHelper;
        if (vDialogSlideHelper != null) {
            // positionEnabled is true only while the dialog's window is attached, and
            // onDetachedFromWindow clears it.
            vDialogSlideHelper.positionEnabled = true;
        }

    }

    @Override // android.app.Dialog
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VDialogSlideHelper vDialogSlideHelper = this.slideHelper;
        if (vDialogSlideHelper != null) {
            vDialogSlideHelper.positionEnabled = false;
        }

    }

    static {
        DEFAULT_FLAG = 0;
    }
}
