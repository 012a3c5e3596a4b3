/*
 * A RelativeLayout that asks BlurUtils to blur its own background and keeps its children
 * see-through so the blur shows, with an optional divider bar drawn over the children. On attach
 * it saves each direct child's background and calls blurBackground. The blur callback stores the
 * result, clears the layout's background and retints the children. addView gives new children the
 * same retinting, based on the last result. setBlurAlpha and the divider setters feed one Paint.
 * onMeasure places the divider rectangle and dispatchDraw paints it. A uiMode change recolours the
 * divider and runs the blur again.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.ReflectUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.ViewTagUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import blurparams.BlurResultCallback;

public class VBlurRelativeLayout extends RelativeLayout {

    private static final String TAG = "VBlurRelativeLayoutBase";

    /**
     * Means the layout is in no share group. blurBackground makes its reflective group calls only
     * when the id differs from this value.
     */
    private static final int DEFAULT_NO_SHARE_GROUP_ID = -1;

    private Context mContext;
    private int mBlurShareGroupId;

    private Paint mDividerPaint;
    private boolean mBlurEnabled;
    /**
     * Stored exactly as given. The divider gets a copy clamped to 0..1, and the blur itself only
     * receives this value after a successful blurBackground.
     */
    private float mBlurAlpha;
    /**
     * The day material defaults to 2 and the night material to 0. Setters change them, but a new
     * value takes effect only at the next blurBackground.
     */
    private int mMaterial;
    private int mMaterialNightMode;

    private int mDividerStartX;
    private int mDividerStartY;
    private int mDividerEndX;
    private int mDividerEndY;
    private int mDividerHeight;
    private int mDividerColor;
    /**
     * A value of 0 means no custom colour, and the themed mDividerColor is used instead. Because
     * of this, fully transparent black cannot be chosen as a custom colour.
     */
    private int mCustomDividerColor;
    private int mDividerHeightResId;
    private int mDividerColorResId;

    /**
     * Holds the backgrounds of the direct children, captured in onAttachedToWindow. For a child
     * that was not recorded, Map.get returns null, so restoreBackground calls setBackground(null)
     * on it.
     */
    private Map<View, Drawable> mChildrenBackground = new HashMap<>();
    /**
     * Compared in onConfigurationChanged, so the recolour and re-blur run only when uiMode really
     * changes.
     */
    private int mCurrentUiMode = -1;
    private boolean mShowDivider;

    /**
     * When false, only one level of children is processed. When true,
     * clearChildMaterialAndBackground and preSetNoBlurTag recurse into nested ViewGroups.
     */
    private boolean mNeedClearAllChildBackground = false;
    private boolean isDividerBottom = true;

    /**
     * Holds the outcome of the latest applyBlur callback and is false until the first callback.
     * addView reads it to decide how to tint new children.
     */
    private boolean mIsBlurSuccess;

    /**
     * A 0..1 factor multiplied by the divider colour's own alpha. It starts at 0, so the divider
     * is invisible until setDividerAlpha or setBlurAlpha raises it.
     */
    private float mDividerAlpha = 0f;

    /**
     * Copy-on-write lets a listener add or remove listeners while notifications are running,
     * without a ConcurrentModificationException.
     */
    private final List<OnBlurAlphaChangedListener> mOnBlurAlphaChangedListeners = new CopyOnWriteArrayList<>();

    public VBlurRelativeLayout(Context context) {
        this(context, null);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *        supplies default values for the view, used only if
     *        defStyleAttr is 0 or can not be found in the theme. Can be 0
     *        to not look for defaults.
     */
    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        BlurUtils.isGlobalBlurEnabled(getContext());
        mBlurEnabled = false;

        mMaterial = 2;
        mMaterialNightMode = 0;

        this.mContext = context;
        // Initial uiMode, the baseline for onConfigurationChanged.
        mCurrentUiMode = mContext.getResources().getConfiguration().uiMode;
        // 拦截布局自身的点击事件
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The style resource argument is 0 here, not the constructor's defStyleRes.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout, defStyleAttr, 0);
        mBlurShareGroupId = a.getInteger(R.styleable.VBlurRelativeLayout_blurShareGroupId, DEFAULT_NO_SHARE_GROUP_ID);
        a.recycle();

        // Must run after mContext is assigned, because initDividerParams reads resources through
        // mContext.
        initDividerParams();
    }

    @Override
    public BlurLayoutParams generateLayoutParams(AttributeSet attrs) {
        Context ctx = getContext();
        BlurLayoutParams lp = new BlurLayoutParams(ctx, attrs);
        // layout_os50_blur_effect
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout_Layout);
        lp.blurEffect = a.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, 0);
        a.recycle();
        return lp;
    }

    /**
     * 清除子控件的材料和背景
     */
    private void clearChildMaterialAndBackground(View view, boolean clearMaterialAndBackground) {
        // Only the children of view are processed, never view itself. blurBackground passes this
        // layout, so its direct children are handled. addView passes the new child, so only that
        // child's own children are handled, and a leaf child is skipped.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            // 标记子控件清除材料
            if (clearMaterialAndBackground) {
                // Runs only after a successful blur. It tags the child to drop its material and
                // resets any blur on it.
                ViewTagUtils.setTag(childAt, R.id.tag_child_view_clear_material, true);
                BlurUtils.resetBlur(childAt);
            }
            // 子控件背景色
            ViewGroup.LayoutParams childLp = childAt.getLayoutParams();
            boolean ignoreBlur = false;
            if (childLp instanceof BlurLayoutParams) {
                BlurLayoutParams lp = (BlurLayoutParams) childLp;
                if (lp.blurEffect == 1) {
                    ignoreBlur = true;
                    BlurLog.d(TAG, "child: " + childAt + " ignore blur");
                }
            }
            if (!ignoreBlur) {
                // On success the tint becomes fully transparent with SRC_IN, so the child's
                // background draws with zero alpha in its own shape. On failure the tint goes back
                // to null and the original background shows again.
                ColorStateList backgroundTintList = ColorStateList.valueOf(0);
                ColorStateList clearedTint = null;
                if (clearMaterialAndBackground) {
                    clearedTint = backgroundTintList;
                }
                if (childAt.getBackgroundTintList() != clearedTint) {
                    childAt.setBackgroundTintList(clearedTint); // clear background
                    childAt.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                }
            }

            // 设置子空间虚化透明度
            ViewTagUtils.setTag(childAt, R.id.tag_child_view_material_blur_alpha, mBlurAlpha);
            // 是否需要清除所有子view背景，包含子view
            if (mNeedClearAllChildBackground) {
                // Descends with the same success flag, so nested groups get the same treatment as
                // this level.
                if (childAt instanceof ViewGroup) {
                    clearChildMaterialAndBackground(viewGroup.getChildAt(i), clearMaterialAndBackground);
                }
            }
        }
    }

    /**
     * 设置分割线参数
     */
    private void initDividerParams() {
        // The ROM 13 divider resources are the default. A ROM version of 15 or higher switches to
        // the ROM 15 colour and height.
        mDividerColorResId = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        mDividerHeightResId = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
        if (RomVersionUtils.getRomVersion(mContext) >= 15) {
            mDividerColorResId = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            mDividerHeightResId = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }
        mDividerColor = ResourceUtils.getColor(mContext, mDividerColorResId);
        int dividerHeight = 0;
        // If the height resource is invalid or the lookup throws, the height stays 0 and the
        // divider has no height.
        if (mContext != null) {
            try {
                if (ResourceUtils.isValidResId(mDividerHeightResId)) {
                    dividerHeight = mContext.getResources().getDimensionPixelSize(mDividerHeightResId);
                }
            } catch (Exception e) {
                dividerHeight = 0;
            }
        }
        mDividerHeight = dividerHeight;
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setStrokeWidth(mDividerHeight);
        mDividerPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setColor(mDividerColor);
        // Alpha 0 matches the initial mDividerAlpha of 0.
        mDividerPaint.setAlpha(0);
    }

    private void notifyOnBlurAlphaChangedListeners(float blurAlpha) {
        // The callback carries no value, so listeners must read getBlurAlpha to get the new alpha.
        for (OnBlurAlphaChangedListener listener : mOnBlurAlphaChangedListeners) {
            if (listener != null) {
                listener.onBlurAlphaChanged();
            }
        }
    }

    /**
     * 为子控件预设清除材料标记
     */
    private void preSetNoBlurTag(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            ViewTagUtils.setTag(childAt, R.id.tag_child_view_clear_material, true);
            if (mNeedClearAllChildBackground) {
                if (childAt instanceof ViewGroup) {
                    preSetNoBlurTag(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * 注册虚化透明度变化监听
     */
    public void addOnBlurAlphaChangedListener(OnBlurAlphaChangedListener listener) {
        if (listener == null) {
            return;
        }
        // A listener that is already registered is not added a second time.
        if (!mOnBlurAlphaChangedListeners.contains(listener)) {
            mOnBlurAlphaChangedListeners.add(listener);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 设置子视图透明材料
        clearChildMaterialAndBackground(child, mIsBlurSuccess);
        super.addView(child, index, params);
    }

    /**
     * 设置背景为虚化效果
     */
    public void blurBackground() {
        BlurLog.d(TAG, "BlurRelativeLayout-blurBackground-blurEnabled:" + mBlurEnabled + ",global blur enabled:" + BlurUtils.isGlobalBlurEnabled(getContext()) + ",view blur enabled:false");
        // Passes the day material, whether the current configuration is night mode, and the night
        // material. The outcome arrives asynchronously in onResult.
        BlurUtils.applyBlur(this, mMaterial, null, false, mBlurEnabled, NightModeUtils.isNightMode(mContext), mMaterialNightMode, new BlurResultCallback() {
            @Override
            public void onResult(boolean succ) {
                // Stored first, so any addView after this callback tints children according to
                // this result.
                mIsBlurSuccess = succ;
                BlurLog.d(TAG, "blurBackground-result:" + succ);
                if (succ) {
                    BlurUtils.applyBlurAlpha(VBlurRelativeLayout.this, mBlurAlpha);
                    // When a share group is set, setMaterialForceUpdateBg(false) and
                    // setMaterialGroupID(id) are looked up by name on this view and invoked by
                    // reflection.
                    if (mBlurShareGroupId != DEFAULT_NO_SHARE_GROUP_ID) {
                        ReflectUtils.invokeMethod(VBlurRelativeLayout.this, "setMaterialForceUpdateBg",
                                new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
                        ReflectUtils.invokeMethod(VBlurRelativeLayout.this, "setMaterialGroupID",
                                new Class[]{int.class}, new Object[]{mBlurShareGroupId});
                    }
                }
                if (succ) {
                    // The layout's own background is replaced with a transparent one only on
                    // success. On failure it keeps its original background.
                    setBackground(new ColorDrawable(0));
                }
                // Runs for both outcomes, so a failed blur also resets the children's tints to
                // null.
                clearChildMaterialAndBackground(VBlurRelativeLayout.this, succ);
            }
        });
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the divider sits on top of them.
        super.dispatchDraw(canvas);
        ReflectUtils.drawOverlay(canvas);
        if (mShowDivider) {
            canvas.drawRect(mDividerStartX, mDividerStartY, mDividerEndX, mDividerEndY,
                    mDividerPaint);
        }
    }

    public float getBlurAlpha() {
        return mBlurAlpha;
    }

    /**
     * 返回虚化是否生效成功
     *
     * @return true 成功 false 失败
     */
    public boolean getBlurResult() {
        return mIsBlurSuccess;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 保存原始背景
        this.mChildrenBackground.clear();
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            this.mChildrenBackground.put(childView, childView.getBackground());
        }
        blurBackground();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BlurLog.d(TAG, "onConfigurationChanged");
        // The whole uiMode value is compared, not just the night bits, so any uiMode change
        // triggers the recolour.
        int uiModeDiff = newConfig.uiMode;
        if (uiModeDiff != this.mCurrentUiMode) {
            this.mCurrentUiMode = uiModeDiff;
            this.mDividerColor = ResourceUtils.getColor(this.mContext, this.mDividerColorResId);
            // A non-zero custom colour wins over the themed colour reloaded just above.
            int dividerColor = this.mCustomDividerColor;
            if (dividerColor == 0) {
                dividerColor = this.mDividerColor;
            }
            this.mDividerPaint.setColor(dividerColor);
            int colorAlpha = Color.alpha(dividerColor);
            // For example, a colour alpha of 255 with mDividerAlpha 0.5 gives a paint alpha of
            // 127.
            this.mDividerPaint.setAlpha((int) (colorAlpha * this.mDividerAlpha));
            // The old blur is reset before blurBackground runs again under the new night-mode
            // state.
            BlurUtils.resetBlur(this);
            blurBackground();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mChildrenBackground.clear();
        // Listeners do not survive detaching, so they must be registered again after the view is
        // reattached.
        mOnBlurAlphaChangedListeners.clear();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The divider spans the full width. For example, with a height of 3 and a measured height
        // of 120, a bottom divider covers 117..120 and a top divider covers 0..3.
        mDividerStartX = 0;
        mDividerEndX = getMeasuredWidth();
        if (isDividerBottom) {
            mDividerStartY = getMeasuredHeight() - mDividerHeight;
            mDividerEndY = getMeasuredHeight();
        } else {
            mDividerStartY = 0;
            mDividerEndY = mDividerHeight;
        }
    }

    /**
     * 移除虚化透明度变化监听
     */
    public void removeOnBlurAlphaChangedListener(OnBlurAlphaChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (mOnBlurAlphaChangedListeners.contains(listener)) {
            mOnBlurAlphaChangedListeners.remove(listener);
        }
    }

    /**
     * 恢复背景
     */
    public void restoreBackground() {
        // Walks only the current direct children, restoring from the attach-time snapshot.
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            childView.setBackground(mChildrenBackground.get(childView));
        }
    }

    /**
     * 设置虚化透明度
     *
     * @param blurAlpha 透明度值：0~1
     */
    public void setBlurAlpha(float blurAlpha) {
        // For example, setBlurAlpha(1.5) stores 1.5 here while the divider alpha becomes 1.
        this.mBlurAlpha = blurAlpha;
        // 同步更新分割线透明度
        setDividerAlpha(blurAlpha);
        // 虚化透明度变化监听回调
        notifyOnBlurAlphaChangedListeners(mBlurAlpha);

        // 循环子view 设置
        for (int i = 0; i < getChildCount(); i++) {
            // 同步 子控件属性变化
            ViewTagUtils.setTag(getChildAt(i), R.id.tag_child_view_material_blur_alpha, this.mBlurAlpha);
        }
    }

    /**
     * 设置是否开启虚化
     *
     * @param blurEnabled true 开启 false 关闭
     */
    public void setBlurEnabled(boolean blurEnabled) {
        // Takes effect at once, because blurBackground runs again.
        BlurLog.d(TAG, "setBlurEnabled:" + blurEnabled);
        this.mBlurEnabled = blurEnabled;
        blurBackground();
    }

    /**
     * 设置自定义分割线颜色
     *
     * @param color 颜色值
     */
    public void setCustomDividerColor(int color) {
        mCustomDividerColor = color;
        // Passing 0 returns the divider to the themed colour.
        int paintColor = color != 0 ? color : mDividerColor;
        mDividerPaint.setColor(paintColor);
        mDividerPaint.setAlpha((int) (Color.alpha(paintColor) * mDividerAlpha));
        invalidate();
    }

    /**
     * 设置分割线透明度
     *
     * @param alpha 透明度值：0~1
     */
    public void setDividerAlpha(float alpha) {
        // Clamps the value to 0..1. If the clamped value equals the current one, the method
        // returns without repainting.
        float newAlpha = Math.max(alpha, 0f);
        newAlpha = Math.min(1f, newAlpha);
        if (BlurLog.DEBUG) {
            BlurLog.d(TAG, "setDividerAlpha-alpha: " + newAlpha + ",mDividerAlpha:" + mDividerAlpha);
        }
        if (newAlpha == mDividerAlpha) {
            return;
        }
        mDividerAlpha = newAlpha;
        int alpha2 = Color.alpha(mCustomDividerColor == 0 ? mDividerColor : mCustomDividerColor);
        mDividerPaint.setAlpha((int) (mDividerAlpha * alpha2));
        invalidate();
    }

    /**
     * 设置分割线是否在底部
     *
     * @param dividerBottom true 底部 false 顶部
     */
    public void setDividerBottom(boolean dividerBottom) {
        // The divider rectangle is computed in onMeasure, so a layout pass is needed for the
        // change to show.
        isDividerBottom = dividerBottom;
        requestLayout();
        invalidate();
    }

    /**
     * 设置分割线高度
     *
     * @param dividerHeight 自定义分割线高度
     */
    public void setDividerHeight(int dividerHeight) {
        // Only the rectangle uses this height, so a layout pass is requested to recompute it.
        mDividerHeight = dividerHeight;
        requestLayout();
        invalidate();
    }

    /**
     * 设置基础虚化参数
     *
     * @param material 基础虚化参数
     */
    public void setMaterial(int material) {
        // Takes effect at the next blurBackground, which runs on attach, in setBlurEnabled, or on
        // a uiMode change.
        this.mMaterial = material;
    }

    /**
     * 设置夜模虚化参数
     *
     * @param materialNightMode 夜模虚化参数
     */
    public void setMaterialNightMode(int materialNightMode) {
        this.mMaterialNightMode = materialNightMode;
    }

    /**
     * 设置是否需要清除所有子view的背景
     *
     * @param isAll true 所有 false 一级
     */
    public void setNeedClearAllChildBackground(boolean isAll) {
        // Affects later child processing only. Children that were already processed are not
        // revisited.
        this.mNeedClearAllChildBackground = isAll;
    }

    /**
     * 设置分割线是否显示
     *
     * @param show true 显示 false 隐藏
     */
    public void showDivider(boolean show) {
        // Read in dispatchDraw, so the change appears at the next draw pass. Every direct child is
        // tagged with false whatever the value of show is.
        mShowDivider = show;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            ViewTagUtils.setTag(childView, R.id.tag_child_view_show_divider, false);
        }
    }

    /**
     * Called by notifyOnBlurAlphaChangedListeners each time setBlurAlpha runs.
     */
    public interface OnBlurAlphaChangedListener {
        void onBlurAlphaChanged();
    }

    /**
     * 添加自定义 LayoutParams
     */
    public static final class BlurLayoutParams extends LayoutParams {

        /**
         * 是否使用虚化 1：关闭虚化
         */
        public int blurEffect;

        /**
         * Built only from XML attributes. generateLayoutParams reads blurEffect into it
         * afterwards.
         */
        public BlurLayoutParams(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
        }
    }
}
