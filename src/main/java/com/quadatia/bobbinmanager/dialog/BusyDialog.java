/*
 * Shows one busy indicator at a time, built around an inflated indeterminate-progress layout, and
 * keeps it in a static field so any caller can close it with dismiss.
 */
package com.quadatia.bobbinmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quadatia.bobbinmanager.R;

public class BusyDialog
{
    private static Dialog dialog;

    public static void dismiss()
    {
        if (BusyDialog.dialog != null)
        {
            try
            {
                BusyDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        // Cleared even when dismiss threw, so a later show never touches an old dialog.
        BusyDialog.dialog = null;
    }

    public static void show(Context context, String title)
    {
        BusyDialog.dismiss();
        BusyDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(true)
                .a(title).b(View.inflate(context, R.layout.undetermined_progress_layout, null)).b();
        BusyDialog.dialog.show();
    }

}
