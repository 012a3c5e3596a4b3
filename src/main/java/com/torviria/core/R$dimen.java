/*
 * Static integer identifiers for the two divider heights, chosen in VBlurLinearLayout together
 * with the matching color.
 */
package com.torviria.core;

public final class R$dimen {
   public static int torviria_vblur_linearlayout_divider_height_rom13_0 = 2131100277;
   public static int torviria_vblur_linearlayout_divider_height_rom15_0 = 2131100278;

   private R$dimen() {
   }
}
