// Stand-in for the Material widget library's ripple drawable (obfuscated name "b.e"), written
// from this app's callers: it draws the background handed to a(Drawable); no ripple animation.
package com.rey.material.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class e extends Drawable implements Drawable.Callback {

    private Drawable background;

    public e(Drawable background) {
        a(background);
    }

    /** Sets the background drawn under the ripple (null for none). */
    public void a(Drawable background) {
        if (this.background != null)
            this.background.setCallback(null);
        this.background = background;
        if (background != null) {
            background.setCallback(this);
            background.setBounds(getBounds());
            background.setState(getState());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null)
            background.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (background != null)
            background.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return background != null && background.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return background != null && background.setState(state);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return background != null ? background.getPadding(padding) : super.getPadding(padding);
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null)
            background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (background != null)
            background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return background != null ? background.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
