/*
 * Holds integer resource identifiers, grouped by resource kind into nested holder classes, so code
 * can name a layout, string, drawable or attribute by field instead of by literal. Each nested
 * class carries only public static int fields (plus int arrays in styleable) and a private
 * constructor, and nothing in this file computes the values. The styleable class ties the holders
 * together: its arrays repeat attr values in a fixed order, and its index fields give each
 * attribute's position within the array sharing its prefix. Because the fields are not final, Java
 * does not inline them into callers, so each use reads the field's current value.
 */
package com.vivo.familycare.widget;

/**
 * Final with a private constructor, so the outer class acts only as a namespace for the nested
 * holders.
 */
public final class ResourceIds {

    /**
     * Blocks instantiation, since every member is static and an instance would carry no state.
     */
    private ResourceIds() {
        //Do nothing
    }

    /**
     * Attribute identifiers. Each of the 40 values here is also copied as a literal into exactly
     * one styleable array rather than referenced by field. Changing a value here therefore leaves
     * that array holding the old number until it is edited to match.
     */
    public static final class attr {
        /**
         * Entries are ordered by name and their values rise down the list. For example, bg_color
         * (2130903134) precedes border_color (2130903137).
         */
        public static int bg_color = 2130903134;
        public static int border_color = 2130903137;
        public static int border_visible = 2130903138;
        public static int border_width = 2130903139;
        public static int circle_radius = 2130903212;
        public static int customLongClickBgColor = 2130903309;
        public static int customSelectedColor = 2130903312;
        public static int customUnselectedColor = 2130903315;
        public static int draw_color = 2130903433;
        /**
         * Together with play_after and repeat_count, this makes up the three entries of
         * styleable.FrameAnimImageView.
         */
        public static int duration = 2130903446;
        public static int enable_Anim = 2130903456;
        public static int followRtl = 2130903523;
        /**
         * Every attribute prefixed indicator belongs to styleable.VPageIndicator, at positions 4
         * to 20 in the same order as listed here.
         */
        public static int indicatorAnimationDuration = 2130903574;
        public static int indicatorAnimationType = 2130903575;
        public static int indicatorCount = 2130903577;
        public static int indicatorHotPaddingStartEnd = 2130903580;
        public static int indicatorHotPaddingTopBottom = 2130903581;
        public static int indicatorLongClickCorner = 2130903583;
        public static int indicatorOrientation = 2130903584;
        public static int indicatorPaddingStartEnd = 2130903585;
        public static int indicatorPaddingTopBottom = 2130903586;
        public static int indicatorRadius = 2130903587;
        public static int indicatorScaleFactor = 2130903588;
        public static int indicatorSelect = 2130903589;
        public static int indicatorSelectedColorType = 2130903590;
        public static int indicatorSpacing = 2130903592;
        public static int indicatorStrokeWidth = 2130903593;
        public static int indicatorViewPager = 2130903594;
        public static int indicatorViewPager2 = 2130903595;
        public static int is_mask = 2130903605;
        public static int line_color = 2130903709;
        public static int line_max_width = 2130903710;
        public static int line_min_width = 2130903711;
        public static int play_after = 2130903843;
        public static int repeat_count = 2130903875;
        public static int scrollNumberPicker = 2130903896;
        public static int show_line = 2130903932;
        public static int show_round_rect_bg = 2130903933;
        public static int themeSelectedIcon = 2130904058;
        /**
         * Along with themeSelectedIcon, this holds the largest attr values, and the pair also form
         * the last two entries of the VPageIndicator array.
         */
        public static int themeUnselectedIcon = 2130904059;

        /**
         * Private so the holder cannot be instantiated; every nested class closes the same way.
         */
        private attr() {}
    }

    /**
     * Drawable identifiers, ordered by name with rising values. Some neighbours leave gaps, e.g.
     * bind_child_example_4_2 is 2131165274 and the next entry, custom_dialog_bg, is 2131165283.
     */
    public static final class drawable {
        public static int bg_add = 2131165271;
        public static int bg_not_login_boy = 2131165272;
        public static int bind_child_example = 2131165273;
        public static int bind_child_example_4_2 = 2131165274;
        public static int custom_dialog_bg = 2131165283;
        public static int download_resource_example = 2131165290;
        public static int ic_download = 2131165292;
        public static int indicator_selector_bg = 2131165298;
        public static int indicator_unselector_bg = 2131165299;
        /**
         * The 26 pad_2_2_boy_status_99 entries carry odd suffixes from 001 to 051 and take
         * consecutive values from 2131165335. Suffix n therefore maps to 2131165335 + (n - 1) / 2;
         * for 025 that gives 2131165335 + 12 = 2131165347. Stepping by one walks these suffixes in
         * ascending order.
         */
        public static int pad_2_2_boy_status_99_001 = 2131165335;
        public static int pad_2_2_boy_status_99_003 = 2131165336;
        public static int pad_2_2_boy_status_99_005 = 2131165337;
        public static int pad_2_2_boy_status_99_007 = 2131165338;
        public static int pad_2_2_boy_status_99_009 = 2131165339;
        public static int pad_2_2_boy_status_99_011 = 2131165340;
        public static int pad_2_2_boy_status_99_013 = 2131165341;
        public static int pad_2_2_boy_status_99_015 = 2131165342;
        public static int pad_2_2_boy_status_99_017 = 2131165343;
        public static int pad_2_2_boy_status_99_019 = 2131165344;
        public static int pad_2_2_boy_status_99_021 = 2131165345;
        public static int pad_2_2_boy_status_99_023 = 2131165346;
        public static int pad_2_2_boy_status_99_025 = 2131165347;
        public static int pad_2_2_boy_status_99_027 = 2131165348;
        public static int pad_2_2_boy_status_99_029 = 2131165349;
        public static int pad_2_2_boy_status_99_031 = 2131165350;
        public static int pad_2_2_boy_status_99_033 = 2131165351;
        public static int pad_2_2_boy_status_99_035 = 2131165352;
        public static int pad_2_2_boy_status_99_037 = 2131165353;
        public static int pad_2_2_boy_status_99_039 = 2131165354;
        public static int pad_2_2_boy_status_99_041 = 2131165355;
        public static int pad_2_2_boy_status_99_043 = 2131165356;
        public static int pad_2_2_boy_status_99_045 = 2131165357;
        public static int pad_2_2_boy_status_99_047 = 2131165358;
        public static int pad_2_2_boy_status_99_049 = 2131165359;
        public static int pad_2_2_boy_status_99_051 = 2131165360;
        /**
         * Adding one to the last boy value, 2131165360, lands on this girl entry, followed by the
         * two pad_4_2 entries, not on a further boy entry.
         */
        public static int pad_2_2_girl_status_99_001 = 2131165361;
        public static int pad_4_2_boy_status_99_52 = 2131165362;
        public static int pad_4_2_girl_status_99_60 = 2131165363;
        /**
         * The 30 phone_boy_status_1 entries have even suffixes from 2 to 60 but are ordered by
         * name as text, not by number. The _1_10 entry opens at 2131165364, _1_2 sits at
         * 2131165369 between _1_18 and _1_20, and _1_8 closes at 2131165393. Stepping through
         * consecutive values therefore visits suffixes 10, 12 … 18, 2, 20 … in text order.
         */
        public static int phone_boy_status_1_10 = 2131165364;
        public static int phone_boy_status_1_12 = 2131165365;
        public static int phone_boy_status_1_14 = 2131165366;
        public static int phone_boy_status_1_16 = 2131165367;
        public static int phone_boy_status_1_18 = 2131165368;
        public static int phone_boy_status_1_2 = 2131165369;
        public static int phone_boy_status_1_20 = 2131165370;
        public static int phone_boy_status_1_22 = 2131165371;
        public static int phone_boy_status_1_24 = 2131165372;
        public static int phone_boy_status_1_26 = 2131165373;
        public static int phone_boy_status_1_28 = 2131165374;
        public static int phone_boy_status_1_30 = 2131165375;
        public static int phone_boy_status_1_32 = 2131165376;
        public static int phone_boy_status_1_34 = 2131165377;
        public static int phone_boy_status_1_36 = 2131165378;
        public static int phone_boy_status_1_38 = 2131165379;
        /**
         * By the same text ordering, _1_4 follows _1_38, and _1_6 follows _1_58.
         */
        public static int phone_boy_status_1_4 = 2131165380;
        public static int phone_boy_status_1_40 = 2131165381;
        public static int phone_boy_status_1_42 = 2131165382;
        public static int phone_boy_status_1_44 = 2131165383;
        public static int phone_boy_status_1_46 = 2131165384;
        public static int phone_boy_status_1_48 = 2131165385;
        public static int phone_boy_status_1_50 = 2131165386;
        public static int phone_boy_status_1_52 = 2131165387;
        public static int phone_boy_status_1_54 = 2131165388;
        public static int phone_boy_status_1_56 = 2131165389;
        public static int phone_boy_status_1_58 = 2131165390;
        public static int phone_boy_status_1_6 = 2131165391;
        public static int phone_boy_status_1_60 = 2131165392;
        public static int phone_boy_status_1_8 = 2131165393;
        /**
         * Values jump from 2131165393 to 2131165401 here, so this group does not continue the
         * phone_boy run.
         */
        public static int widget_bg_shader = 2131165401;
        public static int widget_repository_example = 2131165402;
        public static int widget_repository_example_4_2 = 2131165403;

        private drawable() {}
    }

    /**
     * View and option identifiers, ordered by name as text. The uppercase BLACK and WHITE sort
     * ahead of every lowercase name, which puts them first with the lowest values.
     */
    public static final class id {
        public static int BLACK = 2131230721;
        public static int WHITE = 2131230735;
        public static int bindTip_layout = 2131230808;
        public static int child = 2131230824;
        public static int child_nickname = 2131230825;
        public static int child_status = 2131230826;
        public static int child_status_layout = 2131230827;
        public static int default_child = 2131230866;
        public static int dialog_cancel = 2131230876;
        public static int fade = 2131230904;
        public static int frameBg = 2131230915;
        public static int frame_image_view = 2131230916;
        public static int goto_app_setting = 2131230920;
        public static int horizontal = 2131230932;
        /**
         * The three indicator entries hold adjacent values, from 2131230942 to 2131230944.
         */
        public static int indicator_first = 2131230942;
        public static int indicator_second = 2131230943;
        public static int indicator_third = 2131230944;
        public static int iv_bind = 2131230950;
        public static int mProgressHoldView = 2131230972;
        public static int none = 2131231033;
        public static int not_login = 2131231035;
        public static int page_indicator = 2131231063;
        public static int root_layout = 2131231087;
        public static int scale = 2131231093;
        public static int shader_layout = 2131231116;
        public static int storage_check_description = 2131231149;
        public static int storage_check_dialog_title = 2131231150;
        public static int transition_image_view = 2131231208;
        public static int tvDonwload = 2131231215;
        public static int tv_add = 2131231216;
        public static int tv_addChild = 2131231217;
        public static int vertical = 2131231226;
        public static int viewPage_id = 2131231227;
        public static int worm = 2131231236;

        private id() {}
    }

    /**
     * String identifiers, ordered by name as text like the other holders.
     */
    public static final class string {
        public static int add = 2131623964;
        public static int app_name = 2131623965;
        public static int app_name_in_launcher = 2131623966;
        public static int cancel = 2131623970;
        public static int child_status = 2131623974;
        public static int confirm = 2131623977;
        public static int down_load_when_connect_wifi = 2131623978;
        public static int down_load_widget_resource_description = 2131623979;
        public static int down_load_widget_resource_description_with_wifi = 2131623980;
        public static int download_confirm = 2131623981;
        public static int download_failed_tip_content = 2131623982;
        public static int download_failed_tip_title = 2131623983;
        public static int go_setting = 2131623988;
        public static int hour_text = 2131623990;
        public static int install = 2131623992;
        public static int install_host_app_declaration = 2131623993;
        public static int low_storage_content = 2131623995;
        public static int low_storage_title = 2131623996;
        public static int minute_text = 2131624012;
        public static int module_id = 2131624013;
        public static int not_child = 2131624049;
        public static int not_login_device = 2131624050;
        /**
         * The eleven pad_use_status entries follow text order, so _10 and _100 come straight after
         * _1: _1 is 2131624058, _10 is 2131624059, _100 is 2131624060, and _2 through _9 run from
         * 2131624061 to 2131624068. An id cannot be computed as the _1 value plus the suffix minus
         * one, since _2 is 2131624058 + 3.
         */
        public static int pad_use_status_1 = 2131624058;
        public static int pad_use_status_10 = 2131624059;
        public static int pad_use_status_100 = 2131624060;
        public static int pad_use_status_2 = 2131624061;
        public static int pad_use_status_3 = 2131624062;
        public static int pad_use_status_4 = 2131624063;
        public static int pad_use_status_5 = 2131624064;
        public static int pad_use_status_6 = 2131624065;
        public static int pad_use_status_7 = 2131624066;
        public static int pad_use_status_8 = 2131624067;
        public static int pad_use_status_9 = 2131624068;
        public static int refresh_child_status = 2131624074;
        public static int remind = 2131624075;
        public static int set_up_network = 2131624077;
        public static int storage_authority_description = 2131624079;
        public static int used_to_display = 2131624080;
        public static int vivo_upgrade_cancel = 2131624081;
        public static int widget_description = 2131624082;

        private string() {}
    }

    /**
     * XML resource identifiers; the three values are consecutive from 2131820544.
     */
    public static final class xml {
        public static int familycare_widget22_info = 2131820544;
        public static int file_paths = 2131820545;
        public static int network_security_config = 2131820546;

        private xml() {}
    }

    /**
     * Animation identifiers. The hide group and the pop group each hold three consecutive values
     * (2130771980 to 2130771982 and 2130771983 to 2130771985), while the two entries suffixed 2236
     * sit apart at 2130772034 and 2130772035.
     */
    public static final class anim {
        public static int bottom_dialog_hide_anim = 2130771980;
        public static int bottom_dialog_hide_translate_interpolator_1 = 2130771981;
        public static int bottom_dialog_hide_translate_interpolator_2 = 2130771982;
        public static int bottom_dialog_pop_anim = 2130771983;
        public static int bottom_dialog_pop_translate_interpolator_1 = 2130771984;
        public static int bottom_dialog_pop_translate_interpolator_2 = 2130771985;
        public static int vigour_menu_window_enter_2236 = 2130772034;
        public static int vigour_menu_window_exit_2236 = 2130772035;

        private anim() {}
    }

    /**
     * Layout identifiers; dialog_storage_authority_check and familycare_widget_22 are adjacent,
     * and the others are spaced apart.
     */
    public static final class layout {
        public static int dialog_storage_authority_check = 2131427372;
        public static int familycare_widget_22 = 2131427373;
        public static int single_anim_view = 2131427444;
        public static int widget_bindtip_layout = 2131427460;
        public static int widget_child_indicator = 2131427461;
        public static int widget_download_shader = 2131427462;

        private layout() {}
    }

    /**
     * Colour identifiers, ordered by name with values that rise down the list.
     */
    public static final class color {
        public static int adapt_night_black = 2131034139;
        public static int adapt_night_white = 2131034140;
        public static int anim_round_rect_button_background = 2131034143;
        public static int black = 2131034148;
        public static int black_30 = 2131034149;
        public static int color_333333 = 2131034163;
        public static int dark_env_text_color = 2131034164;
        public static int default_image_color = 2131034165;
        public static int indicator_selected = 2131034216;
        public static int indicator_unselected = 2131034217;
        public static int not_login_bg = 2131034303;
        public static int transparent = 2131034384;
        public static int tv_add_text_color = 2131034385;
        public static int update_child_statue = 2131034386;
        public static int white = 2131034387;
        public static int widget_background_boy = 2131034388;
        public static int widget_background_dark_blue = 2131034389;
        public static int widget_bg = 2131034390;

        private color() {}
    }

    /**
     * The only mipmap entry.
     */
    public static final class mipmap {
        public static int app_launcher = 2131492864;

        private mipmap() {}
    }

    /**
     * Dimension identifiers; the two indicator sizes and the two nickname widths each form an
     * adjacent pair of values.
     */
    public static final class dimen {
        public static int corner_radius = 2131099742;
        public static int custom_dialog_corner = 2131099743;
        public static int indicator_select_width_height = 2131099804;
        public static int indicator_unselect_width_height = 2131099805;
        public static int tv_nickname_nex_width = 2131100289;
        public static int tv_nickname_width = 2131100290;

        private dimen() {}
    }

    /**
     * Style identifiers. Custom_Dialog, Custom_Dialog_Animation and Custom_Dialog_Animation_PD2236
     * hold the consecutive values 2131689712 to 2131689714, right after CustomWidgetTranslucent,
     * which sorts first because W precedes the underscore.
     */
    public static final class style {
        public static int AppTheme = 2131689489;
        public static int CustomWidgetTranslucent = 2131689711;
        public static int Custom_Dialog = 2131689712;
        public static int Custom_Dialog_Animation = 2131689713;
        public static int Custom_Dialog_Animation_PD2236 = 2131689714;
        public static int VButton_XL = 2131690016;

        private style() {}
    }

    /**
     * Attribute arrays and the indexes into them. A field named Array_attr holds the position at
     * which that attribute's identifier appears in the array named Array, so Array[index] equals
     * the matching attr field.
     */
    public static final class styleable {
        /**
         * Worked case: AnimRoundRectButton_line_color is 2, and AnimRoundRectButton[2] is
         * 2130903709, the value of attr.line_color. Indexes for each array run from 0 without
         * gaps.
         */
        public static int AnimRoundRectButton_bg_color = 0;
        public static int AnimRoundRectButton_enable_Anim = 1;
        public static int AnimRoundRectButton_line_color = 2;
        public static int AnimRoundRectButton_line_max_width = 3;
        public static int AnimRoundRectButton_line_min_width = 4;
        public static int AnimRoundRectButton_show_line = 5;
        public static int AnimRoundRectButton_show_round_rect_bg = 6;
        /**
         * FrameAnimImageView has three entries, at indexes 0 to 2, for duration, play_after and
         * repeat_count.
         */
        public static int FrameAnimImageView_duration = 0;
        public static int FrameAnimImageView_play_after = 1;
        public static int FrameAnimImageView_repeat_count = 2;
        /**
         * RoundImageView_scrollNumberPicker, at 6, points to attr.scrollNumberPicker (2130903896),
         * the last of seven entries.
         */
        public static int RoundImageView_border_color = 0;
        public static int RoundImageView_border_visible = 1;
        public static int RoundImageView_border_width = 2;
        public static int RoundImageView_circle_radius = 3;
        public static int RoundImageView_draw_color = 4;
        public static int RoundImageView_is_mask = 5;
        public static int RoundImageView_scrollNumberPicker = 6;
        /**
         * VPageIndicator indexes run from 0 to 22 over 23 entries. For example,
         * VPageIndicator_indicatorRadius is 13, and VPageIndicator[13] is 2130903587, which is
         * attr.indicatorRadius.
         */
        public static int VPageIndicator_customLongClickBgColor = 0;
        public static int VPageIndicator_customSelectedColor = 1;
        public static int VPageIndicator_customUnselectedColor = 2;
        public static int VPageIndicator_followRtl = 3;
        public static int VPageIndicator_indicatorAnimationDuration = 4;
        public static int VPageIndicator_indicatorAnimationType = 5;
        public static int VPageIndicator_indicatorCount = 6;
        public static int VPageIndicator_indicatorHotPaddingStartEnd = 7;
        public static int VPageIndicator_indicatorHotPaddingTopBottom = 8;
        public static int VPageIndicator_indicatorLongClickCorner = 9;
        public static int VPageIndicator_indicatorOrientation = 10;
        public static int VPageIndicator_indicatorPaddingStartEnd = 11;
        public static int VPageIndicator_indicatorPaddingTopBottom = 12;
        public static int VPageIndicator_indicatorRadius = 13;
        public static int VPageIndicator_indicatorScaleFactor = 14;
        public static int VPageIndicator_indicatorSelect = 15;
        public static int VPageIndicator_indicatorSelectedColorType = 16;
        public static int VPageIndicator_indicatorSpacing = 17;
        public static int VPageIndicator_indicatorStrokeWidth = 18;
        public static int VPageIndicator_indicatorViewPager = 19;
        public static int VPageIndicator_indicatorViewPager2 = 20;
        public static int VPageIndicator_themeSelectedIcon = 21;
        public static int VPageIndicator_themeUnselectedIcon = 22;

        /**
         * Values are in ascending order and line up position by position with the index fields
         * above. Adding an attribute means inserting its value in order and renumbering every
         * later index; otherwise an index would point at a different attribute's identifier.
         */
        public static int[] AnimRoundRectButton = { 2130903134, 2130903456, 2130903709, 2130903710, 2130903711,
                2130903932, 2130903933 };

        /**
         * Ascending like the other arrays: 2130903446, 2130903843 and 2130903875 match
         * attr.duration, play_after and repeat_count.
         */
        public static int[] FrameAnimImageView = { 2130903446, 2130903843, 2130903875 };

        /**
         * Each position matches its RoundImageView_ index, from border_color at 0 through
         * scrollNumberPicker at 6.
         */
        public static int[] RoundImageView = { 2130903137, 2130903138, 2130903139, 2130903212, 2130903433, 2130903605,
                2130903896 };

        /**
         * Twenty-three values, one per VPageIndicator_ index. Positions 0 to 3 hold the three
         * custom colours and followRtl, 4 to 20 hold the indicator attributes in attr's order, and
         * 21 and 22 hold the two theme icons.
         */
        public static int[] VPageIndicator = { 2130903309, 2130903312, 2130903315, 2130903523, 2130903574, 2130903575,
                2130903577, 2130903580, 2130903581, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587,
                2130903588, 2130903589, 2130903590, 2130903592, 2130903593, 2130903594, 2130903595, 2130904058,
                2130904059 };

        /**
         * Private like the other holders, so the arrays are reachable only through their static
         * fields.
         */
        private styleable() {}
    }
}
