/*
 * Shows transfer progress in the same progress layout as ProgressDialog. The layout has a bar plus
 * a text block for speed, elapsed time and total size, all taken from a TransferProgress. update
 * does nothing when no dialog is open, so progress events that arrive after dismiss are ignored.
 * The cancel button calls the listener but leaves the dialog open until dismiss is called.
 */
package com.quadatia.bobbinmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.quadatia.bobbinmanager.R;
import com.quadatia.bobbinmanager.files.FileUtils;
import com.quadatia.bobbinmanager.files.TransferProgress;
import com.rey.material.widget.TextView;

public class TransferDialog
{
    private static Dialog dialog;

    public interface TransferCancelListener
    {
        void onCancel();
    }

    public static void dismiss()
    {
        if (TransferDialog.dialog != null)
        {
            try
            {
                TransferDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        TransferDialog.dialog = null;
    }

    public static void update(Context context, TransferProgress progress)
    {
        if (TransferDialog.dialog != null)
        {
            final ProgressBar progressBar = (ProgressBar) TransferDialog.dialog.findViewById(R.id.progress_progress);
            progressBar.setIndeterminate(false);
            progressBar.setMax(1000);
            // A fraction of 0.25 sets the bar to 250 of 1000.
            progressBar.setProgress((int) (progress.fraction * 1000));

            // The text has three lines: speed formatted as a size per second, elapsed whole
            // seconds, and total size; e.g. 12,345 ms shows as 12 s because the division is
            // integer.
            String string = context.getString(R.string.progress_speed);
            // bytesPerSecond is truncated to long before formatting.
            string += FileUtils.formatSize(context, (long) progress.bytesPerSecond) + "/s\n";
            string += context.getString(R.string.progress_time);
            string += (progress.elapsedMillis / 1000) + " s \n";
            string += context.getString(R.string.progress_total_size) + FileUtils.formatSize(context, progress.totalBytes);

            final TextView text = (TextView) TransferDialog.dialog.findViewById(R.id.progress_text);
            text.setText(string);
        }
    }

    public static void show(Context context, String title, final TransferCancelListener listener)
    {
        TransferDialog.dismiss();
        TransferDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(false).b(View.inflate(context, R.layout.progress_layout, null)).a(title).b();
        TransferDialog.dialog.show();

        TransferDialog.dialog.findViewById(R.id.progress_cancel).setOnClickListener(new View.OnClickListener()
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
