/*
 * ExpandableListView that draws a header view, which is never added as a child, over its rows.
 * After each layout and each scroll, updateHeader checks the first visible position. If an
 * expanded group's own row has scrolled out of sight, it writes that group's text into the header
 * and computes how far the next group pushes it up. dispatchDraw paints the header after the rows,
 * and dispatchTouchEvent swallows touches over it, collapsing the group on release. The view
 * listens to its own scrolling and forwards the events to any listener set from outside.
 */
package com.prilerix.hxpczd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 可折叠列表, whose header view (set by setHeaderView) stays pinned at the top while the rows of
 * an open group scroll under it. The header shows that group's name in its first TextView; a tap
 * on it closes the group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View headerView;
    private boolean headerVisible;
    /**
     * Vertical draw offset of the header, either zero or negative; a negative value slides it up
     * as the next group arrives.
     */
    private int headerTop;
    /**
     * Group shown in the header, or -1 when no header is shown.
     */
    private int pinnedGroup = -1;
    private OnScrollListener scrollListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // super is called directly because setOnScrollListener is overridden here to store an
        // outside listener instead.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Default params let measureChild work on a header that has never been added to a parent.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The outside listener is stored and called from this view's own callbacks, so pinning
        // keeps working after it is set.
        scrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child, so it is measured here explicitly, using this list's
            // padding and the header's params.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refresh after the rows have their positions, since updateHeader reads the children's
        // tops.
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so that it covers them.
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            canvas.save();
            canvas.translate(0, headerTop);
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hit area ends at headerTop plus the header height, so a header pushed up by the next
        // group catches fewer pixels.
        if (headerVisible && headerView != null && ev.getY() < headerTop + headerView.getMeasuredHeight()) {
            if (ev.getAction() == MotionEvent.ACTION_UP && pinnedGroup >= 0) {
                int group = pinnedGroup;
                // Collapsing and then selecting the group scrolls the list back to that group's
                // row.
                collapseGroup(group);
                setSelectedGroup(group);
            }
            // Every action inside the header is consumed, including DOWN and MOVE, so the rows
            // below never see a gesture that starts there.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateHeader() {
        // Reset first so that every early return leaves the header hidden.
        headerVisible = false;
        pinnedGroup = -1;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (headerView == null || adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // The flat position becomes a packed value holding the group and, for child rows, the
        // child index.
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // Group 0 of this app's list is the search/menu row, so only later groups are pinned.
        if (group <= 0 || !isGroupExpanded(group)) {
            return;
        }
        // When the first visible row is the group's own row and is still fully on screen, the real
        // row shows and no header is needed.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0) {
            return;
        }
        int height = headerView.getMeasuredHeight();
        // The header is laid out at the origin; its vertical position when drawn comes from
        // headerTop instead.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), height);
        TextView title = findTextView(headerView);
        if (title != null) {
            // String.valueOf shows the group object's toString, so a null group shows the text
            // null.
            title.setText(String.valueOf(adapter.getGroup(group)));
        }
        headerTop = 0;
        // The next group's row pushes the header up as it reaches the top.
        long nextPacked = getExpandableListPosition(first + 1);
        if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < height) {
                // For example, a header height of 60 and a next group row top of 40 give headerTop
                // -20, so the header slides up 20 px.
                headerTop = nextTop - height;
            }
        }
        pinnedGroup = group;
        headerVisible = true;
    }

    private TextView findTextView(View view) {
        // Depth-first search that returns the view itself if it is a TextView, and otherwise the
        // first TextView among its descendants.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        // Invalidate so dispatchDraw repaints the header with its new state, even when scrolling
        // triggers no layout.
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
