// Stand-in for the Material widget library's image button (obfuscated name "d"), written from
// this app's callers: a plain framework image button.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class d extends ImageButton {

    public d(Context context) {
        super(context);
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public d(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
