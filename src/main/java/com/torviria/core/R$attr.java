/*
 * Static integer identifiers for two attributes, which the styleable arrays also hold.
 */
package com.torviria.core;

public final class R$attr {
   public static int blurShareGroupId = 2130903135;
   public static int layout_os50_blur_effect = 2130903701;

   private R$attr() {
   }
}
