/*
 * Passes the text and fixed arguments (2, END truncation, false, 2000L) through SnackBar's chained
 * setters, then calls the final a().
 */
package com.quadatia.bobbinmanager.util;

import android.text.TextUtils;

import com.rey.material.widget.SnackBar;

public class SnackBarHelper {
    public static void show(String text, SnackBar snackbar) {
        snackbar.a(text)
                .e(2)
                .a(TextUtils.TruncateAt.END)
                .a(false)
                .a(2000L)
                .a();

    }
}
