/*
 * Small replacement for the maker's toast helper (not served by any registry; see README.md).
 */
package com.common;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
