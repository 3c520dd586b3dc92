/*
 * Holds one global ad switch that starts on and that any code can change.
 */
package com.obralix.music;

public class AppConfig {
    /**
     * Whether the app places its banners (empty pages show the extra banner).
     */
    public static boolean adsEnabled = true;
}
