/*
 * Asks the user for one line of text with a prefilled value and a helper hint, and hands the
 * entered text to an InputListener when OK is pressed. Cancel closes the dialog without calling
 * the listener. A single instance is tracked in a static field, which show replaces.
 */
package com.quadatia.bobbinmanager.dialog;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quadatia.bobbinmanager.R;
import com.rey.material.widget.EditText;

public class InputDialog
{
    private static Dialog dialog;

    public interface InputListener
    {
        void onInput(String text);
    }

    public static void dismiss()
    {
        if (InputDialog.dialog != null)
        {
            try
            {
                InputDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        InputDialog.dialog = null;
    }

    public static void show(Context context, String title, String hint, String text, InputListener listener)
    {
        InputDialog.dismiss();
        InputDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(true).a(title)
                .b(View.inflate(context, R.layout.input_text_layout, null)).b();
        InputDialog.dialog.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        InputDialog.dialog.show();

        // Declared final so the OK handler can capture it and read the field's contents at tap
        // time rather than the initial text.
        final EditText input = (EditText) InputDialog.dialog.findViewById(R.id.input_edit_text);
        input.setHelper(hint);
        input.setText(text);
        InputDialog.dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener runs before dismiss, so it is called while the dialog is still
                // open; an empty field yields an empty string.
                listener.onInput(input.getText().toString());
                InputDialog.dialog.dismiss();
            }
        });
        InputDialog.dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputDialog.dialog.dismiss();
            }
        });
    }

}
