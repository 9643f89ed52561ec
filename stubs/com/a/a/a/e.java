// Stand-in for the selectable ViewHolder of the recyclerview-multiselect library (obfuscated here
// as com.a.a.a.e): registers with a selection (com.a.a.a.a_2) and shows whether its position is
// selected. Written from this app's callers.
package com.a.a.a;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.View;

/**
 * The item view is activated exactly when its position is selected. While selection mode is on, or
 * when its position is selected, its background is the selection-mode drawable (by default the
 * selected colour when activated, transparent otherwise); otherwise it is the default drawable (by
 * default the item view's own background, or transparent).
 */
public class e extends RecyclerView.ViewHolder {
    /** The default selection-mode colour of a selected item. */
    private static final int SELECTED_COLOR = 0x663F51B5;

    private final a_2 selection;
    private StateListDrawable selectionModeBackground;
    private Drawable defaultBackground;

    public e(View itemView, a_2 selection) {
        super(itemView);
        this.selection = selection;
        selectionModeBackground = new StateListDrawable();
        selectionModeBackground.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(SELECTED_COLOR));
        selectionModeBackground.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
        defaultBackground = itemView.getBackground() != null ? itemView.getBackground() : new ColorDrawable(Color.TRANSPARENT);
        selection.register(this);
        refresh();
    }

    /** The background used in selection mode (and for a selected item). */
    public StateListDrawable z() {
        return selectionModeBackground;
    }

    /** The background used outside selection mode for an unselected item. */
    public Drawable A() {
        return defaultBackground;
    }

    /** Sets the selection-mode background. */
    public void a(StateListDrawable background) {
        selectionModeBackground = background;
        refresh();
    }

    /** Sets the default background. */
    public void a(Drawable background) {
        defaultBackground = background;
        refresh();
    }

    @Override
    protected void onBound() {
        refresh();
    }

    void refresh() {
        int position = getAdapterPosition();
        boolean selected = position >= 0 && selection.isSelected(position);
        Drawable background = selected || selection.a() ? selectionModeBackground : defaultBackground;
        if (itemView.getBackground() != background) itemView.setBackground(background);
        itemView.setActivated(selected);
    }
}
