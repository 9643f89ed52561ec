/*
 * Shows formatted, scrollable message text with install and not-now buttons, reporting taps
 * through a MessageListener. Tapping the text itself calls onTextClick and leaves the dialog open.
 * Install calls onInstall and then closes it, and not-now only closes it. A single instance is
 * kept in a static field that show replaces and dismiss clears.
 */
package com.quadatia.bobbinmanager.dialog;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.quadatia.bobbinmanager.R;
import com.rey.material.widget.TextView;

public class MessageDialog
{
    private static Dialog dialog;

    public interface MessageListener
    {
        void onInstall();
        void onTextClick();
    }

    public static void dismiss()
    {
        if (MessageDialog.dialog != null)
        {
            try
            {
                MessageDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        MessageDialog.dialog = null;
    }

    /**
     * Taking a Spanned keeps styling spans in the text when it is set on the view.
     */
    public static void show(Context context, String title, Spanned text, MessageListener listener)
    {
        MessageDialog.dismiss();
        MessageDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme)
                .a(true).b(View.inflate(context, R.layout.message_layout, null)).a(title).b();
        // Resizes the window for the soft keyboard, matching the other dialogs.
        MessageDialog.dialog.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        MessageDialog.dialog.show();
        TextView textView = ((TextView) MessageDialog.dialog.findViewById(R.id.message_text));
        textView.setText(text);
        // Without a movement method the text view would not scroll, so long messages would be cut
        // off.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onTextClick();
            }
        });
        MessageDialog.dialog.findViewById(R.id.dialog_install).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onInstall();
                MessageDialog.dialog.dismiss();
            }
        });
        // No listener call here: declining is silent to the caller.
        MessageDialog.dialog.findViewById(R.id.dialog_not_now).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MessageDialog.dialog.dismiss();
            }
        });
    }
}
