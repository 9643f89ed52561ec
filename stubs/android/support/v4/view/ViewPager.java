// Stand-in for the Android support library's ViewPager: a FrameLayout that holds every page of its
// adapter at once and shows only the current one. No swiping. Written from this app's callers.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_DRAGGING = 1;

    private PagerAdapter adapter;
    /** The adapter's page objects, indexed by position. */
    private final List<Object> pages = new ArrayList<>();
    private final List<f> listeners = new ArrayList<>();
    private int currentItem;
    /** The item whose selection is being reported, so a listener re-selecting it does not loop. */
    private int reporting = -1;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Destroys the old adapter's pages, then instantiates every page of the new one on page 0. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i ++) {
                this.adapter.destroyItem(this, i, pages.get(i));
            }
            pages.clear();
            this.adapter.pagers.remove(this);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.pagers.add(this);
            for (int i = 0; i < adapter.getCount(); i ++) {
                pages.add(adapter.instantiateItem(this, i));
            }
        }
        showCurrent();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows that page (clamped to the pages there are), hides the others and reports it to the
     * listeners as selected. Nothing happens while there are no pages.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        currentItem = item;
        showCurrent();
        // This stub reports the item even when it is already current; the support library's
        // ViewPager then reports nothing.
        if (item == reporting) return;
        int previous = reporting;
        reporting = item;
        try {
            for (f listener : new ArrayList<>(listeners)) {
                listener.a(item);
            }
        } finally {
            reporting = previous;
        }
    }

    /** Adds a page listener. */
    public void a(f listener) {
        listeners.add(listener);
    }

    /**
     * Pages the adapter reports POSITION_UNCHANGED for stay; all others are destroyed and
     * instantiated again. The current item is clamped to the new count and not reported.
     */
    void dataSetChanged() {
        int count = adapter.getCount();
        Object[] kept = new Object[count];
        for (int i = 0; i < pages.size(); i ++) {
            Object page = pages.get(i);
            // Any result other than POSITION_UNCHANGED rebuilds the page here; the support library
            // moves the page to a returned index.
            if (i < count && adapter.getItemPosition(page) == PagerAdapter.POSITION_UNCHANGED) {
                kept[i] = page;
            } else {
                adapter.destroyItem(this, i, page);
            }
        }
        pages.clear();
        for (int i = 0; i < count; i ++) {
            pages.add(kept[i] != null ? kept[i] : adapter.instantiateItem(this, i));
        }
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showCurrent();
    }

    private void showCurrent() {
        for (int c = 0; c < getChildCount(); c ++) {
            View child = getChildAt(c);
            for (int i = 0; i < pages.size(); i ++) {
                if (adapter.isViewFromObject(child, pages.get(i))) {
                    child.setVisibility(i == currentItem ? VISIBLE : GONE);
                    break;
                }
            }
        }
    }

    public interface f {
        /** Scrolled; this stand-in does not scroll, so it never calls this. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** Page selected. */
        void a(int position);

        /** Scroll state changed; this stand-in has no dragging, so it never calls this. */
        void b(int state);
    }
}
