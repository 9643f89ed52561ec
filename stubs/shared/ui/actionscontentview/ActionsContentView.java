// Stand-in for the ActionsContentView library's side panel, written from this app's callers:
// child 0 is the actions container, child 1 the content. Hidden, the actions container is GONE
// and the content fills the view; shown, the container sits on the left and the content is
// moved right beside it.
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

    private boolean actionsShown;
    private int swipingType;

    public ActionsContentView(Context context) {
        super(context);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionsContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The first child: the group holding the action buttons. */
    public ViewGroup getActionsContainer() {
        return (ViewGroup) getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void hideActions() {
        setActionsShown(false);
    }

    public void toggleActions() {
        setActionsShown(!actionsShown);
    }

    /**
     * Here the actions appear or vanish at once through visibility; the library slides the content
     * aside instead.
     */
    private void setActionsShown(boolean shown) {
        actionsShown = shown;
        View actions = getActionsContainer();
        if (actions != null)
            actions.setVisibility(shown ? View.VISIBLE : View.GONE);
        f();
    }

    public void setSwipingType(int type) {
        // This stub only stores the type and never reads it, so no swipe opens or closes the
        // actions, unlike the library, where it selects which swipes do.
        swipingType = type;
    }

    /** Width of the content left visible beside the shown actions. */
    public int getActionsSpacingWidth() {
        return getActionsSpacingInternal();
    }

    /** Re-applies the sizes; safe before the view is set up. */
    public void f() {
        requestLayout();
        invalidate();
    }

    /** Content width left visible beside the shown actions; 0 or out of range: actions fill the view. */
    protected int getActionsSpacingInternal() {
        return 0;
    }

    /** Content width visible while the actions are shown; 0 or out of range: content starts right of the actions. */
    protected int getSpacingInternal() {
        return 0;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == getChildAt(0) && !actionsShown)
            child.setVisibility(View.GONE);
    }

    private int actionsWidth(int width) {
        int spacing = getActionsSpacingInternal();
        return spacing > 0 && spacing < width ? width - spacing : width;
    }

    private int contentOffset(int width) {
        if (!actionsShown)
            return 0;
        int spacing = getSpacingInternal();
        return spacing > 0 && spacing < width ? width - spacing : actionsWidth(width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        View actions = getActionsContainer();
        if (actions != null && actions.getVisibility() != View.GONE)
            actions.measure(MeasureSpec.makeMeasureSpec(actionsWidth(width), MeasureSpec.EXACTLY), heightSpec);
        View content = getContent();
        if (content != null && content.getVisibility() != View.GONE)
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View actions = getActionsContainer();
        if (actions != null && actions.getVisibility() != View.GONE)
            actions.layout(0, 0, actions.getMeasuredWidth(), height);
        View content = getContent();
        if (content != null && content.getVisibility() != View.GONE) {
            int offset = contentOffset(width);
            content.layout(offset, 0, offset + content.getMeasuredWidth(), height);
        }
    }
}
