package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The nested-scroll stretch layout that NestedScrollLayout3 builds its v2/v3 parent on: the drag,
 * stretch and spring-back of NestedDragLayout, plus the nested-scroll target being served and the
 * consumed array handed to v3 callbacks.
 */
public class NestedScrollLayout extends NestedDragLayout {
    protected final int[] mNestedScrollingV2ConsumedCompat = new int[2];
    protected View mNestedScrollingTarget;

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
