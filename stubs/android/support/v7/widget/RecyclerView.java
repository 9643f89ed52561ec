// Stand-in for the Android support library's RecyclerView: a ViewGroup whose direct children are
// the item views of every adapter position, in order, laid out as rows of the layout manager's
// span count and scrolled vertically with View.scrollTo. No virtualisation, no touch scrolling.
// Written from this app's callers.
package android.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    /** Holder of each adapter position; holders.get(i).itemView is getChildAt(i). */
    private final List<ViewHolder> holders = new ArrayList<>();
    /** Whether the children reflect the adapter; false until an adapter and layout manager meet. */
    private boolean built;
    /** Position to scroll to at the next layout, or -1. */
    private int pendingPosition = -1;
    /** Top of each row from the last measure, then the end of the last row. */
    private int[] rowTops = {0};
    private int contentHeight;
    private boolean laidOut;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops all item views. With a layout manager set, every item is created and bound at once;
     * without one, that waits until a layout manager is set and the view is next measured (or the
     * adapter calls notifyDataSetChanged).
     */
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.recyclerViews.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerViews.add(this);
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        built = false;
        if (layoutManager != null) build();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Existing item views stay (they are not created or bound again) and are laid out anew, keeping
     * the first visible position. Items not built yet are built at the next measure.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        int first = firstVisiblePosition();
        if (this.layoutManager != null) this.layoutManager.recyclerView = null;
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
            if (layoutManager.pendingPosition >= 0) first = layoutManager.pendingPosition;
            layoutManager.pendingPosition = -1;
        }
        // This stub keeps the first visible position across managers; in the library a new manager
        // starts at the top.
        pendingPosition = first;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The adapter position of an item view (a direct child), or -1 for any other view. */
    public int d(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) return holder.position;
        }
        return -1;
    }

    /** Scrolls so the row holding that position is at the top (as far as the content allows). */
    public void a(int position) {
        if (laidOut && !isLayoutRequested()) {
            scrollTo(0, clampScroll(rowTopOf(position)));
        } else {
            pendingPosition = Math.max(0, position);
        }
    }

    /** The first position of the topmost row showing, or the pending scroll target. */
    int firstVisiblePosition() {
        if (pendingPosition >= 0) return pendingPosition;
        if (!laidOut) return 0;
        int y = getScrollY() + getPaddingTop();
        int spans = spans();
        for (int row = 0; row + 1 < rowTops.length; row ++) {
            if (rowTops[row + 1] > y) return Math.min(row * spans, Math.max(0, getChildCount() - 1));
        }
        return Math.max(0, getChildCount() - 1);
    }

    /** Reuses the holder at a position when its view type still fits, and binds every item. */
    @SuppressWarnings("unchecked")
    void build() {
        if (adapter == null || layoutManager == null) return;
        Adapter<ViewHolder> adapter = (Adapter<ViewHolder>) this.adapter;
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViews();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i ++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() && old.get(i).viewType == type ? old.get(i) : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            holder.position = i;
            holders.add(holder);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
            holder.onBound();
        }
        for (int i = count; i < old.size(); i ++) {
            old.get(i).position = -1;
        }
        built = true;
        requestLayout();
    }

    private int spans() {
        return layoutManager == null ? 1 : Math.max(1, layoutManager.spans());
    }

    private int rowTopOf(int position) {
        int rows = rowTops.length - 1;
        if (rows <= 0) return 0;
        int row = Math.min(Math.max(0, position) / spans(), rows - 1);
        return rowTops[row] - getPaddingTop();
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!built) build();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int spans = spans();
        int cell = inner / spans;
        int count = getChildCount();
        int rows = (count + spans - 1) / spans;
        rowTops = new int[rows + 1];
        int y = getPaddingTop();
        for (int row = 0; row < rows; row ++) {
            rowTops[row] = y;
            int rowHeight = 0;
            for (int i = row * spans; i < Math.min(count, (row + 1) * spans); i ++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int margins = lp.leftMargin + lp.rightMargin;
                // In a grid every child fills its cell here, whatever its width; the library's
                // GridLayoutManager honours fixed and wrap-content widths.
                int childWidth = spans == 1
                        ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), margins, lp.width)
                        : MeasureSpec.makeMeasureSpec(Math.max(0, cell - margins), MeasureSpec.EXACTLY);
                // A MATCH_PARENT height is measured unbounded here; the library gives such a child
                // the RecyclerView's own height.
                int childHeight = lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidth, childHeight);
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            y += rowHeight;
        }
        rowTops[rows] = y;
        contentHeight = y + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spans = spans();
        int cell = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / spans;
        for (int i = 0; i < getChildCount(); i ++) {
            View child = getChildAt(i);
            int row = i / spans;
            if (child.getVisibility() == GONE || row + 1 >= rowTops.length) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + (i % spans) * cell + lp.leftMargin;
            int top = rowTops[row] + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        laidOut = true;
        int target = pendingPosition >= 0 ? rowTopOf(pendingPosition) : getScrollY();
        pendingPosition = -1;
        scrollTo(0, clampScroll(target));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Width defaults to MATCH_PARENT here; the library's LinearLayoutManager defaults to
        // WRAP_CONTENT.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        /** The RecyclerViews this adapter is set on. */
        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Each RecyclerView showing this adapter rebinds every item now (creating or dropping item
         * views as the count changed); one without a layout manager waits for it.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                // This stub rebinds right away; the library only marks items stale and rebinds at
                // the next layout pass.
                recyclerView.build();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The position this holder is bound to, or -1 when it is not shown. */
        public final int getAdapterPosition() {
            return position;
        }

        /** Called after the holder has been bound to its position. */
        protected void onBound() {
        }
    }

    public static abstract class LayoutManager {
        RecyclerView recyclerView;
        /** A scroll target asked for before this manager was set on a RecyclerView. */
        int pendingPosition = -1;

        /** Items per row. */
        int spans() {
            return 1;
        }

        /** The first visible position of the RecyclerView this manager is set on. */
        int firstVisiblePosition() {
            return recyclerView != null ? recyclerView.firstVisiblePosition() : Math.max(0, pendingPosition);
        }

        /** Saves the scroll state. */
        public abstract Parcelable c();

        public abstract void onRestoreInstanceState(Parcelable state);

        /** Scrolls to a position. */
        public void e(int position) {
            if (recyclerView != null) recyclerView.a(position);
            else pendingPosition = Math.max(0, position);
        }
    }
}
