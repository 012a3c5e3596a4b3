/*
 * A LinearLayout that asks BlurUtils to apply a blurred material behind itself, and can draw a
 * divider strip along its top or bottom edge. Blur is requested when the view is attached, when
 * uiMode changes and when blur is enabled. setBlurEffect chooses either the standard blurView call
 * or a customized material call made by reflection. Both report through a callback into
 * handleBlurResult. On success the layout's own background becomes transparent, and its children
 * get a transparent background tint. The children of nested groups get this too only when
 * mNeedClearAllChildBackground is set. The divider's paint alpha is mDividerAlpha times the alpha
 * of the custom or resource color.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.FeatureUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.ReflectUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.ViewTagUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import blurparams.BlurParams;
import blurparams.BlurParamsValues;
import blurparams.BlurResultCallback;

public class VBlurLinearLayout extends LinearLayout {
   private static final String TAG = "VBlurLinearLayout";
   /**
    * Created in the constructor and handed out by getBlurParams; on the customized path its values
    * supply the four corner radii.
    */
   private BlurParams vBlurParams;
   /**
    * Starts false; blurView receives it as an argument, and while it is false the customized path
    * only clears the material and reports failure.
    */
   private boolean mBlurEnabled = false;
   /**
    * Passed unchanged to blurView as the day material, with mMaterialNightMode as the night one.
    */
   private int mMaterial = 2;
   private int mMaterialNightMode = 0;
   /**
    * Starts at 0; on success it becomes the material alpha, and it is stored in the blur-alpha tag
    * of each child.
    */
   private float mBlurAlpha;
   /**
    * Snapshot of direct children's backgrounds, taken on attach and emptied on detach;
    * restoreBackground reads it, so a child missing from it gets a null background.
    */
   private Map<View, Drawable> childrenBackground = new HashMap<>();
   private boolean mIsBlurSuccessful;
   private Context mContext;
   /**
    * Divider rectangle in this view's coordinates, recomputed on every onMeasure.
    */
   private int mDividerStartX;
   private int mDividerStartY;
   private int mDividerEndX;
   private int mDividerEndY;
   private Paint mDividerPaint;
   private boolean mShowDivider;
   /**
    * Compared with each new configuration so that the divider color and blur are redone only when
    * uiMode actually changes.
    */
   private int mCurrentUiMode = -1;
   private int mCurrentBlurMode = 0;
   /**
    * When set, the child tagging and tinting recurse into nested ViewGroups instead of stopping at
    * the first level.
    */
   private boolean mNeedClearAllChildBackground = false;
   private boolean isDividerBottom = true;
   private int mDividerColor;
   private int mDividerHeight;
   /**
    * Starts at 0, and the paint alpha starts at 0 as well, so the divider stays invisible until a
    * positive divider or blur alpha is set, even with showDivider(true).
    */
   private float mDividerAlpha = 0.0F;
   /**
    * 0 means no custom color, so the resource color is used; a custom value of 0 therefore cannot
    * be selected.
    */
   private int mCustomDividerColor;
   private int mDividerColorResId;
   private int mDividerHeightResId;
   /**
    * Chooses between blurBackgroundCustomized and blurBackground in setBlurEffect.
    */
   private boolean mNeedCustomMaterial = false;

   public VBlurLinearLayout(Context context) {
      this(context, (AttributeSet)null);
   }

   public VBlurLinearLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VBlurLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      BlurUtils.isBlurEnabled(this.getContext());
      this.mContext = context;
      // Stored so that onConfigurationChanged can tell a real uiMode change from other
      // configuration changes.
      this.mCurrentUiMode = context.getResources().getConfiguration().uiMode;
      this.mCurrentBlurMode = BlurUtils.getBlurMode(this.mContext);
      // Setting a listener, even one that does nothing, makes the view clickable, so taps on the
      // layout are consumed here instead of reaching views behind it.
      this.setOnClickListener(new VBlurLinearLayout.ClickInterceptor());
      this.vBlurParams = new BlurParams();
      // Runs after mContext is assigned, because the resource lookups read it.
      this.initDividerParams();
   }

   /**
    * Loads the divider color and pixel height and prepares the paint. The rom13_0 resources are
    * the default, and the rom15_0 ones replace them when the ROM version is 15.0 or above.
    */
   private void initDividerParams() {
      this.mDividerColorResId = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
      this.mDividerHeightResId = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
      if (RomVersionUtils.getRomVersion(this.mContext) >= 15.0F) {
         this.mDividerColorResId = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
         this.mDividerHeightResId = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
      }

      this.mDividerColor = ResourceUtils.getColor(this.mContext, this.mDividerColorResId);
      Context context = this.mContext;
      int dimenResId = this.mDividerHeightResId;
      int dividerHeight;
      // A null context, an invalid resource id or a lookup exception each give a height of 0, so
      // the divider has no height.
      if (context != null) {
         try {
            if (ResourceUtils.isValidResId(dimenResId)) {
               dividerHeight = context.getResources().getDimensionPixelSize(dimenResId);
            } else {
               dividerHeight = 0;
            }
         } catch (Exception e) {
            dividerHeight = 0;
         }
      } else {
         dividerHeight = 0;
      }

      this.mDividerHeight = dividerHeight;
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.mDividerPaint = new Paint(1);
      this.mDividerPaint.setStrokeWidth((float)this.mDividerHeight);
      this.mDividerPaint.setStyle(Paint.Style.FILL);
      this.mDividerPaint.setColor(this.mDividerColor);
      // This must come after setColor, because setColor also overwrites the alpha; it keeps the
      // divider hidden until a divider alpha is applied.
      this.mDividerPaint.setAlpha(0);
   }

   /**
    * Tags the children of the given view, not the view itself, as having their material cleared; a
    * non-group view gets nothing.
    */
   private void preSetNoBlurTag(View view) {
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;

         for(int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            ViewTagUtils.setViewTag(child, R.id.tag_child_view_clear_material, true);
            if (this.mNeedClearAllChildBackground && child instanceof ViewGroup) {
               this.preSetNoBlurTag(group.getChildAt(i));
            }
         }

      }
   }

   /**
    * Walks the children after a blur result. On success it tags each child, clears its material
    * and gives it a transparent tint. On failure it sets the tint to null, which removes any tint
    * an earlier success added. Either way the current blur alpha is stored on each child.
    */
   private void clearChildMaterialAndBackground(View view, boolean blurSuccessful) {
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;

         for(int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            if (blurSuccessful) {
               ViewTagUtils.setViewTag(child, R.id.tag_child_view_clear_material, true);
               BlurUtils.clearMaterial(child);
            }

            ColorStateList tintList = null;
            if (blurSuccessful) {
               // SRC_IN with a fully transparent tint draws the child's background with zero
               // alpha, so the blur behind shows through.
               tintList = ColorStateList.valueOf(0);
            }

            // a transparent tint hides the child's own background behind the blur
            if (child != null && child.getBackgroundTintList() != tintList) {
               child.setBackgroundTintList(tintList);
               child.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            }

            // Stored whatever the result, so children can read the alpha even when blur failed.
            ViewTagUtils.setViewTag(child, R.id.tag_child_view_material_blur_alpha, this.mBlurAlpha);
            if (this.mNeedClearAllChildBackground && child instanceof ViewGroup) {
               this.clearChildMaterialAndBackground(group.getChildAt(i), blurSuccessful);
            }
         }

      }
   }

   /**
    * Shared callback target for both blur paths. On failure the layout keeps its own background,
    * but the child pass still runs with false so stale tints are removed.
    */
   private void handleBlurResult(boolean blurSuccessful) {
      this.mIsBlurSuccessful = blurSuccessful;
      if (blurSuccessful) {
         BlurUtils.setMaterialAlpha(this, this.mBlurAlpha);
         // A transparent drawable replaces the layout's own background, so only the blurred
         // material is visible.
         this.setBackground(new ColorDrawable(0));
      }

      this.clearChildMaterialAndBackground(this, blurSuccessful);
   }

   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      // The ViewGroup addView overloads all pass through this three-argument form, so every added
      // child is tagged before it is attached.
      this.preSetNoBlurTag(child);
      super.addView(child, index, params);
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The snapshot is taken before setBlurEffect, so restoreBackground returns the drawables the
      // children held at attach time.
      this.childrenBackground.clear();

      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         this.childrenBackground.put(child, child.getBackground());
      }

      this.setBlurEffect();
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.childrenBackground.clear();
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + this.mBlurEnabled + ",global blur enabled:" + BlurUtils.isBlurEnabled(this.getContext()) + ",view blur enabled:" + false);
      }

      // When uiMode changes, for example on a switch into or out of night mode, the divider color
      // resource is reloaded and the material is cleared and requested again.
      int uiMode = configuration.uiMode;
      if (uiMode != this.mCurrentUiMode) {
         this.mCurrentUiMode = uiMode;
         this.mDividerColor = ResourceUtils.getColor(this.mContext, this.mDividerColorResId);
         // With a custom color, the paint color stays as it is and only the alpha is recomputed.
         // For example, divider alpha 0.5 and color alpha 255 give a paint alpha of (int)127.5,
         // which is 127.
         int alpha = this.mCustomDividerColor;
         if (alpha != 0) {
            alpha = Color.alpha(alpha);
         } else {
            this.mDividerPaint.setColor(this.mDividerColor);
            alpha = Color.alpha(this.mDividerColor);
         }

         this.mDividerPaint.setAlpha((int)(this.mDividerAlpha * (float)alpha));
         BlurUtils.clearMaterial(this);
         this.setBlurEffect();
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The divider spans the full measured width. With a height of 100 and a divider of 2, it
      // covers y 98 to 100 at the bottom, or y 0 to 2 at the top.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      this.mDividerStartX = 0;
      this.mDividerEndX = this.getMeasuredWidth();
      if (this.isDividerBottom) {
         this.mDividerStartY = this.getMeasuredHeight() - this.mDividerHeight;
         this.mDividerEndY = this.getMeasuredHeight();
      } else {
         this.mDividerStartY = 0;
         this.mDividerEndY = this.mDividerHeight;
      }

   }

   @Override
   public void dispatchDraw(Canvas canvas) {
      // The divider is drawn after the children, so it lies on top of them.
      super.dispatchDraw(canvas);
      ReflectUtils.processCanvas(canvas);
      if (this.mShowDivider) {
         canvas.drawRect((float)this.mDividerStartX, (float)this.mDividerStartY, (float)this.mDividerEndX, (float)this.mDividerEndY, this.mDividerPaint);
      }

   }

   /**
    * Standard path: hands the material ids, params, current night flag and enable flag to
    * BlurUtils, which reports back through handleBlurResult.
    */
   public void blurBackground() {
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + this.mBlurEnabled + ",global blur enabled:" + BlurUtils.isGlobalBlurEnabled() + ",view blur enabled:" + false);
      }

      BlurUtils.blurView(this, this.mMaterial, this.vBlurParams, false, this.mBlurEnabled, NightModeUtils.isNightMode(this.mContext), this.mMaterialNightMode, new BlurResultCallback() {
         @Override
         public void onResult(boolean success) {
            if (BlurLog.debugEnabled) {
               BlurLog.debug("VBlurLinearLayout", "blurBackground-result:" + success + ",blurAlpha:" + VBlurLinearLayout.this.mBlurAlpha);
            }

            VBlurLinearLayout.this.handleBlurResult(success);
         }
      });
   }

   /**
    * Customized path. It needs non-null params, global blur on, mBlurEnabled, day mode and feature
    * support; otherwise it clears the material and reports false. It then needs setBlurMode to
    * succeed before it invokes the material setter by reflection.
    */
   public void blurBackgroundCustomized() {
      BlurParams blurParams = this.getBlurParams();
      boolean blurEnabled = this.mBlurEnabled;
      boolean nightMode = NightModeUtils.isNightMode(this.mContext);
      BlurResultCallback callback = new BlurResultCallback() {
         @Override
         public void onResult(boolean success) {
            if (BlurLog.debugEnabled) {
               BlurLog.debug("VBlurLinearLayout", "blurBackgroundCustomized-result:" + success + ",blurAlpha:" + VBlurLinearLayout.this.mBlurAlpha);
            }

            VBlurLinearLayout.this.handleBlurResult(success);
         }
      };
      // Boxed once and reused for every int argument of the reflective call; the float literals
      // are boxed to Float.
      Integer zero = 0;
      if (blurParams != null && BlurUtils.isBlurEnabled(this.getContext()) && blurEnabled && !nightMode && FeatureUtils.isFeatureSupported()) {
         if (!BlurUtils.setBlurMode(this, 0, 1)) {
            callback.onResult(false);
         } else {
            // the customized material setter is looked up once by reflection and cached
            if (BlurUtils.setMaterialCustomizedMethod == null) {
               // The method is looked up on this object's runtime class and cached in a static
               // field of BlurUtils, so the first lookup serves every later instance.
               Class<?>[] parameterTypes = new Class[]{float.class, float.class, int.class, float.class, int.class, int.class, float.class, int.class, float.class, int.class};
               BlurUtils.setMaterialCustomizedMethod = ReflectUtils.getMethod(this.getClass(), "setMaterialCustomized", parameterTypes);
               if (BlurUtils.setMaterialCustomizedMethod != null) {
                  BlurUtils.setMaterialCustomizedMethod.setAccessible(true);
               }
            }

            Method method = BlurUtils.setMaterialCustomizedMethod;
            if (method == null) {
               BlurLog.debug("VBlurUtils", "Method setBlurEffectCustomized is null");
               callback.onResult(false);
            } else {
               try {
                  method.invoke(this, new Object[]{-1.0F, -1.0F, zero, 0.0F, zero, zero, 0.0F, zero, 0.0F, zero});
                  BlurLog.debug("VBlurUtils", "setBlurEffectCustomized success");
                  // Runs only if the material call did not throw; an exception from either call is
                  // caught below and reported as false.
                  ReflectUtils.invoke(this, "setMaterialForceUpdateBg", new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
                  callback.onResult(true);
               } catch (Exception e) {
                  BlurLog.error("VBlurUtils", "invoke setMaterial error " + e.getMessage());
                  callback.onResult(false);
               }

               // Corner radii are applied after the callback has run, whether the invoke succeeded
               // or failed. They are skipped when the method could not be found.
               BlurParamsValues values = blurParams.values;
               if (values != null) {
                  BlurUtils.setBlurCornerRadii(this, values.topLeft, values.topRight, values.bottomRight, values.bottomLeft);
               }
            }
         }
      } else {
         BlurLog.debug("VBlurUtils", "can not setBlurEffectCustomized");
         BlurUtils.clearMaterial(this);
         callback.onResult(false);
      }
   }

   public boolean isBlurSuccess() {
      // False until the first blur result arrives; afterwards it holds the most recent result.
      return this.mIsBlurSuccessful;
   }

   public void setBlurResultCallback(OnBlurResultCallback callback) {
   }

   public BlurParams getBlurParams() {
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "getBlurParams");
      }

      return this.vBlurParams;
   }

   /**
    * Sets the layout's alpha for the divider and for the child tags, direct children only, but
    * leaves the material alpha unchanged. setBlurAlphaAndMaterialAlpha applies it to the material
    * as well.
    */
   public void setBlurAlpha(float blurAlpha) {
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "setBlurAlpha:" + blurAlpha);
      }

      this.mBlurAlpha = blurAlpha;
      // Divider alpha follows blur alpha, clamped to 0..1 inside setDividerAlpha.
      this.setDividerAlpha(blurAlpha);

      for(int i = 0; i < this.getChildCount(); ++i) {
         ViewTagUtils.setViewTag(this.getChildAt(i), R.id.tag_child_view_material_blur_alpha, this.mBlurAlpha);
      }

   }

   public void setBlurAlphaAndMaterialAlpha(float blurAlpha) {
      this.mBlurAlpha = blurAlpha;
      this.setDividerAlpha(this.mBlurAlpha);
      BlurUtils.setMaterialAlpha(this, this.mBlurAlpha);

      for(int i = 0; i < this.getChildCount(); ++i) {
         ViewTagUtils.setViewTag(this.getChildAt(i), R.id.tag_child_view_material_blur_alpha, this.mBlurAlpha);
      }

   }

   public void setDividerAlpha(float alpha) {
      // Out-of-range input is clamped: 1.5 becomes 1 and -0.2 becomes 0. An unchanged value skips
      // both the paint update and the redraw.
      alpha = Math.min(1.0F, Math.max(alpha, 0.0F));
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + this.mDividerAlpha);
      }

      if (alpha != this.mDividerAlpha) {
         this.mDividerAlpha = alpha;
         int colorAlpha = this.mCustomDividerColor;
         if (colorAlpha == 0) {
            colorAlpha = this.mDividerColor;
         }

         // Scales the color's own alpha. For example, alpha 0.4 on a color alpha of 200 gives
         // (int)80.0, which is 80.
         colorAlpha = Color.alpha(colorAlpha);
         this.mDividerPaint.setAlpha((int)(alpha * (float)colorAlpha));
         this.invalidate();
      }

   }

   public void setCustomDividerColor(int customDividerColor) {
      this.mCustomDividerColor = customDividerColor;
      // setAlpha must follow setColor, because setColor resets the paint alpha to that of the
      // color.
      int color = customDividerColor != 0 ? customDividerColor : this.mDividerColor;
      this.mDividerPaint.setColor(color);
      this.mDividerPaint.setAlpha((int)((float)Color.alpha(color) * this.mDividerAlpha));
      this.invalidate();
   }

   public float getBlurAlpha() {
      return this.mBlurAlpha;
   }

   public void setBlurEnabled(boolean blurEnabled) {
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "setBlurEnabled:" + blurEnabled);
      }

      this.mBlurEnabled = blurEnabled;
      // Requests blur at once, whether or not the view is attached.
      this.setBlurEffect();
   }

   public void setMaterial(int material) {
      // Stored only; it takes effect on the next blurBackground call.
      this.mMaterial = material;
   }

   public void setMaterialNightMode(int materialNightMode) {
      this.mMaterialNightMode = materialNightMode;
   }

   public void showDivider(boolean showDivider) {
      // Each direct child is tagged false whatever the argument; only mShowDivider follows it.
      this.mShowDivider = showDivider;

      for(int i = 0; i < this.getChildCount(); ++i) {
         ViewTagUtils.setViewTag(this.getChildAt(i), R.id.tag_child_view_show_divider, false);
      }

   }

   public void restoreBackground() {
      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         // Only direct children are restored, from the snapshot taken at the last attach.
         child.setBackground((Drawable)this.childrenBackground.get(child));
      }

   }

   public void setDividerHeight(int dividerHeight) {
      // The new height is used for the divider's y range in the next onMeasure, which
      // requestLayout schedules.
      this.mDividerHeight = dividerHeight;
      this.requestLayout();
      this.invalidate();
   }

   public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
      // Affects later addView calls and blur results; children already tagged are not re-tagged.
      this.mNeedClearAllChildBackground = needClearAllChildBackground;
   }

   /**
    * Y positions are recomputed in onMeasure, so a new layout pass is needed.
    */
   public void setDividerBottom(boolean dividerBottom) {
      this.isDividerBottom = dividerBottom;
      this.requestLayout();
      this.invalidate();
   }

   /**
    * Entry point used on attach, on a uiMode change and by setBlurEnabled.
    */
   public void setBlurEffect() {
      if (BlurLog.debugEnabled) {
         BlurLog.debug("VBlurLinearLayout", "setBlurEffect-mNeedCustomMaterial:" + this.mNeedCustomMaterial);
      }

      if (this.mNeedCustomMaterial) {
         this.blurBackgroundCustomized();
      } else {
         this.blurBackground();
      }

   }

   public void setNeedCustomMaterial(boolean needCustomMaterial) {
      // Stored only; the next setBlurEffect chooses the path from it.
      this.mNeedCustomMaterial = needCustomMaterial;
   }

   public interface OnBlurResultCallback {
   }

   /**
    * Its onClick does nothing; it exists so the constructor can register a listener.
    */
   private static class ClickInterceptor implements View.OnClickListener {
      private ClickInterceptor() {
      }

      @Override
      public void onClick(View view) {
      }
   }
}
