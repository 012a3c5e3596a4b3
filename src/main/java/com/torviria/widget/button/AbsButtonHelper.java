/*
 * Holds the shared state and logic behind a custom button: a host view passes itself to setView,
 * which builds or adopts the icon, title and subtitle children, and initAttributes then reads
 * styled attributes into public color, stroke, radius and animation fields. The host's draw pass
 * calls drawBackground, which paints from those fields according to drawType. updateColor,
 * refreshNightMode and refreshCorners re-derive the fields from system theme values, while the
 * press, release and state-color animators change them over time. A main-looper handler repeats
 * accessibility announcements of download progress. setView must run before initAttributes,
 * because initAttributes dereferences titleView and rootView.
 */
package com.torviria.widget.button;

import util.DisplayUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.R;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.RoundRectPathUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.FontWeightUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The fields are public and mutable; the host view and the animation listener classes read and
 * write them directly, so any field may change between draws.
 */
public class AbsButtonHelper {

    /**
     * Cubic Bezier easing curves: pressInterpolator drives the press animation and both
     * state-color animators, and releaseInterpolator drives the release animation.
     */
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    public static final PathInterpolator releaseInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    /**
     * Retained only in source, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {}

    /**
     * State-button colors used when animType is 5. The plain fields hold the current selected and
     * default colors, which theme refreshes recompute. The Init fields keep the values first read
     * from attributes or passed to setStateColors, and those recomputations start from them.
     */
    public int selectedFillColor;
    public int defaultFillColor;
    public int selectedTextColor;
    public int defaultTextColor;
    public int selectedTextColorInit;
    public int selectedFillColorInit;
    public int defaultTextColorInit, defaultFillColorInit;

    /**
     * Fill color that drawBackground paints now. setFillColor also copies it into
     * fillColorDefault, and the theme code compares fillColorDefault with known resource colors to
     * decide how to recolor.
     */
    public int fillColor;
    public int fillColorDefault;
    /**
     * Resource ids of the fillColor and strokeColor attributes, or 0 when absent; refreshNightMode
     * re-reads colors from these ids so that they follow configuration changes.
     */
    public int fillColorResId;
    public int strokeColorResId;
    /**
     * strokeWidth is the resting stroke. strokeWidthCurrent is the width drawType 2 actually
     * paints with, and the press and release animators move it toward or back from
     * strokeScaleWidth when animType has bit 1 set.
     */
    public float strokeWidth;
    public float strokeWidthCurrent;
    public int radius;
    public int iconSize;
    public int maxLines;
    public float strokeScaleWidth;
    public int strokeColor;
    public int strokeColorDefault;
    public int textColor;
    public int textColorCurrent;
    public int textColorResId;
    public ColorStateList colorList;
    public ColorStateList textColorList;
    public int subTextColor;
    /**
     * Corner radii in pixels as drawn now; the matching default fields hold the values read at
     * init, which setCornerRadiusByState matches against and the default branch of refreshCorners
     * restores.
     */
    public int leftTopRadius;
    public int leftBottomRadius;
    public int rightTopRadius;
    public int rightBottomRadius;
    public int iconMargin;
    public boolean rightIcon;
    public int iconResId;
    public View customIconView;
    public Path path = new Path();
    public boolean followFillet;
    public boolean followColorAlpha; // 是否需要计算按钮主色的透明度 默认true:计算；false:不计算
    public float maxWidth;
    /**
     * Computed once from the default locale in the constructor; a later locale change does not
     * update it.
     */
    public final boolean isRtl;
    public int defaultLeftTopRadius, defaultRadius;
    public int defaultLeftBottomRadius;
    public int defaultRightTopRadius;
    public int defaultRightBottomRadius;
    public boolean followNightSystemColor;
    /**
     * Width in pixels of the drawType 4 progress track; the filled part is iconEdge *
     * downloadProgress wide.
     */
    public int iconEdge;
    public float alpha = 1.0f;
    public boolean animEnabled;
    public boolean shadowAlphaSet;
    /**
     * Unless shadowAlphaSet is true, drawBackground overwrites this on every draw with 0.4 or 0.3,
     * depending on the ROM.
     */
    public float shadowAlpha = 0.3f;
    public View rootView;
    public Context context;
    public VButtonAnimationListener mAnimationListener;
    /**
     * Selects the drawBackground branch: 3 draws a filled shape, 2 a stroked outline, 1 only
     * applies the text color, and 4 a gray track with a progress fill. It stays 2 unless the
     * drawType attribute sets it.
     */
    public int drawType = 2;
    public ObjectAnimator fillColorAnimator, textColorAnimator;
    public ValueAnimator releaseAnimator, pressAnimator;
    /**
     * Acts as bit flags for press and release: bit 1 scales the view and animates the stroke
     * width, and bit 2 calls onAnimationUpdateExtra. The value 5 marks a state button instead,
     * which skips press and release animation and switches between the selected and default
     * colors.
     */
    public int animType;
    /**
     * One paint shared by every draw; each drawing branch sets style, stroke width and color
     * before it draws.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Clicks less than or equal to this many milliseconds after the last accepted click count as
     * fast clicks in isFastClick.
     */
    private static final long MAX_CLICK_INTERVAL_MS = 250L;
    /**
     * Target scale factors of the press animation, read from attributes with a default of 0.9.
     */
    public float pressScaleX;
    public float pressScaleY;
    public boolean followColor = true;
    /**
     * Reused to hold the intersection of two circles when the drawType 4 progress is narrower than
     * two corner radii.
     */
    public final Path clipPath = new Path();

    public boolean dialogButton = false;
    public boolean defaultSelected;
    /**
     * When true, setupMarquee installs its touch listener even when the locale's country is CN.
     */
    public boolean isCoverCn;
    /**
     * Set by adjustFontScale only when limitFontSizeLevel is set; the value 1.0 makes
     * adjustFontScale check the display density before it enlarges the radii.
     */
    public float fontScale = 1.0f;
    public int mainColor;
    public int gravity;
    /**
     * One-based index into the system font-scale levels that caps the title text size; -1 turns
     * the cap off.
     */
    public int limitFontSizeLevel;
    /**
     * When true, playStateColorAnim animates even if the current colors do not equal the start
     * colors it was given.
     */
    public boolean interceptStateColorComp;

    public float baseTextSize;
    public LinearLayout textContainer;
    public Resources resources;
    public TextView subTitleView;
    public ImageView iconView;
    public TextView titleView;
    /**
     * When true, isFastClick returns false, so no click is filtered as fast.
     */
    public boolean interceptFastClick;
    /**
     * Multiplier applied to the fill's alpha in drawTypes 3 and 4 when the root is a Button with
     * opaque white text.
     */
    public float pressedAlpha = 1f;

    /**
     * Download progress as a fraction for drawType 4; the value 1 counts as complete, and
     * accessibility text reports it as a truncated percentage, so 0.425 is spoken as 42.
     */
    public float downloadProgress = 1.0f;
    public String accessibilityText;
    /**
     * Base delay in milliseconds; the handler adds fixed offsets to it before it re-sends focus
     * and progress announcements.
     */
    public long accessibilityDelay = 2000;
    public boolean hasFocus = false;
    public ValueAnimator fadeOutAnimator, fadeInAnimator;
    /**
     * Time in milliseconds of the last click that isFastClick accepted.
     */
    public long lastClickTime = 0;

    /**
     * 30dp in pixels, used as the fillet default; initAttributes, refreshCorners and
     * adjustFontScale compare radii with it to detect that the default is still in place.
     */
    public final int defaultRadiusPx = DisplayUtils.dp2px(30.0f);
    /**
     * 1dp in pixels, subtracted from each corner radius of the drawType 2 outline.
     */
    public final int strokeInset = DisplayUtils.dp2px(1.0f);
    public final Handler handler;

    public AbsButtonHelper() {
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // Runs a two-message loop on the main thread. Message 1 sends an accessibility-focus event
        // and schedules message 2 after accessibilityDelay + 2000 ms. Message 2 announces the
        // download percentage and schedules itself again after accessibilityDelay + 1500 ms, so
        // with the default delay the announcement repeats every 3500 ms until removeCallbacks
        // clears the queue.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    AbsButtonHelper.this.handler.sendEmptyMessageDelayed(2, accessibilityDelay + 2000);
                } else if (msg.what == 2) {
                    String progressText;
                    if (context == null) {
                        progressText = null;
                    } else {
                        try {
                            if (ResourceUtils.isResourceValid(R.string.torviria_accessibility_downloading)) {
                                // The cast truncates: a downloadProgress of 0.425 gives 42.5,
                                // which is spoken as 42.
                                progressText = context.getString(R.string.torviria_accessibility_downloading, (int) (downloadProgress * 100));
                            } else {
                                progressText = "";
                            }
                        } catch (Exception e) {
                            progressText = "";
                        }
                    }
                    rootView.announceForAccessibility("" + progressText + "%");
                    AbsButtonHelper.this.handler.sendEmptyMessageDelayed(2, accessibilityDelay + 1500);
                }
            }
        };
    }

    /**
     * Reads the styled attributes into the fields and applies them to the child views. setView
     * must have run first, because titleView, subTitleView and rootView are used without null
     * checks in several places. The order of steps matters. Radii are adjusted for older ROMs
     * before the per-corner reads take them as defaults. mainColor is fixed before the stroke,
     * fill and text defaults use it. The state colors are read last, because they default to the
     * resolved fill and text colors.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (BlurLog.isDebug) {
            BlurLog.logDebug("vbutton_5.0.0.4", "initButtonAttr");
        }
        // On the default-context path the caller's context and obtainStyledAttributes are used;
        // otherwise the ROM-versioned context and typed array come from ResMapManager.
        boolean vToolsVersion = NightModeUtils.useDefaultContext(context);
        Context contextByRomVer;
        if (vToolsVersion) {
            contextByRomVer = context;
        } else {
            contextByRomVer = ResMapManager.byRomVer(context);
        }
        this.context = contextByRomVer;
        TypedArray a;
        if (vToolsVersion) {
            a = context.obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, defStyleRes);
        } else {
            a = ResMapManager.obtainTypedArray(this.context, attrs,
                    R.styleable.VButton, defStyleAttr, defStyleRes);
        }
        // Auto theme counts only on the default-context path; the bitwise and makes it false
        // otherwise, whatever the attribute says.
        boolean autoApplyTheme = a.getBoolean(R.styleable.VButton_vAutoApplyTheme, true) & vToolsVersion;
        rightIcon = a.getBoolean(R.styleable.VButton_vIsRightIcon, false);
        followNightSystemColor = a.getBoolean(R.styleable.VButton_vFollowNightSystemColor, false);
        limitFontSizeLevel = a.getInt(R.styleable.VButton_vlimitFontSize, -1);
        pressScaleX = a.getFloat(R.styleable.VButton_scaleX, 0.9f);
        pressScaleY = a.getFloat(R.styleable.VButton_scaleY, 0.9f);
        maxWidth = a.getDimension(R.styleable.VButton_android_maxWidth, -1f);

        alpha = a.getFloat(R.styleable.VButton_android_alpha, 1.0f);
        // The chained assignment gives the stroke the same resting and current width, 3dp when the
        // attribute is absent.
        strokeWidth = strokeWidthCurrent = a.getDimensionPixelSize(R.styleable.VButton_strokeWidth, dpToPx(this.context, 3));
        strokeScaleWidth = a.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, dpToPx(this.context, 2));
        // defaultRadius keeps the fillet as read here; refreshCorners and setCornerRadiusByState
        // later compare against it.
        defaultRadius = radius = a.getDimensionPixelSize(R.styleable.VButton_fillet, defaultRadiusPx);
        maxLines = a.getInt(R.styleable.VButton_android_maxLines, 2);
        subTextColor = a.getColor(R.styleable.VButton_vSubTextColor, this.context.getResources().getColor(R.color.torviria_button_sub_title_rom15_0));
        if (titleView != null) {
            titleView.setMaxLines(maxLines);
            // Each text attribute is applied only when it is present, so the TextView keeps its
            // own defaults for the rest.
            if (a.hasValue(R.styleable.VButton_android_singleLine)) {
                titleView.setSingleLine(a.getBoolean(R.styleable.VButton_android_singleLine, false));
            }
            if (a.hasValue(R.styleable.VButton_android_marqueeRepeatLimit)) {
                titleView.setMarqueeRepeatLimit(a.getInt(R.styleable.VButton_android_marqueeRepeatLimit, -1));
            }
            if (a.hasValue(R.styleable.VButton_android_focusable)) {
                titleView.setFocusable(a.getBoolean(R.styleable.VButton_android_focusable, false));
            }
            if (a.hasValue(R.styleable.VButton_android_focusableInTouchMode)) {
                titleView.setFocusableInTouchMode(a.getBoolean(R.styleable.VButton_android_focusableInTouchMode, false));
            }
            if (a.hasValue(R.styleable.VButton_android_ellipsize)) {
                int ellipsizeInt = a.getInt(R.styleable.VButton_android_ellipsize, 0);
                // Maps the android:ellipsize enum values 1 to 4 to start, middle, end and marquee;
                // 0 and any other value leave ellipsize unchanged. For marquee the title is also
                // selected, because a TextView marquee scrolls only while the view is selected or
                // focused.
                switch (ellipsizeInt) {
                    case 1:
                        titleView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case 2:
                        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case 3:
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case 4:
                        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        titleView.setSelected(true);
                        break;
                }
            }
        }
        // This adjustment has to come before the per-corner reads below, because those reads use
        // defaultRadius as their fallback; it applies only while the fillet still equals the 30dp
        // default.
        if (!DeviceUtils.isCompatMode() && RomVersionUtils.getRomVersion(this.context) < 13.0f) {
            if (defaultRadius == defaultRadiusPx) {
                defaultRadius = radius = dpToPx(this.context, 12); // os13默认圆角改为12dp
                if (rootView.getMinimumHeight() > dpToPx(this.context, 40)) {
                    rootView.setMinimumHeight(dpToPx(this.context, 40)); // VButton在os13下最小高度不能超过40
                }
            }
        }

        // Each corner falls back to defaultRadius, and its default copy lets refreshCorners
        // restore it and setCornerRadiusByState match it.
        defaultLeftTopRadius = leftTopRadius = a.getDimensionPixelSize(R.styleable.VButton_vLeftTopRadius, defaultRadius);
        defaultLeftBottomRadius = leftBottomRadius = a.getDimensionPixelSize(R.styleable.VButton_vLeftBottomRadius, defaultRadius);
        defaultRightTopRadius = rightTopRadius = a.getDimensionPixelSize(R.styleable.VButton_vRightTopRadius, defaultRadius);
        defaultRightBottomRadius = rightBottomRadius = a.getDimensionPixelSize(R.styleable.VButton_vRightBottomRadius, defaultRadius);

        BlurLog.logDebug("vbutton_5.0.0.4", this.titleView.getText() + "======mDefaultLeftTopRadius+" + defaultLeftTopRadius + ",mDefaultLeftBottomRadius=" + defaultLeftBottomRadius + ",mDefaultRightTopRadius=" + defaultRightTopRadius + ",mDefaultRightBottomRadius=" + defaultRightBottomRadius);
        strokeColorResId = a.getResourceId(R.styleable.VButton_strokeColor, 0);

        // If the attribute is absent, the current drawType is kept, which is 2 unless something
        // set it earlier.
        drawType = a.getInt(R.styleable.VButton_drawType, drawType);
        int main_color;
        // mainColor becomes the rom13 stroke color resource in compat mode or when auto theme
        // applies, and the theme main color otherwise.
        if (DeviceUtils.isCompatMode()) {
            if (drawType == 1) {
                main_color = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
            } else {
                main_color = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
            }
        } else {
            main_color = VThemeIconUtils.getThemeMainColor(this.context);
        }
        if (autoApplyTheme) {
            main_color = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        }
        this.mainColor = main_color;
        // With auto theme on, the strokeColor attribute is ignored and the stroke takes mainColor.
        if (autoApplyTheme) {
            strokeColor = mainColor;
        } else {
            strokeColor = a.getColor(R.styleable.VButton_strokeColor, main_color);
        }
        strokeColorDefault = strokeColor;

        fillColor = a.getColor(R.styleable.VButton_fillColor, mainColor);
        fillColorDefault = fillColor;
        // With auto theme on, any fill other than the gray, alpha-blue and blue fill resources is
        // replaced by mainColor; fillColor and fillColorDefault are still equal at this point.
        if (autoApplyTheme) {
            if ((fillColor != this.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0))
                    && (fillColorDefault != this.context.getResources().getColor(R.color.torviria_button_fill_alpha_blue_color_rom13_0))
                    && (fillColorDefault != this.context.getResources().getColor(R.color.torviria_button_fill_blue_color_rom13_0))) {
                fillColor = mainColor;
                fillColorDefault = mainColor;
            }
        }
        fillColorResId = a.getResourceId(R.styleable.VButton_fillColor, 0);
        animEnabled = a.getBoolean(R.styleable.VButton_enableAnim, true);

        int fontWeight = a.getInteger(R.styleable.VButton_fontWeight, 75);
        FontWeightUtils.setFontWeight(titleView, fontWeight);
        int subFontWeight = a.getInteger(R.styleable.VButton_subFontWeight, 70);
        FontWeightUtils.setFontWeight(subTitleView, subFontWeight);
        iconMargin = a.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, dpToPx(this.context, 8));
        iconSize = a.getDimensionPixelSize(R.styleable.VButton_iconSize, -1);
        // The fallback 16 is in pixels, because getDimensionPixelSize returns the default
        // unconverted; baseTextSize is kept so adjustFontScale can rescale it.
        baseTextSize = a.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16));
        // Must follow the text size above. Besides capping the text size, it can replace the
        // corner radii read above with a 100dp pill radius.
        adjustFontScale();
        titleView.setIncludeFontPadding(a.getBoolean(R.styleable.VButton_android_includeFontPadding, true));
        // For a Chinese-language locale, font padding is turned off whatever the attribute says.
        if (TextUtils.equals(this.context.getResources().getConfiguration().locale.getLanguage(), "zh")) {
            titleView.setIncludeFontPadding(false);
        }

        // animType defaults to 2 on ROM 14 and above, for drawType 1 or in compat mode, and to 1
        // on ROM 13.5 and below. A ROM between 13.5 and 14 with any other drawType matches neither
        // branch and keeps the current value.
        if (RomVersionUtils.getRomVersion(this.context) >= 14 || drawType == 1 || DeviceUtils.isCompatMode()) {
            animType = a.getInt(R.styleable.VButton_vButtonAnimType, 2);
        } else if (RomVersionUtils.getRomVersion(this.context) <= 13.5 && drawType != 1) {
            animType = a.getInt(R.styleable.VButton_vButtonAnimType, 1);
        }

        // A layout resource is inflated and put in place of iconView as a custom icon. Any other
        // resource type, or an exception while inflating, falls back to loading the resource as a
        // drawable.
        iconResId = a.getResourceId(R.styleable.VButton_icon, 0);
        if (iconResId != 0) {
            try {
                String typeName = this.context.getResources().getResourceTypeName(iconResId);
                boolean useCustomIcon = "layout".equals(typeName);
                if (useCustomIcon) {
                    View view = LayoutInflater.from(this.context).inflate(iconResId, null, false);
                    setCustomIcon(view);
                } else {
                    setIconDrawable(a.getDrawable(R.styleable.VButton_icon));
                }
            } catch (Exception e) {
                if (BlurLog.isDebug) {
                    BlurLog.logException("vbutton_5.0.0.4", "setCustomIconView error " + this.context.getResources().getResourceName(iconResId), e);
                }
                setIconDrawable(a.getDrawable(R.styleable.VButton_icon));
            }
        }
        CharSequence title = a.getString(R.styleable.VButton_android_text);
        setTitleText(title);

        CharSequence subTitle = a.getString(R.styleable.VButton_vSubText);
        // In the LinearLayout form the subtitle is visible only when the attribute is present. Its
        // text is set when present, and always set for other roots, where subTitleView may be
        // null.
        if (rootView instanceof LinearLayout) {
            subTitleView.setVisibility(subTitle == null ? View.GONE : View.VISIBLE);
        }
        if (subTitle != null || !(rootView instanceof LinearLayout)) {
            if (subTitleView != null) {
                subTitleView.setText(subTitle);
            }
        }

        dialogButton = a.getBoolean(R.styleable.VButton_isDialogButton, false);
        // Dialog buttons get 1dp of extra bottom padding on the title.
        if (dialogButton) {
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom() + DisplayUtils.dp2px(1.0f));
        }

        textColorResId = a.getResourceId(R.styleable.VButton_android_textColor, 0);
        int textColorGray;
        // textColorGray is the fallback text color: the rom13 stroke color for drawType 1, and the
        // gray text color otherwise. Dialog buttons use mainColor instead.
        if (drawType == 1) {
            textColorGray = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        } else {
            textColorGray = this.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0);
        }
        int textColorDefault = dialogButton ? mainColor : textColorGray;
        textColor = a.getColor(R.styleable.VButton_android_textColor, textColorDefault);
        // 跟随系统取值，如果设置的颜色被修改，恢复颜色为默认
        if (autoApplyTheme) {
            // Only the blue, alpha-blue and gray text color resources are kept under auto theme;
            // any other text color is replaced by textColorGray.
            if ((textColor != this.context.getResources().getColor(R.color.torviria_button_fill_blue_text_color_rom13_0))
                    && (textColor != this.context.getResources().getColor(R.color.torviria_button_fill_alpha_blue_text_color_rom13_0))
                    && (textColor != this.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0))) {
                textColor = textColorGray;
            }
        }
        textColorCurrent = textColor;
        setTextColorValue(textColor);
        if (subTitleView != null) {
            subTitleView.setTextColor(subTextColor);
        }

        followColor = a.getBoolean(R.styleable.VButton_followColor, true);
        followFillet = a.getBoolean(R.styleable.VButton_followFillet, true);
        followColorAlpha = a.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);

        rootView.setEnabled(a.getBoolean(R.styleable.VButton_android_enabled, true));
        // The state colors default to the resolved fill and text colors, and to mainColor for the
        // selected text. The selected fill defaults to 0, which is fully transparent.
        defaultFillColor = a.getColor(R.styleable.VButton_stateButtonDefaultColor, fillColorDefault);
        defaultFillColorInit = defaultFillColor;
        selectedFillColor = a.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        selectedFillColorInit = selectedFillColor;
        defaultTextColor = a.getColor(R.styleable.VButton_stateButtonDefaultTextColor, textColor);
        defaultTextColorInit = defaultTextColor;
        selectedTextColor = a.getColor(R.styleable.VButton_stateButtonSelectedTextColor, mainColor);
        selectedTextColorInit = selectedTextColor;
        // A state button (animType 5) starts from its default state colors, which override the
        // fill and text chosen above.
        if (animType == 5) {
            fillColor = defaultFillColorInit;
            fillColorDefault = fillColor;
            textColorCurrent = defaultTextColorInit;
            textColor = textColorCurrent;
            setTextColorValue(textColor);
            setFillColor(fillColor);
        }
        defaultSelected = a.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        a.getBoolean(R.styleable.VButton_stateButtonDefaultAnim, true);

        interceptFastClick = a.getBoolean(R.styleable.VButton_isInterceptFastClick, false);
        interceptStateColorComp = a.getBoolean(R.styleable.VButton_isInterceptStateColorComp, false);
        isCoverCn = a.getBoolean(R.styleable.VButton_vIsCoverCN, false);
        gravity = a.getInt(R.styleable.VButton_android_gravity, -1);
        // The typed array is recycled here; no attribute is read after this point.
        a.recycle();
        rootView.setWillNotDraw(false);
        // Applies the selected colors when defaultSelected is set on a state button, then installs
        // the marquee touch listener when it applies.
        refreshDefaultSelected();
        setupMarquee(isCoverCn);
        // Swaps children 0 and 1. setView adds the icon first and the text container second, so
        // after the swap the icon follows the text. Both children are removed at index 0 before
        // they are added back.
        if (rightIcon) {
            if (rootView instanceof LinearLayout) {
                View textLayout = ((LinearLayout) rootView).getChildAt(0);
                View iconLayout = ((LinearLayout) rootView).getChildAt(1);
                ((LinearLayout) rootView).removeViewAt(0);
                ((LinearLayout) rootView).removeViewAt(0);
                ((LinearLayout) rootView).addView(iconLayout, 0);
                ((LinearLayout) rootView).addView(textLayout, 1);
            }
        }
        // -1 means the gravity attribute was absent; otherwise it replaces the CENTER gravity that
        // setView set.
        if (gravity != -1) {
            if (rootView instanceof LinearLayout) {
                ((LinearLayout) rootView).setGravity(gravity);
            }
        }
    }

    /**
     * VBaseButton gets the two-argument setter with false; any other TextView gets the plain
     * setTextColor.
     */
    public static void setTextColorCompat(TextView titleView, int color) {
        if (titleView instanceof VBaseButton) {
            ((VBaseButton) titleView).setTextColor(color, false);
        } else {
            titleView.setTextColor(color);
        }
    }

    public static void setTextColorListCompat(TextView titleView, ColorStateList colorList) {
        if (titleView instanceof VBaseButton) {
            ((VBaseButton) titleView).setTextColor(colorList, false);
        } else {
            titleView.setTextColor(colorList);
        }
    }

    /**
     * Acts only on state buttons (animType 5): the title is limited to one line with an end
     * ellipsis. For a LinearLayout root whose locale country is not CN, or when isCoverCn is set,
     * a touch-down switches the title to a marquee that loops three times and requests focus on
     * the root. The listener returns false, so the touch still reaches the view's normal click
     * handling.
     */
    public final void setupMarquee(boolean isCoverCn) {
        if (animType == 5) {
            if (titleView != null) {
                titleView.setMaxLines(1);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                if ((!TextUtils.equals(this.context.getResources().getConfiguration().locale.getCountry(), "CN") && (rootView instanceof LinearLayout)) || isCoverCn) {
                    rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //设置跑马灯
                                titleView.setMarqueeRepeatLimit(3); // 设置跑马灯的loop循环
                                titleView.setFocusable(true);
                                titleView.setSingleLine(true);
                                titleView.setFocusableInTouchMode(true);
                                rootView.requestFocus();
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true for a call made 250 ms or less after the last accepted click; only accepted
     * clicks update lastClickTime. Example: a click accepted at 1000 ms makes a call at 1200
     * return true, and a call at 1300 return false and record 1300. Math.abs also treats a clock
     * set back by more than 250 ms as a new click.
     */
    public final boolean isFastClick() {
        if (interceptFastClick) {
            return false;
        }
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((Math.abs(currentClickTime - lastClickTime) > MAX_CLICK_INTERVAL_MS)) {
            flag = false;
            lastClickTime = currentClickTime;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * True while the fade-out or fade-in animator runs; the fade listeners use it to keep the root
     * unclickable during a fade.
     */
    public final boolean isAnimRunning() {
        return ((fadeOutAnimator != null && fadeOutAnimator.isRunning()) || (fadeInAnimator != null && fadeInAnimator.isRunning()));
    }

    /**
     * Paints the background of a w by h pixel view for the current drawType. Drawtypes 1, 2, 3 and
     * 4 also push the text color to the title, so the title's color follows the last draw. The
     * path is reset on each call, and some branches replace it with a new path from
     * RoundRectPathUtils.
     */
    public final void drawBackground(Canvas canvas, int w, int h) {
        if (!shadowAlphaSet) {
            boolean vToolsVersion = RomVersionUtils.useHigherShadowAlpha(this.context);
            shadowAlpha = vToolsVersion ? 0.4f : 0.3f;
        }
        float strokeOffset = strokeWidth / 2.0f;
        // Below the threshold (shorter side / 2.6), RoundRectPathUtils builds the shape from the
        // single radius and a flag per corner for whether that corner's radius is nonzero. At or
        // above it, addRoundRect uses the exact per-corner radii. Example: with h = 100 the
        // threshold is 38.46, so radius 30 goes through RoundRectPathUtils and radius 50 through
        // addRoundRect.
        boolean rectOrRoundRectDraw = radius < Math.min(w, h) / 2.6;
        if (drawType == 3) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0.0f);
            int fillColorCurrent = fillColor;
            // parseColor("#ffffffff") is opaque white. The fill keeps its RGB while its alpha byte
            // is scaled by pressedAlpha: alpha 255 with pressedAlpha 0.5 gives 127 after the int
            // cast truncates.
            if ((rootView instanceof Button) && (textColorCurrent == Color.parseColor("#ffffffff"))) {
                // 按钮按下态透明度适配
                fillColorCurrent = (fillColor & 0x00FFFFFF) | (((int) (Color.alpha(fillColor) * (pressedAlpha))) << 24);
            } else {
                fillColorCurrent = fillColor;
            }
            // 字体颜色
            if (textColorList != null) {
                setTextColorListCompat(titleView, textColorList);
            } else {
                setTextColorCompat(titleView, textColorCurrent);
            }
            paint.setColor(fillColorCurrent);
            path.reset();
            // Radii in Path order (top-left, top-right, bottom-right, bottom-left, with x and y
            // each); in RTL the left and right values are mirrored.
            float[] radii = new float[]{
                    isRtl ? rightTopRadius : leftTopRadius,
                    isRtl ? rightTopRadius : leftTopRadius,
                    isRtl ? leftTopRadius : rightTopRadius,
                    isRtl ? leftTopRadius : rightTopRadius,
                    isRtl ? leftBottomRadius : rightBottomRadius,
                    isRtl ? leftBottomRadius : rightBottomRadius,
                    isRtl ? rightBottomRadius : leftBottomRadius,
                    isRtl ? rightBottomRadius : leftBottomRadius,
            };
            if (!rectOrRoundRectDraw) {
                path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW); // 圆角矩阵
            } else if (isRtl) {
                path = RoundRectPathUtils.createRoundRectPath(0, 0, w, h, radius, (rightTopRadius != 0), (leftTopRadius != 0), (leftBottomRadius != 0), (rightBottomRadius != 0));
            } else {
                path = RoundRectPathUtils.createRoundRectPath(0, 0, w, h, radius, (leftTopRadius != 0), (rightTopRadius != 0), (rightBottomRadius != 0), (leftBottomRadius != 0));
            }
            canvas.drawPath(path, paint);
        }
        // Outline only. The title takes the stroke color, and the line is drawn with
        // strokeWidthCurrent. The rectangle is inset by half the resting width so the line stays
        // inside the view, and each radius shrinks by strokeInset. Unlike drawType 3, this branch
        // does not mirror the corners for RTL.
        if (drawType == 2) {
            if (BlurLog.isDebug) {
                BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + ",color=" + Integer.toHexString(strokeColor));
            }
            setTextColorCompat(titleView, strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidthCurrent);
            paint.setColor(strokeColor);
            path.reset();
            float[] strokeRadii = new float[]{
                    leftTopRadius - strokeInset,
                    leftTopRadius - strokeInset,
                    rightTopRadius - strokeInset,
                    rightTopRadius - strokeInset,
                    rightBottomRadius - strokeInset,
                    rightBottomRadius - strokeInset,
                    leftBottomRadius - strokeInset,
                    leftBottomRadius - strokeInset,
            };
            if (!rectOrRoundRectDraw) {
                path.addRoundRect(new RectF(strokeOffset, strokeOffset, w - strokeOffset, h - strokeOffset), strokeRadii, Path.Direction.CW); // 圆角矩阵
            } else {
                path = RoundRectPathUtils.createRoundRectPath(strokeOffset, strokeOffset, w - strokeOffset, h - strokeOffset, radius, (leftTopRadius != 0), (rightTopRadius != 0), (rightBottomRadius != 0), (leftBottomRadius != 0));
            }
            canvas.drawPath(path, paint);
        }
        // Draws no shape; it only applies the text color list or the current text color.
        if (drawType == 1) {
            if (this.textColorList != null) {
                setTextColorListCompat(titleView, textColorList);
            } else {
                setTextColorCompat(titleView, textColorCurrent);
            }
        }
        // Draws two layers: a full-size track in the gray fill resource, then the progress in
        // fillColorCurrent, iconEdge * downloadProgress wide. The progress starts at the left, or
        // ends at iconEdge in RTL.
        if (drawType == 4) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.0f);
            int fillColorCurrent = fillColor;
            if ((rootView instanceof Button) && (textColorCurrent == Color.parseColor("#ffffffff"))) {
                // 按钮按下态透明度适配
                fillColorCurrent = (fillColor & 0x00FFFFFF) | (((int) (Color.alpha(fillColor) * (pressedAlpha))) << 24);
            } else {
                fillColorCurrent = fillColor;
            }
            if (textColorList != null) {
                setTextColorListCompat(titleView, textColorList);
            } else {
                setTextColorCompat(titleView, textColorCurrent);
            }
            paint.setColor(this.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0));
            path.reset();
            float[] bgRadii = new float[]{
                    leftTopRadius,
                    leftTopRadius,
                    rightTopRadius,
                    rightTopRadius,
                    rightBottomRadius,
                    rightBottomRadius,
                    leftBottomRadius,
                    leftBottomRadius,
            };
            if (!rectOrRoundRectDraw) {
                path.addRoundRect(new RectF(0, 0, w, h), bgRadii, Path.Direction.CW); // 圆角矩阵
            } else {
                path = RoundRectPathUtils.createRoundRectPath(0, 0, w, h, radius, (leftTopRadius != 0), (rightTopRadius != 0), (rightBottomRadius != 0), (leftBottomRadius != 0));
            }
            canvas.drawPath(path, paint);

            paint.setColor(fillColorCurrent);
            path.reset();
            float[] progressRadii = new float[]{
                    leftTopRadius,
                    leftTopRadius,
                    rightTopRadius,
                    rightTopRadius,
                    rightBottomRadius,
                    rightBottomRadius,
                    leftBottomRadius,
                    leftBottomRadius,
            };
            float width = iconEdge * downloadProgress;
            // The radius is capped at half the shorter side so that the circles fit inside the
            // height.
            int radius2 = Math.min(radius, Math.min(w, h) / 2);
            // When the progress is narrower than two radii, the fill is the lens where a circle
            // fixed at the start meets a circle whose center moves with the progress. Example:
            // radius2 = 20 and width = 30 put the circles' centers at x = 20 and x = 10, and they
            // overlap from 0 to 30. A progress of 0 takes the other branch with a zero-width
            // rectangle.
            if (downloadProgress != 0 && width < radius2 * 2) {
                // 进度过短时用两个圆的交集绘制
                Path radiusLeftPath = new Path();
                Path radiusRightPath = new Path();
                float centerLeftX = isRtl ? (iconEdge - radius2) : radius2;
                float centerLeftY = h / 2;
                radiusLeftPath.addCircle(centerLeftX, centerLeftY, radius2, Path.Direction.CW);
                float centerRightX = isRtl ? (iconEdge + radius2 - width) : (width - radius2);
                float centerRightY = h / 2;
                radiusRightPath.addCircle(centerRightX, centerRightY, radius2, Path.Direction.CW);
                clipPath.op(radiusLeftPath, radiusRightPath, Path.Op.INTERSECT);
                canvas.drawPath(clipPath, paint);
            } else {
                // centerY holds the full height h and serves as the bottom edge of the progress
                // rectangle.
                float centerY = h;
                if (!rectOrRoundRectDraw) {
                    path.addRoundRect(isRtl ? new RectF(iconEdge - width, 0, iconEdge, centerY) : new RectF(0, 0, width, centerY), progressRadii, Path.Direction.CW); // 圆角矩阵
                } else {
                    path = RoundRectPathUtils.createRoundRectPath(isRtl ? iconEdge - width : 0, 0, isRtl ? iconEdge : width, centerY, radius, (leftTopRadius != 0), (rightTopRadius != 0), (rightBottomRadius != 0), (leftBottomRadius != 0));
                }
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Sets each radius whose stored default equals the first argument to pressRadius, and leaves
     * the others alone. The parameter shadows the field, so this.defaultRadius is the stored
     * fillet. Because matching reads the default fields and not the current radii, successive
     * calls with different pairs each reach only their own corners, and repeating a call does not
     * compound.
     */
    public final void setCornerRadiusByState(int defaultRadius, int pressRadius) {
        if (this.defaultRadius == defaultRadius) {
            radius = pressRadius;
        }
        if (defaultLeftTopRadius == defaultRadius) {
            leftTopRadius = pressRadius;
        }
        if (defaultLeftBottomRadius == defaultRadius) {
            leftBottomRadius = pressRadius;
        }
        if (defaultRightTopRadius == defaultRadius) {
            rightTopRadius = pressRadius;
        }
        if (defaultRightBottomRadius == defaultRadius) {
            rightBottomRadius = pressRadius;
        }

        BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " mLeftTopRadius=" + leftTopRadius + ",mLeftBottomRadius=" + leftBottomRadius + ",mRightTopRadius=" + rightTopRadius + ",mRightBottomRadius=" + rightBottomRadius);
    }

    /**
     * Maps the system fillet level to radii. Levels 0, 2 and 3 remap the known default sizes
     * (30dp, 23dp and 12dp, or 18dp and 8dp for state buttons) to level-specific sizes; any other
     * level restores the defaults. Example: at level 2 a button with the 30dp default gets 42dp,
     * and one with 12dp gets 17dp. A GradientDrawable background on the root, or else on the
     * title, then gets the uniform radius. The root is invalidated even when followFillet is
     * false.
     */
    public final void refreshCorners() {
        VThemeIconUtils.refreshSystemValues();
        int mLevel = VThemeIconUtils.filletLevel;
        if (BlurLog.isDebug) {
            BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " mDefaultFillet=" + defaultRadius + ",dp2Px(mContext,30)=" + defaultRadiusPx + ",level=" + mLevel + ",mFollowFillet=" + followFillet);
        }
        if (followFillet) {
            switch (mLevel) {
                case 0:
                    if (animType == 5) {
                        setCornerRadiusByState(dpToPx(context, 18), dpToPx(context, 6));
                        setCornerRadiusByState(dpToPx(context, 8), dpToPx(context, 4));
                    } else {
                        setCornerRadiusByState(defaultRadiusPx, dpToPx(context, 10));
                        setCornerRadiusByState(dpToPx(context, 23), dpToPx(context, 7));
                        setCornerRadiusByState(dpToPx(context, 12), dpToPx(context, 4));
                    }
                    break;
                case 2:
                    if (animType == 5) {
                        setCornerRadiusByState(dpToPx(context, 18), dpToPx(context, 25));
                        setCornerRadiusByState(dpToPx(context, 8), dpToPx(context, 11));
                    } else {
                        setCornerRadiusByState(defaultRadiusPx, dpToPx(context, 42));
                        setCornerRadiusByState(dpToPx(context, 23), dpToPx(context, 32));
                        setCornerRadiusByState(dpToPx(context, 12), dpToPx(context, 17));
                    }
                    break;
                case 3:
                    if (animType == 5) {
                        setCornerRadiusByState(dpToPx(context, 18), dpToPx(context, 35));
                        setCornerRadiusByState(dpToPx(context, 8), dpToPx(context, 16));
                    } else {
                        setCornerRadiusByState(defaultRadiusPx, dpToPx(context, 59));
                        setCornerRadiusByState(dpToPx(context, 23), dpToPx(context, 45));
                        setCornerRadiusByState(dpToPx(context, 12), dpToPx(context, 24));
                    }
                    break;
                default:
                    leftTopRadius = defaultLeftTopRadius;
                    leftBottomRadius = defaultLeftBottomRadius;
                    rightTopRadius = defaultRightTopRadius;
                    rightBottomRadius = defaultRightBottomRadius;
                    radius = defaultRadius;
                    BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " mLeftTopRadius=" + leftTopRadius + ",mLeftBottomRadius=" + leftBottomRadius + ",mRightTopRadius=" + rightTopRadius + ",mRightBottomRadius=" + rightBottomRadius);
                    break;
            }
            if (rootView != null && rootView.getBackground() instanceof GradientDrawable) {
                // mutate gives this view its own drawable state, so the corner change does not
                // reach other views that share the same background.
                GradientDrawable gradientDrawable = (GradientDrawable) rootView.getBackground().mutate();
                if (gradientDrawable != null) {
                    gradientDrawable.setCornerRadius(radius);
                    rootView.setBackground(gradientDrawable);
                }
            } else if (titleView != null && titleView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) titleView.getBackground().mutate();
                if (gradientDrawable != null) {
                    gradientDrawable.setCornerRadius(radius);
                    titleView.setBackground(gradientDrawable);
                }
            }
        }
        rootView.invalidate();
    }

    /**
     * Recomputes colors from the system theme: applySystemColor is handed the callbacks below, and
     * they update fields and the title color. refreshCorners then runs and invalidates the root,
     * so the next draw picks up the new colors.
     */
    public final void updateColor() {
        if (BlurLog.isDebug) {
            BlurLog.logDebug("vbutton_5.0.0.4", "mFollowColor=" + followColor + ",getFollowSystemColor=true");
        }
        VThemeIconUtils.refreshSystemValues();
        VThemeIconUtils.refreshSystemValues();
        VThemeIconUtils.applySystemColor(context, followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setMyDynamicColor");
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setMyDynamicColorNightMode");
                }
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                // followNightSystemColor makes the day-mode callback use the night palette logic.
                if (followNightSystemColor) {
                    if (BlurLog.isDebug) {
                        BlurLog.logDebug("vbutton_5.0.0.4", "mFollowNightSystemColor");
                    }
                    setSystemColorNightModeRom14(colors);
                    return;
                }
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setSystemColorByDayModeRom14");
                }
                if (animType == 5) {
                    // wasSelected must be read before selectedFillColor changes, because
                    // isStateSelected compares fillColor with the old selected fill; the current
                    // fill and text then follow the state that was active.
                    boolean wasSelected = isStateSelected();
                    selectedFillColor = getStateFillColorDay(colors, selectedFillColorInit);
                    defaultFillColor = getStateFillColorDay(colors, defaultFillColorInit);
                    selectedTextColor = getStateTextColorDay(colors, selectedTextColorInit, selectedTextColor);
                    defaultTextColor = getStateTextColorDay(colors, defaultTextColorInit, defaultTextColor);
                    if (wasSelected) {
                        fillColor = selectedFillColor;
                        textColorCurrent = selectedTextColor;
                    } else {
                        fillColor = defaultFillColor;
                        textColorCurrent = defaultTextColor;
                    }
                    refreshDefaultSelected();
                } else {
                    // Palette index 2 becomes the stroke color, and also the fill unless the
                    // fill's RGB is white. fillColorDefault then picks the override: a transparent
                    // default restores it, the gray resource takes index 12, and a translucent
                    // color other than the stroke resource takes index 2 at 10 percent alpha when
                    // followColorAlpha is set.
                    strokeColor = colors[2];
                    if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")) {
                        fillColor = colors[2];
                    }
                    if (Color.alpha(fillColorDefault) == 0) {
                        fillColor = fillColorDefault;
                    } else if (fillColorDefault == context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                        fillColor = colors[12];
                    } else if (fillColorDefault != context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0)
                            && Color.alpha(fillColorDefault) != 255 && followColorAlpha) {
                        fillColor = applyAlphaPercent(colors[2], 10);
                    }
                    // Text whose RGB is not white, #333333 or black follows the stroke color;
                    // those three neutral colors are kept. The comparison ignores alpha.
                    int textRgb = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                    if (textRgb != Color.parseColor("#ffffff") && textRgb != Color.parseColor("#333333") && textRgb != Color.parseColor("#000000")) {
                        setTextColorCompat(titleView, strokeColor);
                        textColorCurrent = strokeColor;
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setSystemColorNightModeRom14");
                }
                if (animType == 5) {
                    boolean wasSelected = isStateSelected();
                    selectedFillColor = getStateFillColorNight(colors, selectedFillColorInit);
                    defaultFillColor = getStateFillColorNight(colors, defaultFillColorInit);
                    selectedTextColor = getStateTextColorNight(colors, selectedTextColorInit, selectedTextColor, selectedFillColor);
                    defaultTextColor = getStateTextColorNight(colors, defaultTextColorInit, defaultTextColor, defaultFillColor);
                    if (wasSelected) {
                        fillColor = selectedFillColor;
                        textColorCurrent = selectedTextColor;
                    } else {
                        fillColor = defaultFillColor;
                        textColorCurrent = defaultTextColor;
                    }
                    refreshDefaultSelected();
                } else {
                    // Night mode uses palette index 1 for the stroke and the fill. The gray fill
                    // becomes index 12 at 12 percent alpha. A translucent custom fill becomes 20
                    // percent of index 1 under a special palette, or of index 2 otherwise; the
                    // stroke resource and the two adjusted colors are skipped.
                    strokeColor = colors[1];
                    if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")) {
                        fillColor = colors[1];
                    }
                    int strokeColorRes = context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
                    if (Color.alpha(fillColorDefault) == 0) {
                        fillColor = fillColorDefault;
                    } else if (fillColorDefault == context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                        fillColor = applyAlphaPercent(colors[12], 12);
                    } else if (fillColorDefault != strokeColorRes
                            && fillColorDefault != VThemeIconUtils.adjustColor(context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0))
                            && fillColorDefault != VThemeIconUtils.adjustColor(Color.parseColor("#579CF8"))
                            && Color.alpha(fillColorDefault) != 255 && followColorAlpha) {
                        if (VThemeIconUtils.isSpecialPalette(colors)) {
                            fillColor = applyAlphaPercent(colors[1], 20);
                        } else {
                            fillColor = applyAlphaPercent(colors[2], 20);
                        }
                    }
                    int textRgb = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                    int fillRgb = Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
                    if (textRgb != Color.parseColor("#ffffff") && textRgb != Color.parseColor("#333333") && textRgb != Color.parseColor("#000000")) {
                        setTextColorCompat(titleView, strokeColor);
                        textColorCurrent = strokeColor;
                    } else if (textRgb == Color.parseColor("#ffffff") && fillRgb == Color.parseColor("#ffffff")
                            && textRgb != Color.parseColor("#000000") && VThemeIconUtils.isSpecialPalette(colors)) {
                        textColorCurrent = Color.parseColor("#000000");
                        setTextColorCompat(titleView, textColorCurrent);
                    } else {
                        textColorCurrent = textColor;
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float f) {
                boolean debug = BlurLog.isDebug;
                if (debug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setSystemColorRom13AndLess");
                }
                VThemeIconUtils.refreshSystemValues();
                // Older ROMs supply a single system color; -1 leaves every color unchanged apart
                // from the final refreshDefaultSelected.
                int systemColor = VThemeIconUtils.systemColorRom13;
                if (debug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "updateColorRom13 color=" + Integer.toHexString(systemColor));
                }
                if (systemColor != -1) {
                    if (animType == 5) {
                        boolean wasSelected = isStateSelected();
                        selectedFillColor = getStateFillColorRom13(systemColor, selectedFillColorInit, selectedFillColor);
                        defaultFillColor = getStateFillColorRom13(systemColor, defaultFillColorInit, defaultFillColor);
                        selectedTextColor = getStateTextColorRom13(systemColor, selectedTextColorInit, selectedTextColor);
                        defaultTextColor = getStateTextColorRom13(systemColor, defaultTextColorInit, defaultTextColor);
                        if (wasSelected) {
                            fillColor = selectedFillColor;
                            textColorCurrent = selectedTextColor;
                        } else {
                            fillColor = defaultFillColor;
                            textColorCurrent = defaultTextColor;
                        }
                        refreshDefaultSelected();
                    } else {
                        strokeColor = systemColor;
                        // Transparent and gray fills keep their color. A translucent custom fill
                        // other than the stroke resource becomes 10 percent of the system color
                        // when followColorAlpha is set; otherwise a fill whose RGB is not white
                        // takes the system color outright.
                        if (Color.alpha(fillColorDefault) != 0 && fillColorDefault != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                            if (fillColorDefault != context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0)
                                    && Color.alpha(fillColorDefault) != 255 && followColorAlpha) {
                                fillColor = applyAlphaPercent(systemColor, 10);
                            } else if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")) {
                                fillColor = systemColor;
                            }
                        }
                        int textRgb = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                        if (textRgb != Color.parseColor("#ffffff") && textRgb != Color.parseColor("#333333") && textRgb != Color.parseColor("#000000")
                                && animType != 5) {
                            setTextColorCompat(titleView, strokeColor);
                            textColorCurrent = strokeColor;
                        }
                    }
                }
                refreshDefaultSelected();
            }

            @Override
            public void setViewDefaultColor() {
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "setViewDefaultColor");
                }
                // setDefaultColor is empty in this class; a subclass can override it.
                setDefaultColor();
            }
        });
        refreshCorners();
    }

    /**
     * Computes a state text color. It applies when the button shows a fill (alpha not 0, drawType
     * not 1) or currentTextColor differs from defaultTextColor: a non-neutral init color is then
     * replaced by the system color, which is also pushed to the title at once, while white,
     * #333333 or black init colors keep currentTextColor. In every other case currentTextColor is
     * returned unchanged.
     */
    public final int getStateTextColorRom13(int color, int initTextColor, int currentTextColor) {
        if ((Color.alpha(fillColorDefault) != 0 && drawType != 1) || currentTextColor != defaultTextColor) {
            int rgb = Color.rgb(Color.red(initTextColor), Color.green(initTextColor), Color.blue(initTextColor));
            if (rgb != Color.parseColor("#ffffff") && rgb != Color.parseColor("#333333") && rgb != Color.parseColor("#000000")) {
                setTextColorCompat(titleView, color);
            } else {
                color = currentTextColor;
            }
            return color;
        }
        return currentTextColor;
    }

    /**
     * Day-palette version of the same rule: a non-neutral init color becomes palette index 2, and
     * the title is not updated here.
     */
    public final int getStateTextColorDay(int[] colors, int initTextColor, int currentTextColor) {
        if ((Color.alpha(fillColorDefault) != 0 && drawType != 1) || currentTextColor != defaultTextColor) {
            int rgb = Color.rgb(Color.red(initTextColor), Color.green(initTextColor), Color.blue(initTextColor));
            return rgb != Color.parseColor("#ffffff") && rgb != Color.parseColor("#333333") && rgb != Color.parseColor("#000000")
                    ? colors[2] : currentTextColor;
        }
        return currentTextColor;
    }

    /**
     * Night-palette version: a non-neutral init color takes palette index 1 and is applied to the
     * title. White text on a white state fill under a special palette also takes index 1. Anything
     * else keeps currentTextColor.
     */
    public final int getStateTextColorNight(int[] colors, int initTextColor, int currentTextColor, int stateFillColor) {
        if ((Color.alpha(fillColorDefault) != 0 && drawType != 1) || currentTextColor != defaultTextColor) {
            int rgb = Color.rgb(Color.red(initTextColor), Color.green(initTextColor), Color.blue(initTextColor));
            int fillRgb = Color.rgb(Color.red(stateFillColor), Color.green(stateFillColor), Color.blue(stateFillColor));
            if (rgb != Color.parseColor("#ffffff") && rgb != Color.parseColor("#333333") && rgb != Color.parseColor("#000000")) {
                setTextColorCompat(titleView, colors[1]);
                currentTextColor = colors[1];
            } else if (rgb == Color.parseColor("#ffffff") && fillRgb == Color.parseColor("#ffffff")
                    && rgb != Color.parseColor("#000000") && VThemeIconUtils.isSpecialPalette(colors)) {
                currentTextColor = colors[1];
                setTextColorCompat(titleView, currentTextColor);
            }
            return currentTextColor;
        }
        return currentTextColor;
    }

    /**
     * Sets strokeColor to the system color as a side effect. Transparent or gray init fills return
     * currentFillColor. A translucent init fill other than the stroke resource returns 10 percent
     * of the system color when followColorAlpha is set, and any other visible fill returns the
     * system color itself.
     */
    public final int getStateFillColorRom13(int color, int initFillColor, int currentFillColor) {
        strokeColor = color;
        if (Color.alpha(initFillColor) != 0 && initFillColor != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)
                && initFillColor != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
            if (initFillColor != context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0)
                    && Color.alpha(initFillColor) != 255 && followColorAlpha) {
                color = applyAlphaPercent(color, 10);
            }
        } else {
            color = currentFillColor;
        }
        return color;
    }

    /**
     * A transparent init color is returned unchanged. The gray resource, the rom14 state fill
     * resource and #1FFFFFFF count as neutral fills: state buttons get palette index 5 at 4
     * percent, and other buttons get index 12. Other fills take index 2, at 10 percent when
     * translucent, not the stroke resource and followColorAlpha is set, and opaque otherwise. For
     * state buttons whose index 2 equals the constant -12304834, 30 percent of it is returned in
     * both of those cases.
     */
    public final int getStateFillColorDay(int[] colors, int color) {
        int primaryColor = colors[2];
        if (Color.alpha(color) != 0) {
            if (color != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)
                    && color != context.getResources().getColor(R.color.torviria_button_state_fill_color_rom14_0)
                    && color != Color.parseColor("#1FFFFFFF")) {
                if (color != context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0)
                        && Color.alpha(color) != 255 && followColorAlpha) {
                    if (animType == 5 && colors[2] == -12304834) {
                        return applyAlphaPercent(colors[2], 30);
                    }
                    color = applyAlphaPercent(colors[2], 10);
                } else {
                    if (animType == 5 && colors[2] == -12304834) {
                        return applyAlphaPercent(colors[2], 30);
                    }
                    color = primaryColor;
                }
            } else if (animType == 5) {
                color = applyAlphaPercent(colors[5], 4);
            } else {
                color = colors[12];
            }
        }
        return color;
    }

    /**
     * Night version. A transparent init color is returned unchanged, and the neutral fills become
     * index 12 at 12 percent. A translucent custom fill becomes 30 percent of index 1 for state
     * buttons or 20 percent for others under a special palette, and 10 percent of index 2
     * otherwise. Remaining fills take index 1, or 30 percent of it for state buttons under a
     * special palette.
     */
    public final int getStateFillColorNight(int[] colors, int color) {
        int primaryColor = colors[1];
        if (Color.alpha(color) != 0) {
            if (color != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)
                    && color != context.getResources().getColor(R.color.torviria_button_state_fill_color_rom14_0)
                    && color != Color.parseColor("#1FFFFFFF")) {
                if (color != context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0)
                        && color != VThemeIconUtils.adjustColor(context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0))
                        && color != VThemeIconUtils.adjustColor(Color.parseColor("#579CF8"))
                        && Color.alpha(color) != 255 && followColorAlpha) {
                    if (VThemeIconUtils.isSpecialPalette(colors)) {
                        if (animType == 5) {
                            color = applyAlphaPercent(colors[1], 30);
                        } else {
                            color = applyAlphaPercent(colors[1], 20);
                        }
                    } else {
                        color = applyAlphaPercent(colors[2], 10);
                    }
                } else if (animType == 5 && VThemeIconUtils.isSpecialPalette(colors)) {
                    color = applyAlphaPercent(colors[1], 30);
                } else {
                    color = primaryColor;
                }
            } else {
                color = applyAlphaPercent(colors[12], 12);
            }
        }
        return color;
    }

    public void setDefaultColor() {
    }

    /**
     * Acts only for a LinearLayout root, where iconView and titleView exist. When both icon and
     * text show, iconMargin goes on the icon's side that faces the text: start for a right icon,
     * end otherwise. An icon shown alone clears only its end margin. An iconSize other than -1
     * forces a square size. The same LayoutParams object is given to the custom icon too, so both
     * share margins and size.
     */
    public final void updateIconLayout() {
        if (rootView instanceof LinearLayout) {
            boolean imageShowing = iconView.getVisibility() == View.VISIBLE;
            boolean textShowing = titleView.getVisibility() == View.VISIBLE;
            LinearLayout.LayoutParams leftMp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            if (customIconView != null) {
                imageShowing = customIconView.getVisibility() == View.VISIBLE;
            }
            if (imageShowing && textShowing) {// 都显示
                if (rightIcon) {
                    leftMp.setMarginStart(iconMargin);
                } else {
                    leftMp.setMarginEnd(iconMargin);
                }
            } else if (imageShowing) {// 只显示图标
                leftMp.setMarginEnd(0);
            }
            if (iconSize != -1) {
                leftMp.height = iconSize;
                leftMp.width = iconSize;
            }
            iconView.setLayoutParams(leftMp);
            if (customIconView != null) {
                customIconView.setLayoutParams(leftMp);
            }
        }
    }

    /**
     * Selection is inferred from colors alone: the button counts as selected exactly when the
     * current fill equals selectedFillColor, so equal default and selected fills always read as
     * selected.
     */
    public final boolean isStateSelected() {
        return fillColor == selectedFillColor;
    }

    /**
     * Re-resolves colors after a configuration change. A color with a resource id is re-read from
     * that id. A color without one moves to the new main color only if it still equals the old
     * mainColor, so custom colors stay. mainColor changes only inside those migration branches,
     * and keeps its old value when none of them runs.
     */
    public final void refreshNightMode() {
        BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + "refreshNightModeColor");
        int oldMainColor = mainColor;
        int targetColor;

        // 2.1. 更新按钮的主色
        if (DeviceUtils.isCompatMode()) {
            targetColor = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        } else {
            targetColor = VThemeIconUtils.getThemeMainColor(context);
        }
        // 2.2. 更新按钮字色
        if (textColorResId != 0) {
            textColor = this.context.getResources().getColor(textColorResId);
            textColorCurrent = textColor;
            if (BlurLog.isDebug) {
                BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " mDefaultTextColorResourceId=" + Integer.toHexString(textColor) + ",=" + this.context.getResources().getResourceName(textColorResId));
            }
            setTextColorValue(textColor);
        } else if (oldMainColor == textColorCurrent) {
            mainColor = targetColor;
            textColor = dialogButton ? targetColor : this.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0);
            textColorCurrent = textColor;
            if (BlurLog.isDebug) {
                BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " mTextColor=" + Integer.toHexString(textColorCurrent) + ",mButtonMainColor=" + Integer.toHexString(mainColor) + ",isDialogButton=" + dialogButton);
            }
            setTextColorValue(textColor);
        }
        // 2.3. 更新按钮主色
        if (strokeColorResId != 0) {
            strokeColor = this.context.getResources().getColor(strokeColorResId);
            strokeColorDefault = strokeColor;
            setStrokeColor(strokeColor);
        } else if (oldMainColor == strokeColorDefault) {
            mainColor = targetColor;
            strokeColor = mainColor;
            strokeColorDefault = mainColor;
            setStrokeColor(strokeColor);
        }
        // An iconResId of -1 hides the icon; any other nonzero id is loaded again as an image
        // resource so that it resolves against the current configuration, and the margins are
        // recomputed.
        if (iconResId != 0 && iconView != null) {
            if (iconResId == -1) {
                iconView.setVisibility(View.GONE);
            } else {
                iconResId = iconResId;
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconResId);
            }
            updateIconLayout();
        }

        if (fillColorResId != 0) {
            setFillColor(this.context.getResources().getColor(fillColorResId));
        } else if (oldMainColor == fillColorDefault) {
            mainColor = targetColor;
            setFillColor(targetColor);
        }

        refreshDefaultSelected();
    }

    /**
     * Applies the selected fill and text colors only when defaultSelected is set on a state
     * button; otherwise it changes nothing and does not return the button to the default colors.
     */
    public final void refreshDefaultSelected() {
        if (BlurLog.isDebug) {
            BlurLog.logDebug("vbutton_5.0.0.4", "initStateButton mIsDefaultSelected=" + defaultSelected + ",text=" + titleView.getText());
        }
        if (defaultSelected && animType == 5) {
            fillColor = selectedFillColor;
            textColorCurrent = selectedTextColor;
            setTextColorCompat(titleView, textColorCurrent);
        }
    }

    /**
     * Adopts the host view. A LinearLayout root is made horizontal and centered, and any missing
     * child is created: an icon ImageView at index 0, then a vertical text container that holds
     * the title and a 12sp subtitle 2dp below it, all starting GONE. A Button root serves as the
     * title itself, and no icon or subtitle views are created. Must run before initAttributes.
     */
    public final void setView(View mRootView) {
        rootView = mRootView;
        if (rootView instanceof LinearLayout) {
            ((LinearLayout) rootView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) rootView).setGravity(Gravity.CENTER);
            if (iconView == null) {
                iconView = new ImageView(((LinearLayout) rootView).getContext());
                iconView.setId(R.id.vbutton_icon);
                iconView.setVisibility(View.GONE);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                try {
                    if (iconView != null) {
                        ((LinearLayout) rootView).addView(iconView, lp);
                    }
                } catch (Exception e) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "mIconView init error:" + e.toString());
                }
            }
            if (textContainer == null) {
                textContainer = new LinearLayout(((LinearLayout) rootView).getContext());
                textContainer.setOrientation(LinearLayout.VERTICAL);
                textContainer.setGravity(Gravity.CENTER);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) rootView).addView(textContainer, lp);
            }
            if (titleView == null) {
                titleView = new TextView(((LinearLayout) rootView).getContext());
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setId(R.id.vbutton_title);
                titleView.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER);
                // Builds what the title reports to accessibility. During a drawType 4 download it
                // reports the percentage, with a hint made of the label and the button role. When
                // the download is complete it reports a completion message. A state button on API
                // level R and above gets a selected or unselected state description. Any other
                // button reports title and subtitle joined by a comma.
                titleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (drawType == 4 && downloadProgress != 1f) {
                            String progressText;
                            if (context == null) {
                                progressText = null;
                            } else {
                                try {
                                    if (ResourceUtils.isResourceValid(R.string.torviria_accessibility_download_state)) {
                                        progressText = context.getString(R.string.torviria_accessibility_download_state, (int) (downloadProgress * 100));
                                    } else {
                                        progressText = "";
                                    }
                                } catch (Exception e) {
                                    progressText = "";
                                }
                            }
                            info.setContentDescription("" + progressText + "%");
                            info.setHintText("" + (TextUtils.isEmpty(accessibilityText) ? titleView.getText() : accessibilityText) + "," + ResourceUtils.getString(context, R.string.torviria_accessibility_button_name));
                        } else if (drawType == 4 && downloadProgress >= 1f) {
                            info.setContentDescription(ResourceUtils.getString(context, R.string.torviria_accessibility_download_complete));
                        } else if (animType == 5) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                info.setStateDescription((fillColor == selectedFillColor) ? ResourceUtils.getString(context, R.string.torviria_accessibility_selection_select_state) : ResourceUtils.getString(context, R.string.torviria_accessibility_selection_unselect_state));
                                info.setClassName(Button.class.getName());
                            }
                        } else {
                            info.setClassName(Button.class.getName());
                            StringBuilder finalInfo = new StringBuilder();
                            if (titleView != null) {
                                finalInfo.append(titleView.getText());
                            }
                            if (subTitleView != null) {
                                finalInfo.append(",");
                                finalInfo.append(subTitleView.getText());
                            }
                            info.setContentDescription(finalInfo.toString());
                            finalInfo.setLength(0);
                        }
                    }
                });
                rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                        // Gaining accessibility focus on a drawType 4 button that is still
                        // downloading starts the progress announcements when touch exploration is
                        // on and no announcement is queued; the first one comes after
                        // accessibilityDelay + 7000 ms. Every other event type clears hasFocus and
                        // all queued messages.
                        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                            if (BlurLog.isDebug) {
                                BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " play has focus.");
                            }
                            hasFocus = true;
                            if (drawType == 4 && downloadProgress < 1f) {
                                if (isTouchExplorationActive(context) && !handler.hasMessages(2) && hasFocus) {
                                    handler.sendEmptyMessageDelayed(2, accessibilityDelay + 7000);
                                } else if (isTouchExplorationActive(context) && downloadProgress >= 1f) {
                                    handler.removeCallbacksAndMessages(null);
                                    rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                }
                            }
                        } else {
                            if (BlurLog.isDebug) {
                                BlurLog.logDebug("vbutton_5.0.0.4", titleView.getText() + " play has no focus.");
                            }
                            hasFocus = false;
                            removeCallbacks();
                        }
                        super.onInitializeAccessibilityEvent(host, event);
                    }
                });
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textContainer.addView(titleView, lp);
            }
            if (subTitleView == null) {
                subTitleView = new TextView(((LinearLayout) rootView).getContext());
                subTitleView.setMaxLines(1);
                subTitleView.setEllipsize(TextUtils.TruncateAt.END);
                subTitleView.setId(R.id.vbutton_sub_title);
                subTitleView.setVisibility(View.GONE);
                subTitleView.setGravity(Gravity.CENTER);
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                subTitleView.setFocusableInTouchMode(false);
                subTitleView.setFocusable(false);
                // The subtitle is kept out of accessibility because the title's description
                // already appends its text.
                subTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = DisplayUtils.dp2px(2.0f);
                textContainer.addView(subTitleView, lp);
            }
        } else if (rootView instanceof Button) {
            // For a Button root the same view acts as rootView and titleView, and iconView,
            // textContainer and subTitleView stay null.
            titleView = (Button) rootView;
        }
    }

    /**
     * Puts the custom view at iconView's index in a LinearLayout root. iconView stays referenced
     * after it is removed, and updateIconLayout then takes visibility from the custom view.
     */
    public final void setCustomIcon(View view) {
        customIconView = view;
        if (iconView != null && rootView instanceof LinearLayout) {
            int index = ((LinearLayout) rootView).indexOfChild(iconView);
            ((LinearLayout) rootView).removeView(iconView);
            ((LinearLayout) rootView).addView(customIconView, index);
        }
        updateIconLayout();
    }

    /**
     * Scales the color's own alpha by a percentage and keeps its RGB. The percentage is first
     * turned into a rounded 0 to 255 value and then applied in proportion. Example: 20 percent
     * gives 51; an opaque color ends with alpha 51, and a color with alpha 128 ends with round(51
     * / 255 * 128) = round(25.6) = 26.
     */
    public static int applyAlphaPercent(int color, int alphaPercent) {
        int originalAlpha = Color.alpha(color);
        int newAlpha = (int) Math.round((int) Math.round(alphaPercent * 2.55) / 255.0 * originalAlpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(newAlpha, red, green, blue);
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 2.75 is 8.25, which gives 8.
     */
    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * A null drawable hides the icon; in both cases the margins are recomputed. Does nothing
     * before setView has created iconView.
     */
    public final void setIconDrawable(Drawable drawable) {
        if (iconView != null) {
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            }
            updateIconLayout();
        }
    }

    /**
     * For a LinearLayout root, null hides the title and returns without changing its text or the
     * icon margins; a Button root receives the text, null included.
     */
    public final void setTitleText(CharSequence text) {
        if (rootView instanceof LinearLayout) {
            titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            if (text == null) return;
        }
        titleView.setText(text);
        updateIconLayout();
    }

    /**
     * Also the target of the TextColorValue property that textColorAnimator drives; ObjectAnimator
     * finds this setter by its name, so renaming it breaks that animation.
     */
    public final void setTextColorValue(int color) {
        textColor = color;
        textColorCurrent = textColor;

        setTextColorCompat(titleView, textColor);
    }

    /**
     * Updates the current and default stroke together, and redraws only when the color actually
     * changes.
     */
    public final void setStrokeColor(int color) {
        if (strokeColor != color) {
            strokeColor = color;
            strokeColorDefault = strokeColor;
            rootView.invalidate();
        }
    }

    /**
     * ObjectAnimator calls this setter by name as the FillColor property on every frame, so each
     * animated frame also overwrites fillColorDefault, which the theme code compares against.
     */
    public final void setFillColor(int color) {
        if (fillColor != color) {
            fillColor = color;
            fillColorDefault = fillColor;
            rootView.invalidate();
        }
    }

    /**
     * Sets every corner and its default to one value, so later matching in refreshCorners compares
     * against the new value. If the radius already equals it, nothing changes, even corners that
     * differ from it.
     */
    public final void setCornerRadius(int radius) {
        if (this.radius != radius) {
            this.radius = radius;
            rightBottomRadius = radius;
            leftBottomRadius = radius;
            rightTopRadius = radius;
            leftTopRadius = radius;

            defaultRadius = radius;
            defaultRightBottomRadius = radius;
            defaultLeftBottomRadius = radius;
            defaultRightTopRadius = radius;
            defaultLeftTopRadius = radius;
            rootView.invalidate();
        }
    }

    /**
     * A 0 argument keeps the current value of that color, so fully transparent black cannot be set
     * through this method. Running color animators are ended first, which jumps them to their end
     * values and runs their end listeners. After that, fill and text are set to the selected or
     * the default side according to defaultSelected.
     */
    public final void setStateColors(int fillColor, int selectedFillColor, int textColor, int selectedTextColor) {
        defaultFillColor = fillColor == 0 ? defaultFillColor : fillColor;
        defaultFillColorInit = defaultFillColor;
        this.selectedFillColor = selectedFillColor == 0 ? this.selectedFillColor : selectedFillColor;
        selectedFillColorInit = this.selectedFillColor;
        defaultTextColor = textColor == 0 ? defaultTextColor : textColor;
        defaultTextColorInit = defaultTextColor;
        this.selectedTextColor = selectedTextColor == 0 ? this.selectedTextColor : selectedTextColor;
        selectedTextColorInit = this.selectedTextColor;
        if (fillColorAnimator != null && (fillColorAnimator.isStarted())) {
            fillColorAnimator.end();
        }
        if (textColorAnimator != null && (textColorAnimator.isStarted())) {
            textColorAnimator.end();
        }
        setFillColor(defaultSelected ? selectedFillColorInit : defaultFillColorInit);
        setTextColorValue(defaultSelected ? selectedTextColorInit : defaultTextColorInit);
    }

    /**
     * Passes the selected colors as start values and the default colors as end values, so it
     * animates back to the default state only when the current colors are the selected ones and
     * the call is not a fast click. defaultSelected is then cleared, so refreshDefaultSelected
     * leaves the colors alone.
     */
    public final void resetStateAnim() {
        BlurLog.logDebug("vbutton_5.0.0.4", "stateButtonResetAnim");
        playStateColorAnim(selectedFillColor, defaultFillColor, selectedTextColor, defaultTextColor);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        defaultSelected = false;
        refreshDefaultSelected();
    }

    /**
     * Returns true only when the accessibility manager exists, is enabled and has touch
     * exploration on.
     */
    public static boolean isTouchExplorationActive(Context context) {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return ((accessibilityManager != null) && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled());
    }

    /**
     * Animates fill and text from the first to the second color of each pair over 200 ms. Each one
     * runs only if its current color equals the given start, or interceptStateColorComp is set, so
     * a call in the wrong direction does nothing. The parameters shadow the fields, so
     * AbsButtonHelper.this.selectedFillColor refers to the field. A fast click skips both
     * animators and still counts toward isFastClick timing.
     */
    public final void playStateColorAnim(int defaultFillColor, int selectedFillColor, int defaultTextColor, int selectedTextColor) {
        if (isFastClick()) {
            BlurLog.logDebug("vbutton_5.0.0.4", "stateButtonClickAnim isFastClick");
            return;
        }
        if (fillColor == defaultFillColor || interceptStateColorComp) {
            // ArgbEvaluator interpolates each channel separately instead of the raw int, so a
            // color change does not pass through unrelated hues.
            fillColorAnimator = ObjectAnimator.ofInt(this, "FillColor", defaultFillColor,
                    selectedFillColor);
            fillColorAnimator.setDuration(200L);
            fillColorAnimator.setInterpolator(pressInterpolator);
            fillColorAnimator.setEvaluator(new ArgbEvaluator());

            fillColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the end color; the selected state is announced only when touch
                    // exploration is on and the fill has landed on the selected fill.
                    fillColor = selectedFillColor;
                    if (isTouchExplorationActive(context) && fillColor == AbsButtonHelper.this.selectedFillColor) {
                        rootView.announceForAccessibility(ResourceUtils.getString(context, R.string.torviria_accessibility_selection_select_state));
                    }
                }
            });
            fillColorAnimator.start();
        }
        if (textColorCurrent == defaultTextColor || interceptStateColorComp) {
            textColorAnimator = ObjectAnimator.ofInt(this, "TextColorValue", defaultTextColor,
                    selectedTextColor);
            textColorAnimator.setDuration(200L);
            textColorAnimator.setInterpolator(pressInterpolator);
            textColorAnimator.setEvaluator(new ArgbEvaluator());

            textColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textColorCurrent = selectedTextColor;
                    setTextColorCompat(titleView, textColorCurrent);
                }
            });
            textColorAnimator.start();
        }
    }

    /**
     * Skipped for state buttons. The animator is built once and reused, and each press sets new
     * values over 200 ms: scale from 1 to pressScaleX and pressScaleY, stroke from strokeWidth to
     * strokeScaleWidth, alpha from getAlphaValue to 0.3, and an int shadow value.
     */
    public final void startPressAnim() {
        if (animType != 5) {
            if (pressAnimator == null) {
                pressAnimator = new ValueAnimator();
                pressAnimator.setDuration(200L);
                pressAnimator.setInterpolator(pressInterpolator);
                pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The pivot is set to the center on every frame, so scaling stays centered
                        // even if the size changes. The alpha and shadow values are not applied
                        // here; they reach a subclass only through the animation passed to
                        // onAnimationUpdateExtra, which runs only while the view is enabled.
                        if ((animType & 1) != 0) {
                            rootView.setPivotX(rootView.getWidth() >> 1);
                            rootView.setPivotY(rootView.getHeight() >> 1);
                            rootView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                            rootView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                            strokeWidthCurrent = (float) animation.getAnimatedValue("strokeWidth");
                        }
                        if ((animType & 2) != 0) {
                            if (rootView.isEnabled()) {
                                onAnimationUpdateExtra(animation);
                            }
                        }
                        if (mAnimationListener != null) {
                            mAnimationListener.onPressAnimationUpdate();
                        }
                        rootView.invalidate();
                    }
                });
                pressAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
            float start_scaleX = 1;
            float start_scaleY = 1;
            float start_scaleStrokeWidth = strokeWidth;
            float start_scaleAlpha = getAlphaValue();
            int start_scaleShadowColor = 16777215;

            // If a release is still running, its current values become the start values and it is
            // cancelled, so a quick second press continues from where the button is instead of
            // jumping.
            if (releaseAnimator != null && (releaseAnimator.isRunning())) {
                start_scaleX = (float) releaseAnimator.getAnimatedValue("scaleX");
                start_scaleY = (float) releaseAnimator.getAnimatedValue("scaleY");
                start_scaleStrokeWidth = (float) releaseAnimator.getAnimatedValue("strokeWidth");
                start_scaleAlpha = (float) releaseAnimator.getAnimatedValue("alpha");
                start_scaleShadowColor = (int) releaseAnimator.getAnimatedValue("shadow");
                releaseAnimator.cancel();
            }

            float end_scaleX = pressScaleX;
            float end_scaleY = pressScaleY;
            float end_scaleStrokeWidth = strokeScaleWidth;
            float end_scaleAlpha = 0.3f;
            int end_scaleShadowColor = 11711154;

            PropertyValuesHolder holder_scaleX = PropertyValuesHolder
                    .ofFloat("scaleX", start_scaleX, end_scaleX);
            PropertyValuesHolder holder_scaleY = PropertyValuesHolder
                    .ofFloat("scaleY", start_scaleY, end_scaleY);
            PropertyValuesHolder holder_strokeWidth = PropertyValuesHolder
                    .ofFloat("strokeWidth", start_scaleStrokeWidth, end_scaleStrokeWidth);

            PropertyValuesHolder holder_scaleAlpha = PropertyValuesHolder
                    .ofFloat("alpha", start_scaleAlpha, end_scaleAlpha);
            PropertyValuesHolder holder_scaleShadowColor = PropertyValuesHolder
                    .ofInt("shadow", start_scaleShadowColor, end_scaleShadowColor);
            holder_scaleShadowColor.setEvaluator(new ArgbEvaluator());
            pressAnimator.setValues(holder_scaleX, holder_scaleY, holder_strokeWidth, holder_scaleAlpha, holder_scaleShadowColor);
            pressAnimator.start();
        }
    }

    /**
     * The mirror of startPressAnim, over 250 ms: it goes from the pressed values back to scale 1,
     * strokeWidth and getAlphaValue. A running press hands over its current values as the start
     * and is cancelled.
     */
    public final void startReleaseAnim() {
        if (animType != 5) {
            if (releaseAnimator == null) {
                releaseAnimator = new ValueAnimator();
                releaseAnimator.setDuration(250L);
                releaseAnimator.setInterpolator(releaseInterpolator);
                releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if ((animType & 1) != 0) {
                            rootView.setPivotX(rootView.getWidth() >> 1);
                            rootView.setPivotY(rootView.getHeight() >> 1);
                            rootView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                            rootView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                            strokeWidthCurrent = (float) animation.getAnimatedValue("strokeWidth");
                        }
                        if ((animType & 2) != 0) {
                            if (rootView.isEnabled()) {
                                onAnimationUpdateExtra(animation);
                            }
                        }
                        if (mAnimationListener != null) {
                            mAnimationListener.onReleaseAnimationUpdate();
                        }
                        rootView.invalidate();
                    }
                });
                releaseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }

            float start_scaleX = pressScaleX;
            float start_scaleY = pressScaleY;
            float start_scaleStrokeWidth = strokeScaleWidth;
            float start_scaleAlpha = 0.3f;
            int start_scaleShadowColor = 11711154;

            float end_scaleX = 1;
            float end_scaleY = 1;
            float end_scaleStrokeWidth = strokeWidth;
            float end_scaleAlpha = getAlphaValue();
            int end_scaleShadowColor = 16777215;

            if (pressAnimator != null && (pressAnimator.isRunning())) {
                start_scaleX = (float) pressAnimator.getAnimatedValue("scaleX");
                start_scaleY = (float) pressAnimator.getAnimatedValue("scaleY");
                start_scaleStrokeWidth = (float) pressAnimator.getAnimatedValue("strokeWidth");
                start_scaleAlpha = (float) pressAnimator.getAnimatedValue("alpha");
                start_scaleShadowColor = (int) pressAnimator.getAnimatedValue("shadow");
                pressAnimator.cancel();
            }

            PropertyValuesHolder holder_scaleX = PropertyValuesHolder
                    .ofFloat("scaleX", start_scaleX, end_scaleX);
            PropertyValuesHolder holder_scaleY = PropertyValuesHolder
                    .ofFloat("scaleY", start_scaleY, end_scaleY);
            PropertyValuesHolder holder_strokeWidth = PropertyValuesHolder
                    .ofFloat("strokeWidth", start_scaleStrokeWidth, end_scaleStrokeWidth);

            PropertyValuesHolder holder_scaleAlpha = PropertyValuesHolder
                    .ofFloat("alpha", start_scaleAlpha, end_scaleAlpha);

            PropertyValuesHolder holder_scaleShadowColor = PropertyValuesHolder
                    .ofInt("shadow", start_scaleShadowColor, end_scaleShadowColor);
            holder_scaleShadowColor.setEvaluator(new ArgbEvaluator());
            releaseAnimator.setValues(holder_scaleX, holder_scaleY,
                    holder_strokeWidth, holder_scaleAlpha, holder_scaleShadowColor);
            releaseAnimator.start();
        }
    }

    /**
     * Only running animators are cancelled, stripped of their listeners and set to null. An idle
     * animator is kept, and the next press or release reuses it with its listeners. A nulled press
     * or release animator is rebuilt on its next start.
     */
    public final void cancelAnims() {
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.removeAllListeners();
            releaseAnimator = null;
        }
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
            pressAnimator.removeAllUpdateListeners();
            pressAnimator.removeAllListeners();
            pressAnimator = null;
        }
        if (fillColorAnimator != null && fillColorAnimator.isRunning()) {
            fillColorAnimator.cancel();
            fillColorAnimator.removeAllUpdateListeners();
            fillColorAnimator.removeAllListeners();
            fillColorAnimator = null;
        }
        if (textColorAnimator != null && textColorAnimator.isRunning()) {
            textColorAnimator.cancel();
            textColorAnimator.removeAllUpdateListeners();
            textColorAnimator.removeAllListeners();
            textColorAnimator = null;
        }
    }

    /**
     * Empty hook, called on each frame of press and release when animType has bit 2 set and the
     * view is enabled.
     */
    public void onAnimationUpdateExtra(ValueAnimator animation) {

    }

    /**
     * Resting alpha: the start value of the press animation and the end value of the release
     * animation; a subclass can override it.
     */
    public float getAlphaValue() {
        return alpha;
    }

    /**
     * Clears every queued handler message, which stops the announcement loop.
     */
    public final void removeCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Caps the title text size at a system font-scale level, then may switch to a 100dp pill
     * radius. For the cap, the capped scale is written into the shared Resources configuration and
     * restored right after. Example: with limit 5 the cap is 1.25, so at system scale 1.54 a 16px
     * base becomes 16 / 1.54 * 1.25, about 12.99px.
     */
    public final void adjustFontScale() {
        if (limitFontSizeLevel != -1) {
            Configuration configuration = context.getResources().getConfiguration();
            resources = context.getResources();
            fontScale = configuration.fontScale;
            float[] levels = FontSizeLimitUtils.sysLevels;
            // The levels are parsed once from a string separated by semicolons and cached in a
            // static field that every button shares. A missing string or a parse error falls back
            // to the seven built-in levels.
            if (levels == null) {
                try {
                    String sysLevel = FontSizeLimitUtils.getSysLevel();
                    BlurLog.logDebug("FontSizeLimitUtils", "getSysLevel: " + sysLevel);
                    if (sysLevel != null) {
                        String[] items = sysLevel.split(";");
                        FontSizeLimitUtils.sysLevels = new float[items.length];
                        for (int i = 0; i < items.length; i++) {
                            FontSizeLimitUtils.sysLevels[i] = Float.parseFloat(items[i]);
                        }
                        levels = FontSizeLimitUtils.sysLevels;
                    }
                } catch (Exception e) {
                    BlurLog.logError("FontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
                }
                if (levels == null) {
                    levels = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
                    FontSizeLimitUtils.sysLevels = levels;
                }
            }
            // limitFontSizeLevel is one-based, so level 1 reads levels[0]; the smaller of that
            // level and the app's current scale is used.
            float fontScaleTemp = levels[limitFontSizeLevel - 1];
            if (!(context.getApplicationContext().getResources().getConfiguration().fontScale > fontScaleTemp)) {
                fontScaleTemp = context.getApplicationContext().getResources().getConfiguration().fontScale;
            }
            // Dividing by the current fontScale removes the scale already in baseTextSize before
            // the capped scale is applied.
            float textSize = baseTextSize / configuration.fontScale * fontScaleTemp;
            configuration.fontScale = fontScaleTemp;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // 还原fontScale
            Configuration config = context.getResources().getConfiguration();
            config.fontScale = fontScale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // 未放大字体时，仅在当前密度高于默认密度时调整圆角
        if (fontScale == 1.0f) {
            // The initial display density comes from the non-public WindowManagerGlobal service
            // through reflection. If any step throws, the method returns without touching the
            // radii, and it also returns when the current density is not above the initial one.
            try {
                Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
                getWindowManagerServiceMethod.setAccessible(true);
                Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
                // 获取 IWindowManager 的实例的类
                Class<?> iWindowManagerClass = windowManagerService.getClass();
                Method getDefaultDisplayDensityMethod = iWindowManagerClass.getMethod("getInitialDisplayDensity", int.class);
                getDefaultDisplayDensityMethod.setAccessible(true);
                int defaultDensityDpi = (int) getDefaultDisplayDensityMethod.invoke(windowManagerService, 0);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                int currentDisplayDensityDpi = dm.densityDpi;
                if (BlurLog.isDebug) {
                    BlurLog.logDebug("vbutton_5.0.0.4", "currentDensity=" + currentDisplayDensityDpi + ",defaultDensityDpi=" + defaultDensityDpi);
                }
                if (currentDisplayDensityDpi <= defaultDensityDpi) {
                    return;
                }
            } catch (Exception e) {
                BlurLog.logError("vbutton_5.0.0.4", "getDefaultDisplayDensity," + e);
                return;
            }
        }
        // The pill radius applies only when the top-left and bottom-right radii are equal and the
        // bottom-left radius still equals the 30dp default. For a view whose shorter side is under
        // 260dp, 100dp exceeds the 2.6 threshold, so drawBackground takes its addRoundRect branch.
        if (leftTopRadius == rightBottomRadius && leftBottomRadius == defaultRadiusPx) {
            int largeRadius = DisplayUtils.dp2px(100.0f);
            radius = largeRadius;
            leftBottomRadius = largeRadius;
            leftTopRadius = largeRadius;
            rightTopRadius = largeRadius;
            rightBottomRadius = largeRadius;
        }
    }

    /**
     * Per-frame callbacks from the press and release update listeners; they run after scale and
     * stroke have been updated and before the root is invalidated.
     */
    public interface VButtonAnimationListener {
        void onPressAnimationUpdate();

        void onReleaseAnimationUpdate();
    }
}
