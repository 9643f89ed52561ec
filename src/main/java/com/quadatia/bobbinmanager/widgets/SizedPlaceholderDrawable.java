package com.quadatia.bobbinmanager.widgets;

import android.graphics.drawable.ColorDrawable;

/**
 * Plain solid placeholder with a fixed intrinsic size, so an image's slot keeps its aspect ratio
 * until the real bitmap is loaded.
 */
public class SizedPlaceholderDrawable extends ColorDrawable {

    private final int width;
    private final int height;

    public SizedPlaceholderDrawable(int width, int height) {
        super(0xffcfd8dc);
        this.width = width;
        this.height = height;
    }

    /**
     * A ColorDrawable on its own reports -1 as its size. Returning the given size lets the view
     * lay out the slot before the bitmap exists.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
