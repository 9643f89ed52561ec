// Stand-in for the Material widget library's EditText, written from this app's callers:
// a vertical LinearLayout holding the text input (child 0) and a helper line under it (child 1).
package com.rey.material.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class EditText extends LinearLayout {

    private android.widget.EditText input;
    private android.widget.TextView helper;

    public EditText(Context context) {
        super(context);
        init(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        input = new android.widget.EditText(context);
        input.setSingleLine(true);
        helper = new android.widget.TextView(context);
        helper.setVisibility(View.GONE);
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(helper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the text on the helper line under the input; null or empty hides the line. */
    public void setHelper(CharSequence text) {
        helper.setText(text);
        helper.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public Editable getText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }
}
