/*
 * Attribute arrays, each with an index constant; every array holds one attribute id, so each index
 * is 0.
 */
package com.torviria.core;

public final class R$styleable {
   public static int[] VBlurRelativeLayout = new int[]{2130903135};
   public static int VBlurRelativeLayout_blurShareGroupId = 0;
   public static int[] VBlurRelativeLayout_Layout = new int[]{2130903701};
   public static int VBlurRelativeLayout_Layout_layout_os50_blur_effect = 0;

   private R$styleable() {
   }
}
