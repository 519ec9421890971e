/*
 * Horizontal AdapterView with no view recycling. fillViews creates one child for each adapter item
 * through getView with a null convertView. onMeasure sums the children's widths into a row, and
 * onLayout places them shifted left by scrollOffset. Touch handling uses the touch slop to tell a
 * drag from a tap: drags change scrollOffset and trigger a new layout, while taps go to
 * performItemClick. Each adapter change rebuilds all children through the registered observer.
 */
package com.prilerix.hxpczd.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: lays the adapter's rows side by side, scrolls them by dragging sideways and reports a
 * tap on a row through the OnItemClickListener. Rows that handle clicks themselves keep them.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the start; clampOffset keeps it between 0 and contentWidth minus the
     * visible width.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, recomputed on every onLayout.
     */
    private int contentWidth;
    private final int touchSlop;
    private float downX;
    /**
     * x of the previous drag step; each move scrolls by the difference from it and then updates
     * it.
     */
    private float lastX;
    /**
     * Set once movement passes the touch slop; a gesture that became a drag never fires a click on
     * release.
     */
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds every child, calling getView once for each item.
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detach the observer from the old adapter so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at the left edge.
        scrollOffset = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selection is not supported, so setting it has no effect.
     */
    @Override
    public void setSelection(int position) {
    }

    private void fillViews() {
        // The InLayout variants add and remove children without requesting a layout each time;
        // requestLayout below then runs a single pass.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without layout params get wrap_content in both directions, which
                    // onMeasure then reads through lp.width and lp.height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is applied exactly; anything else, including MATCH_PARENT, is measured
            // unconstrained, so each child takes its natural width.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height follows the usual parent rules, minus the vertical padding.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // The row's total width may be larger than the parent allows; resolveSize limits the
        // reported size, while the children keep their full widths for scrolling.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Clamp before placing the children, so a shorter list or a wider view cannot leave blank
        // space after the last item.
        clampOffset();
        int left = getPaddingLeft() - scrollOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private void clampOffset() {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, 900 px of content in a 300 px window gives max 600, so an offset of 700
        // becomes 600; content narrower than the window gives max 0.
        int max = Math.max(0, contentWidth - visible);
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
    }

    /**
     * dx is positive when the finger moves left, which reveals items further to the right.
     */
    private void scrollByPixels(int dx) {
        scrollOffset += dx;
        clampOffset();
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken over only after the finger passes the slop, so a child that
                // handles clicks still receives the down event and keeps plain taps.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            // Stops parents such as a vertical scroll container from taking the gesture in the
            // middle of a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                // Consuming DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is also checked here for touches that no child took, since those reach
                // onTouchEvent without passing through the intercept check.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // The int cast drops the fraction at each step; for example, a move from 100.0
                    // to 90.6 scrolls 9 px, and lastX still becomes 90.6.
                    scrollByPixels((int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // An UP that never turned into a drag counts as a tap on the row under the
                    // finger.
                    clickAt((int) ev.getX(), (int) ev.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds already include the scroll shift, so event coordinates compare
            // directly; a tap in the gap below a short row hits nothing.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                long id = adapter == null ? i : adapter.getItemId(i);
                // performItemClick calls the OnItemClickListener set on this view, if there is
                // one.
                performItemClick(child, i, id);
                return;
            }
        }
    }
}
