// Stand-in for the Material widget library's dialog (obfuscated name "a.a_2"), written from this
// app's callers: a framework Dialog without a title, with chainable setters.
package com.rey.material.a;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class a_2 extends Dialog {

    public a_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Sets the content view from a layout resource. */
    public a_2 b(int layoutRes) {
        setContentView(layoutRes);
        return this;
    }

    /** Sets the window height (a WindowManager.LayoutParams value such as WRAP_CONTENT). */
    public a_2 c(int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = height;
            window.setAttributes(params);
        }
        return this;
    }

    /** Sets whether the dialog can be cancelled. */
    public a_2 a(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }
}
