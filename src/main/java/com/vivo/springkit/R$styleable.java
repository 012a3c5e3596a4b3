/*
 * Pairs attribute id arrays with index constants, the positional form that Android's
 * obtainStyledAttributes and TypedArray indexing expect. Each array lists ids in ascending order,
 * and each int field names the position of one id in its array. Where R$attr declares the same
 * attribute, the id matches it.
 */
package com.vivo.springkit;

public final class R$styleable {

    /**
     * Three ids; slot 2 holds 2130904100, the same value as R$attr.touch_enable, which is why
     * NestedScrollLayout_touch_enable below is 2.
     */
    public static int[] NestedScrollLayout = {2130903421, 2130903805, 2130904100};

    /**
     * Indexes 2130903421, which is also R$attr.disallowintercept_enable.
     */
    public static int NestedScrollLayout_disallowintercept_enable = 0;

    public static int NestedScrollLayout_nested_scrolling_enable = 1;

    public static int NestedScrollLayout_touch_enable = 2;

    /**
     * 29 ids at slots 0 to 28; inserting or reordering one id shifts every later slot, so all
     * index constants after it must be renumbered with it.
     */
    public static int[] NestedScrollRefreshLoadMoreLayout = {2130903323, 2130903324, 2130903430, 2130903606, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903864, 2130903865, 2130903866, 2130903867, 2130903868, 2130903873, 2130903874, 2130903878, 2130903879, 2130903880, 2130903881, 2130903882, 2130903883, 2130903884, 2130903885, 2130903886, 2130903887, 2130903988, 2130903989, 2130903990};

    /**
     * Slot 0 holds 2130903323, the smallest id in the array.
     */
    public static int NestedScrollRefreshLoadMoreLayout_default_to_loading_more_scrolling_duration = 0;

    public static int NestedScrollRefreshLoadMoreLayout_default_to_refreshing_scrolling_duration = 1;

    public static int NestedScrollRefreshLoadMoreLayout_drag_ratio = 2;

    public static int NestedScrollRefreshLoadMoreLayout_is_reverse_order = 3;

    public static int NestedScrollRefreshLoadMoreLayout_load_more_complete_delay_duration = 4;

    public static int NestedScrollRefreshLoadMoreLayout_load_more_complete_to_default_scrolling_duration = 5;

    public static int NestedScrollRefreshLoadMoreLayout_load_more_enabled = 6;

    public static int NestedScrollRefreshLoadMoreLayout_load_more_final_drag_offset = 7;

    public static int NestedScrollRefreshLoadMoreLayout_load_more_trigger_offset = 8;

    public static int NestedScrollRefreshLoadMoreLayout_refresh_complete_delay_duration = 9;

    public static int NestedScrollRefreshLoadMoreLayout_refresh_complete_to_default_scrolling_duration = 10;

    public static int NestedScrollRefreshLoadMoreLayout_refresh_enabled = 11;

    public static int NestedScrollRefreshLoadMoreLayout_refresh_final_drag_offset = 12;

    public static int NestedScrollRefreshLoadMoreLayout_refresh_trigger_offset = 13;

    public static int NestedScrollRefreshLoadMoreLayout_release_to_loading_more_scrolling_duration = 14;

    public static int NestedScrollRefreshLoadMoreLayout_release_to_refreshing_scrolling_duration = 15;

    /**
     * Slot 16 holds 2130903878, which is R$attr.rl_disallow_intercept_enable; slots 16 to 25 carry
     * R$attr's rl_ ids 2130903878 through 2130903887 in order, ending with rl_touch_enable at 25.
     */
    public static int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 16;

    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 17;

    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 18;

    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 19;

    public static int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 20;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 21;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 22;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 23;
    public static int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 24;
    public static int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 25;
    /**
     * Slots 26 to 28 hold 2130903988 to 2130903990, the three largest ids, which keeps the array
     * sorted.
     */
    public static int NestedScrollRefreshLoadMoreLayout_swipe_style = 26;
    public static int NestedScrollRefreshLoadMoreLayout_swiping_to_load_more_to_default_scrolling_duration = 27;
    public static int NestedScrollRefreshLoadMoreLayout_swiping_to_refresh_to_default_scrolling_duration = 28;

    private R$styleable() {
    }
}
