/*
 * Static integer identifiers for view ids and view-tag keys. VBlurLinearLayout passes the
 * tag_child_view_* keys to ViewTagUtils to mark each of its children with three things: whether
 * the child's material was cleared, the blur alpha it should follow, and whether it shows a
 * divider.
 */
package com.torviria.core;

public final class R$id {
   public static int keep_background = 2131230953;
   public static int torviria_vcore_animatedvectordrawable_listener_rom14 = 2131231047;
   public static int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131231048;
   public static int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131231049;
   public static int torviria_vcore_viewtouchlistener_alpha_rom14 = 2131231050;
   public static int torviria_vcore_viewtouchlistener_animType_rom14 = 2131231051;
   public static int torviria_vcore_viewtouchlistener_customtouchlistener_rom14 = 2131231052;
   public static int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 2131231053;
   public static int torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131231054;
   public static int torviria_vcore_viewtouchlistener_scale_rom14 = 2131231055;
   public static int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131231056;
   public static int torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131231057;
   /**
    * In VBlurLinearLayout these three keys carry a Boolean, a float and a Boolean, in that order.
    */
   public static int tag_child_view_clear_material = 2131231160;
   public static int tag_child_view_material_blur_alpha = 2131231161;
   public static int tag_child_view_show_divider = 2131231162;
   public static int tag_last_set_fontlevel_curfontlimit = 2131231163;
   public static int tag_last_set_fontlevel_curtextsize = 2131231164;
   public static int tag_last_set_fontlevel_curtotextsize = 2131231165;

   private R$id() {
   }
}
