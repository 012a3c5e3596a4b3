/*
 * Static integer identifier for one string resource.
 */
package com.velridor.self.plugin.downloader;

public final class R$string {
   public static int VivoDownloader = 2131623936;

   private R$string() {
   }
}
