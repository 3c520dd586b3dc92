/*
 * Small replacement for the maker's library start-up (not served by any registry; see README.md):
 * records the moment of first use, from which RateDialog counts the days until it is due.
 */
package com.obralix.lib;

import android.content.Context;

public class LibraryInitializer {
    public static void init(Context context) {
        RateDialog.firstUseTime(context);
    }
}
