/*
 * Asks the user to confirm a scrollable message; Yes calls the YesNoListener and closes the
 * dialog, while No just closes it. A single instance is kept in a static field that show replaces
 * and dismiss clears.
 */
package com.quadatia.bobbinmanager.dialog;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.quadatia.bobbinmanager.R;
import com.rey.material.widget.TextView;

public class YesNoDialog
{
    private static Dialog dialog;

    /**
     * onYes receives the message text that was displayed, since the value is read back from the
     * message view.
     */
    public interface YesNoListener
    {
        void onYes(String text);
    }

    public static void dismiss()
    {
        if (YesNoDialog.dialog != null)
        {
            try
            {
                YesNoDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        YesNoDialog.dialog = null;
    }

    public static void show(Context context, String title, String text, YesNoListener listener)
    {
        YesNoDialog.dismiss();
        YesNoDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(true)
                .b(View.inflate(context, R.layout.yes_no_layout, null)).a(title).b();
        // Resize mode for the soft keyboard, as in the other dialogs.
        YesNoDialog.dialog.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        YesNoDialog.dialog.show();
        final TextView textView = (TextView) YesNoDialog.dialog.findViewById(R.id.yes_no_text);
        textView.setText(text);
        // Makes long messages scroll inside the view instead of being clipped.
        textView.setMovementMethod(new ScrollingMovementMethod());
        YesNoDialog.dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onYes(textView.getText().toString());
                YesNoDialog.dialog.dismiss();
            }
        });
        // Declining calls no listener method, so callers are not told when No is tapped.
        YesNoDialog.dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                YesNoDialog.dialog.dismiss();
            }
        });
    }
}
