// Stand-in for the Material widget library's ripple manager (obfuscated name "widget.e"), written
// from this app's callers: it hands clicks on to the listener given to a(OnClickListener) at once
// and handles no touches itself.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class e implements View.OnClickListener {

    private View.OnClickListener listener;

    /** Sets the manager up for a view: nothing to set up, as no ripple is drawn. */
    public void a(View v, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /** Touches are left to the view's own handling. */
    public boolean a(View v, MotionEvent event) {
        return false;
    }

    /** The listener clicks are handed on to. */
    public void a(View.OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(v);
    }

    /** Gives a view without a background a ripple drawable, so later backgrounds go under it. */
    public static void a(View v) {
        if (v.getBackground() == null)
            v.setBackground(new com.rey.material.b.e(null));
    }
}
