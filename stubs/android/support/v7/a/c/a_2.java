// Stand-in for the Android support library's AlertDialog builder (obfuscated here as
// android.support.v7.a.c.a_2): hands each call on to android.app.AlertDialog.Builder.
// Written from this app's callers.
package android.support.v7.a.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class a_2 {
    private final AlertDialog.Builder builder;

    public a_2(Context context, int themeResId) {
        builder = new AlertDialog.Builder(context, themeResId);
    }

    /** Cancelable. */
    public a_2 a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /** Title. */
    public a_2 a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Content view. */
    public a_2 b(View view) {
        builder.setView(view);
        return this;
    }

    /** A list of items; a tap calls the listener with the item's index and dismisses. */
    public a_2 a(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    /** Creates the dialog (not shown). */
    public AlertDialog b() {
        return builder.create();
    }
}
