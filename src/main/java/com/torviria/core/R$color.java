/*
 * Static integer identifiers for the two divider colors that VBlurLinearLayout chooses between by
 * ROM version.
 */
package com.torviria.core;

public final class R$color {
   public static int torviria_vblur_linearlayout_divider_color_rom13_0 = 2131034352;
   public static int torviria_vblur_linearlayout_divider_color_rom15_0 = 2131034353;

   private R$color() {
   }
}
