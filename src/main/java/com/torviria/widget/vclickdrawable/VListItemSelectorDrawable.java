/*
 * Paints a press or selection highlight over the drawable's layers by fading one color in and out.
 * onStateChange reduces the view state to an active flag. Each time that flag changes, either
 * startPressAnimation fades the current VSelectorOpacity from 0 up to pressAlpha, or the layer is
 * moved into the components array, faded to 0 and cleared from opacityLayer. draw first compacts
 * components by removing finished entries, then paints each remaining one and the current layer
 * with one shared Paint. The press color, and with it pressAlpha, is set through setPressColor,
 * which the theme callbacks, inflate and callers all use.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * viewm点击态处理实体类
 */
public class VListItemSelectorDrawable extends LayerDrawable {
    public static final boolean DEBUG = BlurLog.DEBUG;
    /**
     * The layer that fades in for the current press; it is null before any press and after a
     * release moves its exit fade into components.
     */
    public VSelectorOpacity opacityLayer;
    /**
     * Layers still fading out, packed at indexes below componentCount; the array gets ten slots on
     * the first release.
     */
    public VSelectorComponent[] components;
    public int componentCount;
    public final ColorStateList defaultColor;
    public ColorStateList pressColor;
    /**
     * Alpha of the press color's pressed-state value, used as the target of the enter fade; it
     * stays 0 until setPressColor runs.
     */
    public int pressAlpha = 0;
    /**
     * Last active state computed by onStateChange, so animations start only when it flips.
     */
    public boolean pressed;
    public Paint paint;
    public final boolean selectable;
    /**
     * Fixed at -1 here, so draw and the fading layer always take the rectangle path rather than
     * drawShape.
     */
    public final int cornerType;
    public final boolean animateOnState;

    public VListItemSelectorDrawable(Context context) {
        // Uses the library's background color resource as the default color.
        this(context, ResourceUtils.getColor(context, R.color.torviria_vclickdrawable_background_rom13_5));
    }

    public VListItemSelectorDrawable(Context context, int color) {
        // A single empty ColorDrawable gives the LayerDrawable one layer to start with.
        super(new Drawable[]{new ColorDrawable()});
        ColorStateList colorList = ColorStateList.valueOf(color);
        selectable = true;
        pressed = false;
        pressColor = ColorStateList.valueOf(0xFFF2F2F2);
        componentCount = 0;
        cornerType = -1;
        animateOnState = true;
        if (colorList == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }
        defaultColor = colorList;
        Context appContext = context;
        // The callbacks switch pressColor with the system theme: the constructor's color on older
        // systems, an entry of the supplied system palette in day or night mode, or a resource
        // color when setViewDefaultColor is called.
        VThemeIconUtils.registerSystemColorCallback(context, true, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorRom13AndLess(float version) {
                setPressColor(defaultColor);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                setPressColor(ColorStateList.valueOf(systemColor[12]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                setPressColor(ColorStateList.valueOf(systemColor[6]));
            }

            @Override
            public void setViewDefaultColor() {
                // When system resources are in use, a named system color resource replaces the
                // library color if the lookup returns a positive id; any exception while reading
                // it is swallowed.
                if (NightModeUtils.useSystemResources(appContext)) {
                    int colorRes = R.color.torviria_vclickdrawable_background_rom13_5;
                    // Prefer the system list selector color when it exists
                    int systemColorRes = NightModeUtils.getIdentifier("vigour_color_list_selector_background", appContext, "color", "vivo");
                    if (systemColorRes > 0) {
                        colorRes = systemColorRes;
                    }
                    ColorStateList color = null;
                    if (appContext != null && ResourceUtils.isValidResId(colorRes)) {
                        try {
                            color = appContext.getResources().getColorStateList(colorRes);
                        } catch (Exception e) {
                        }
                    }
                    setPressColor(color);
                } else {
                    setPressColor(defaultColor);
                }
            }
        });
        BlurLog.logDebug("vclickdrawable_5.0.0.3", "vclickdrawable_5.0.0.3");
    }

    /**
     * Cancels each fading layer, which for VSelectorOpacity ends its animators at their final
     * values. It then nulls the used slots so the array keeps no references, and resets the count.
     */
    public final void clearComponents() {
        final int count = componentCount;
        final VSelectorComponent[] components = this.components;
        for (int i = 0; i < count; i++) {
            components[i].cancel();
        }
        if (components != null) {
            Arrays.fill(components, 0, count, null);
        }
        componentCount = 0;
        super.invalidateSelf();
    }


    public final void invalidate() {
        super.invalidateSelf();
    }

    public final void setPressColor(ColorStateList pressColor) {
        if (pressColor == null) {
            throw new IllegalArgumentException("color cannot be null");
        }

        this.pressColor = pressColor;
        // Reads the color for a state set that holds only state_pressed, falling back to the
        // default color, and keeps its alpha: for 0x1A000000, pressAlpha becomes 26.
        int pressColorVal = pressColor.getColorForState(new int[]{android.R.attr.state_pressed}, pressColor.getDefaultColor());
        pressAlpha = Color.alpha(pressColorVal);
        if (DEBUG) {
            BlurLog.logDebug("vclickdrawable_5.0.0.3", "pressColor:" + Integer.toHexString(pressColorVal) + "  mPressAlpha:" + pressAlpha + " this:" + this);
        }

        super.invalidateSelf();
    }

    public final void startPressAnimation() {
        // Ten matches the capacity of the components array allocated in onStateChange.
        if (componentCount >= 10) {
            // Don't start any new animations if we're at capacity.
            return;
        }

        // The same layer is reused across presses until a release moves it to components and
        // clears this field.
        if (opacityLayer == null) {
            opacityLayer = new VSelectorOpacity(this);
        }

        final VSelectorOpacity opacityLayer = this.opacityLayer;
        // A zero duration, a null interpolator and type 0 make configureAnimator fall back to its
        // 60 ms enter duration and ENTER_INTERPOLATOR.
        opacityLayer.enterDuration = 0;
        opacityLayer.enterInterpolator = null;
        opacityLayer.customType = 0;
        opacityLayer.updateBounds();
        // Press start time, read on release so the highlight stays up for at least 100 ms.
        opacityLayer.startTime = AnimationUtils.currentAnimationTimeMillis();
        // Earlier fades on this layer are cancelled so that only the new enter fade drives its
        // alpha.
        final ArrayList<Animator> animators = opacityLayer.animators;
        for (int i = 0; i < animators.size(); i++) {
            animators.get(i).cancel();
        }
        animators.clear();

        // Start a new opacity animation to the target opacity.
        final ObjectAnimator opacityAnim = ObjectAnimator.ofInt(opacityLayer, VSelectorOpacity.OPACITY, 0, pressAlpha);
        VSelectorOpacity.configureAnimator(opacityAnim, opacityLayer.customType, opacityLayer.enterDuration, opacityLayer.enterInterpolator, true);
        opacityAnim.start();
        animators.add(opacityAnim);
    }

    @Override
    public final boolean setDrawableByLayerId(int id, Drawable drawable) {
        return super.setDrawableByLayerId(id, drawable);
    }

    @Override
    public final void setPaddingMode(int mode) {
        super.setPaddingMode(mode);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // Compacts components in place and keeps unfinished entries in order: [A finished, B, C]
        // with count 3 becomes [B, C, null] with count 2.
        final VSelectorComponent[] components = this.components;
        final int count = componentCount;
        int remaining = 0;
        for (int i = 0; i < count; i++) {
            if (!components[i].finished) {
                components[remaining++] = components[i];
            }
        }
        for (int i = remaining; i < count; i++) {
            components[i] = null;
        }
        componentCount = remaining;

        // With no current layer and no fading ones there is no highlight, so the paint is never
        // created.
        if (opacityLayer == null && remaining <= 0) {
            // Nothing to draw.
            return;
        }

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // Color for the drawable's current state, with 0xFFF2F2F2 when no entry matches. Each
        // VSelectorOpacity then replaces the paint's alpha with its own animated value, so the
        // color's alpha reaches the screen only through pressAlpha.
        final int pressColorVal = pressColor.getColorForState(getState(), 0xFFF2F2F2);
        paint.setColor(pressColorVal);

        final Paint p = paint;
        final int cornerType = this.cornerType;

        if (remaining > 0) {
            final VSelectorComponent[] drawingComponents = this.components;
            for (int i = 0; i < remaining; i++) {
                // Fading layers are painted before the current layer, so a new press draws on top
                // of the previous press's exit fade.
                if (cornerType < 1) {
                    drawingComponents[i].draw(canvas, p);
                } else {
                    drawingComponents[i].drawShape(cornerType, canvas, p);
                }
            }
        }

        if (opacityLayer != null) {
            if (cornerType < 1) {
                opacityLayer.draw(canvas, p);
            } else {
                opacityLayer.drawShape(cornerType, canvas, p);
            }
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void getOutline(Outline outline) {
        outline.setRect(getBounds());
        // Maps the 0–255 alpha to the 0–1 range that Outline expects; for example, 128 gives about
        // 0.5.
        outline.setAlpha(getAlpha() / 255.0f);
    }

    @Override
    public final void inflate(Resources r, XmlPullParser parser, AttributeSet attrs,
            Resources.Theme theme) throws IOException, XmlPullParserException {
        final TypedArray a;
        if (theme == null) {
            // Attributes are read before super.inflate consumes the parser; when a theme is given,
            // themed references can resolve.
            a = r.obtainAttributes(attrs, R.styleable.ColorDrawable);
        } else {
            a = theme.obtainStyledAttributes(attrs, R.styleable.ColorDrawable, 0, 0);
        }
        // Stack padding mode is set before the layers are inflated.
        super.setPaddingMode(PADDING_MODE_STACK);
        super.inflate(r, parser, attrs, theme);
        // click_color replaces the press color only when the attribute is present; otherwise the
        // current press color stays.
        final ColorStateList color = a.getColorStateList(R.styleable.ColorDrawable_click_color);
        if(color != null){
            setPressColor(color);
        }
        a.recycle();
    }

    @Override
    public final void invalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public final boolean isStateful() {
        // Always stateful, so the framework passes every state change to onStateChange.
        return true;
    }

    @Override
    public final void jumpToCurrentState() {
        // Ending the current layer's animators jumps its alpha straight to the target, and
        // clearing components drops all exit fades at once.
        super.jumpToCurrentState();
        if (opacityLayer != null) {
            opacityLayer.cancel();
        }
        clearComponents();
    }


    @Override
    public final void onBoundsChange(Rect bounds) {
        // Layers only invalidate here, because they read the owner's bounds at draw time.
        super.onBoundsChange(bounds);

        if (opacityLayer != null) {
            opacityLayer.updateBounds();
        }

        final int count = componentCount;
        if (count > 0) {
            final VSelectorComponent[] components = this.components;
            for (int i = 0; i < count; i++) {
                components[i].updateBounds();
            }
        }

        super.invalidateSelf();
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean focused = false;
        boolean pressed = false;
        boolean hovered = false;
        boolean selected = false;
        boolean activated = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused) {
                focused = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            } else if (state == android.R.attr.state_hovered) {
                hovered = true;
            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_active) {
                selected = true;
            } else if (state == android.R.attr.state_activated) {
                activated = true;
            }
        }
        if (DEBUG) {
            BlurLog.logDebug("vclickdrawable_5.0.0.3", "enabled:" + enabled + " focused:" + focused + " pressed:" + pressed
                    + " hovered:" + hovered + " selected:" + selected + " activated:" + activated + " color:" + Integer.toHexString(pressColor.getColorForState(getState(), 0xFFF2F2F2)));
        }
        if (animateOnState) {
            final boolean active;
            // Active when enabled and pressed or hovered, or when enabled, selectable and
            // selected, state_active or activated; a disabled state is never active.
            if ((enabled && pressed) || (enabled && hovered)) {
                // The hovered state shows up in the exact same way as
                // pressed.
                active = true;
            } else if ((enabled && selected && selectable) || (enabled && activated && selectable)) {
                active = true;
            } else {
                active = false;
            }
            // Only a flip of the active state starts or reverses a fade, so repeated updates with
            // the same result leave the running animation alone.
            if (this.pressed != active) {
                this.pressed = active;
                if (active) {
                    startPressAnimation();
                } else {
                    VSelectorOpacity opacityLayer = this.opacityLayer;
                    if (opacityLayer != null) {
                        // Keep the fading layer drawn until its exit animation ends.
                        if (components == null) {
                            // Allocated once, on the first release, with ten slots, the same limit
                            // that startPressAnimation checks.
                            components = new VSelectorComponent[10];
                        }
                        components[componentCount++] = opacityLayer;
                        opacityLayer.exitDuration = 0;
                        opacityLayer.exitInterpolator = null;
                        opacityLayer.customType = 0;

                        // The exit fade always starts from pressAlpha. Its end listener marks the
                        // layer finished, so the next draw drops it from components.
                        final ObjectAnimator opacityAnim = ObjectAnimator.ofInt(opacityLayer, VSelectorOpacity.OPACITY, opacityLayer.owner.pressAlpha, 0);
                        VSelectorOpacity.configureAnimator(opacityAnim, opacityLayer.customType, opacityLayer.exitDuration, opacityLayer.exitInterpolator, false);
                        opacityAnim.addListener(opacityLayer.endListener);

                        // Compute the animation delay.
                        final long timeSinceEnter = AnimationUtils.currentAnimationTimeMillis() - opacityLayer.startTime;
                        long delay;
                        // Keeps the highlight visible for at least 100 ms after the press. A
                        // release 40 ms in delays the fade by 60 ms; a gap of 100 ms or more, or
                        // one that is zero or negative, gives no delay.
                        if (timeSinceEnter > 0 && timeSinceEnter < 100) {
                            delay = (100 - timeSinceEnter);
                        } else {
                            delay = 0;
                        }
                        opacityAnim.setStartDelay(delay);
                        opacityAnim.start();
                        opacityLayer.animators.add(opacityAnim);
                        // The next press builds a fresh layer while this one finishes fading in
                        // components.
                        this.opacityLayer = null;
                    }
                }
            }
        }

        // The LayerDrawable still forwards the state to its child layers.
        final boolean changed = super.onStateChange(stateSet);
        return changed;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // The paint is created here too, because a filter can arrive before the first draw creates
        // it.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColorFilter(colorFilter);
        super.invalidateSelf();
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        final boolean changed = super.setVisible(visible, restart);

        // Hiding drops the current layer and resets pressed, so the next active state starts a
        // fresh fade.
        if (!visible) {
            VSelectorOpacity opacityLayer = this.opacityLayer;
            if (opacityLayer != null) {
                opacityLayer.cancel();
                this.opacityLayer = null;
                pressed = false;
            }

            clearComponents();
        } else if (changed) {
            // When shown again while pressed, the press fade restarts and jumpToCurrentState then
            // ends it at full pressAlpha, so the highlight appears without animating.
            if (pressed) {
                startPressAnimation();
            }

            jumpToCurrentState();
        }

        return changed;
    }
}
