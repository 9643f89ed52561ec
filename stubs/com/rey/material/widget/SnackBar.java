// Stand-in for the Material widget library's SnackBar, written from this app's callers:
// a bar holding a TextView with the message; a() shows it and hides it again after the duration.
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SnackBar extends FrameLayout {

    private android.widget.TextView message;
    private CharSequence text;
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private boolean singleLine;
    private long duration = -1;
    private final Runnable hide = () -> setVisibility(View.GONE);

    public SnackBar(Context context) {
        super(context);
        init(context);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xFF323232);
        message = new android.widget.TextView(context);
        message.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad / 2, pad, pad / 2);
        addView(message, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setVisibility(View.GONE);
    }

    /** The message shown by the next a(). */
    public SnackBar a(CharSequence text) {
        this.text = text;
        return this;
    }

    /** The most lines the message takes. */
    public SnackBar e(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    /** Where a message too long for its lines is cut. */
    public SnackBar a(TextUtils.TruncateAt where) {
        this.ellipsize = where;
        return this;
    }

    public SnackBar a(boolean singleLine) {
        this.singleLine = singleLine;
        return this;
    }

    /** How long a() keeps the bar shown; zero or less keeps it until the next message. */
    public SnackBar a(long durationMillis) {
        this.duration = durationMillis;
        return this;
    }

    /** Shows the message and schedules hiding the bar after the duration. */
    public void a() {
        // Single-line first: turning it off resets the maximum line count.
        message.setSingleLine(singleLine);
        message.setMaxLines(singleLine ? 1 : maxLines);
        message.setEllipsize(ellipsize);
        message.setText(text);
        removeCallbacks(hide);
        setVisibility(View.VISIBLE);
        if (duration > 0)
            postDelayed(hide, duration);
    }
}
