/*
 * Shows a progress bar with a cancel button and lets the caller move the bar as work advances.
 * show must run before setProgress, since setProgress reads the static dialog field directly. The
 * cancel button only notifies the listener; closing the dialog is left to a call to dismiss.
 */
package com.quadatia.bobbinmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.quadatia.bobbinmanager.R;
import com.rey.material.widget.TextView;

public class ProgressDialog
{
    private static Dialog dialog;

    public interface ProgressCancelListener
    {
        void onCancel();
    }

    public static void dismiss()
    {
        if (ProgressDialog.dialog != null)
        {
            try
            {
                ProgressDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        ProgressDialog.dialog = null;
    }

    /**
     * Switches the bar to determinate mode and maps a 0 to 1 fraction onto a 0 to 1000 scale, e.g.
     * 0.375 becomes 375; the cast truncates, so 0.9999 gives 999. The detail text is hidden on
     * every call.
     */
    public static void setProgress(Context context, float progress)
    {
        final ProgressBar progressBar = (ProgressBar) ProgressDialog.dialog.findViewById(R.id.progress_progress);
        progressBar.setIndeterminate(false);
        progressBar.setMax(1000);
        progressBar.setProgress((int) (progress * 1000));

        final TextView text = (TextView) ProgressDialog.dialog.findViewById(R.id.progress_text);
        text.setVisibility(View.GONE);
    }

    public static void show(Context context, String title, final ProgressCancelListener listener)
    {
        ProgressDialog.dismiss();
        ProgressDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(false)
                .b(View.inflate(context, R.layout.progress_layout, null)).a(title).b();
        ProgressDialog.dialog.show();

        ProgressDialog.dialog.findViewById(R.id.progress_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onCancel();
                }
            }
        );
    }

}
