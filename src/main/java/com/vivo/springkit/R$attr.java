/*
 * Lists integer attribute ids for the spring kit layouts in a class that cannot be instantiated;
 * several of the values reappear as entries of the R$styleable arrays.
 */
package com.vivo.springkit;

public final class R$attr {

    /**
     * 2130903421 is also slot 0 of R$styleable.NestedScrollLayout, so the two values must change
     * together.
     */
    public static int disallowintercept_enable = 2130903421;

    public static int nested_scrolling_enable = 2130903805;

    public static int rl_disallow_intercept_enable = 2130903878;

    public static int rl_load_more_enabled = 2130903879;

    public static int rl_load_more_footer_index = 2130903880;

    public static int rl_load_more_footer_max_offset = 2130903881;

    public static int rl_nested_scrolling_enable = 2130903882;

    public static int rl_refresh_enabled = 2130903883;

    public static int rl_refresh_header_index = 2130903884;

    public static int rl_refresh_header_max_offset = 2130903885;

    public static int rl_swipe_target_index = 2130903886;

    public static int rl_touch_enable = 2130903887;

    public static int touch_enable = 2130904100;

    private R$attr() {
    }
}
