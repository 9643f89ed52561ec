// Stand-in for the Material widget library's TabIndicatorView, written from this app's callers:
// a horizontal strip of tab TextViews, one per pager page, following the pager's current page.
package com.rey.material.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabIndicatorView extends HorizontalScrollView {

    private LinearLayout strip;
    private d factory;
    private int current = -1;

    public TabIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Binds the factory and shows its tabs. */
    public void setTabIndicatorFactory(d factory) {
        if (this.factory != null)
            this.factory.view = null;
        this.factory = factory;
        if (factory != null) {
            factory.view = this;
            current = factory.pager.getCurrentItem();
            factory.c();
        } else {
            strip.removeAllViews();
        }
    }

    /** Marks tab pos selected (the others not) and scrolls it into view. */
    public void setCurrentTab(int pos) {
        current = pos;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setSelected(i == pos);
            tab.setAlpha(i == pos ? 1f : 0.6f);
        }
        if (pos >= 0 && pos < strip.getChildCount()) {
            View tab = strip.getChildAt(pos);
            post(() -> smoothScrollTo(tab.getLeft(), 0));
        }
    }

    private void rebuild() {
        strip.removeAllViews();
        PagerAdapter adapter = factory.pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int pos = i;
            android.widget.TextView tab = new android.widget.TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            Drawable icon = factory.c(i) ? factory.d(i) : null;
            tab.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            tab.setCompoundDrawablePadding(icon == null ? 0 : pad / 2);
            tab.setOnClickListener(v -> factory.e(pos));
            strip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setCurrentTab(current);
    }

    /** Tab factory bound to a pager: a tab per page, titled by the adapter's page title. */
    public static class d {

        private final ViewPager pager;
        private TabIndicatorView view;

        public d(ViewPager pager) {
            this.pager = pager;
            pager.a(new ViewPager.f() {
                @Override
                public void a(int position, float offset, int offsetPixels) {
                }

                @Override
                public void a(int position) {
                    if (view != null)
                        view.setCurrentTab(position);
                }

                @Override
                public void b(int state) {
                }
            });
        }

        /** Rebuilds the tabs from the pager's adapter. */
        public void c() {
            if (view != null)
                view.rebuild();
        }

        /** Whether tab pos shows the icon d(pos). */
        public boolean c(int pos) {
            return false;
        }

        /** The icon of tab pos. */
        public Drawable d(int pos) {
            return null;
        }

        /** A click on tab pos selects that page. */
        public void e(int pos) {
            pager.setCurrentItem(pos, true);
        }
    }
}
