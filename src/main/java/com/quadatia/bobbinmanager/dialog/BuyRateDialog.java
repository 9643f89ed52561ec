/*
 * Presents a message with buy and rate buttons and reports the user's choice through a
 * BuyRateListener. show first closes any dialog still open from a previous call. It then wires
 * each of the two buttons to call the listener and dismiss, and routes cancellation to onCancel.
 * The dialog lives in a static field shared by show and dismiss, so at most one is tracked at a
 * time.
 */
package com.quadatia.bobbinmanager.dialog;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quadatia.bobbinmanager.R;
import com.rey.material.widget.TextView;

public class BuyRateDialog
{

    private static Dialog dialog;

    /**
     * A button tap runs onBuy or onRate; cancelling the dialog instead runs onCancel.
     */
    public interface BuyRateListener
    {
        void onBuy();

        void onRate();

        void onCancel();
    }

    public static void dismiss()
    {
        if (BuyRateDialog.dialog != null)
        {
            try
            {
                BuyRateDialog.dialog.dismiss();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        BuyRateDialog.dialog = null;
    }

    public static void show(Context context, String title, String text, BuyRateListener listener)
    {
        BuyRateDialog.dismiss();
        BuyRateDialog.dialog = new android.support.v7.a.c.a_2(context, R.style.MyDialogTheme).a(true).b(View.inflate(context, R.layout.buy_rate_layout, null)).a(title).b();
        // Lets the window resize when the soft keyboard opens, so the buttons stay reachable.
        BuyRateDialog.dialog.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        BuyRateDialog.dialog.show();
        // The text view is looked up on the dialog after show; if the layout lacks this id, the
        // lookup gives null and setText throws.
        TextView textView = (TextView) BuyRateDialog.dialog.findViewById(R.id.buy_rate_text);
        textView.setText(text);
        BuyRateDialog.dialog.findViewById(R.id.dialog_buy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onBuy();
                // Dismissing here does not fire the cancel listener, so onCancel only runs on
                // back press or outside touch.
                BuyRateDialog.dialog.dismiss();
            }
        });
        BuyRateDialog.dialog.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onRate();
                BuyRateDialog.dialog.dismiss();
            }
        });
        BuyRateDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                listener.onCancel();
            }
        });
    }
}
