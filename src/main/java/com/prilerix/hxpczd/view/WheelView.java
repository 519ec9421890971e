/*
 * Scrolling single-choice wheel. The item texts become fixed-height TextView rows in one vertical
 * LinearLayout, with `offset` blank rows at each end, and the view measures itself to show exactly
 * 2 × offset + 1 rows. While scrolling, the highlight moves without telling the listener. When a
 * touch ends or a fling runs out, waitForStop polls until motion halts; select then snaps to the
 * nearest row and notifies only if that row differs from the last one reported. Call setItems
 * before setSeletion, because a selection made on an empty list is reset to 0.
 */
package com.prilerix.hxpczd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: a vertical list of texts with `offset` empty rows above and below, so the selected
 * row sits in the middle. Scrolling stops on a row; tapping a row selects it (rows are described "idname:text").
 */
public class WheelView extends ScrollView {

    /** Told when the selected row changes. */
    public static class OnWheelViewListener {
        /**
         * Empty by default, so a subclass overrides only this method. selectedIndex counts from
         * the first real item, not from the blank rows.
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 0;
    /**
     * Index last reported to the listener, or set without reporting. select compares against this
     * value rather than selectedIndex, because onScrollChanged moves selectedIndex during a drag
     * without notifying.
     */
    private int notifiedIndex = 0;
    private int itemHeight;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        // Row height in pixels is 40 dp times the display density, e.g. 120 px at density 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /** Number of empty rows above and below the items. */
    public void setOffset(int offset) {
        // Negative offsets become 0. The rows are rebuilt only once items exist, but onMeasure
        // reads the new offset on its next pass either way.
        this.offset = offset < 0 ? 0 : offset;
        if (!items.isEmpty()) {
            fillViews();
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setItems(List<String> list) {
        // Keeps its own copy, so later changes to the caller's list do not reach the wheel; a null
        // list gives an empty wheel.
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        // The kept selection counts as already reported, so settling on it does not fire the
        // listener.
        notifiedIndex = selectedIndex;
        fillViews();
    }

    public List<String> getItems() {
        // Returns the internal list itself; changing it does not rebuild the rows.
        return items;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    /** Selects the item at position (0 = first item) and scrolls to it. */
    public void setSeletion(int position) {
        if (items.isEmpty()) {
            selectedIndex = 0;
            return;
        }
        // Clamped into range, e.g. position 10 with 7 items selects 6.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        notifiedIndex = selectedIndex;
        // Item i sits at child offset + i, and the viewport shows 2 × offset + 1 rows, so
        // scrolling down i rows puts item i in the middle. With offset 1 and i = 2, the top
        // visible child is 2 and the middle one is 3.
        final int y = selectedIndex * itemHeight;
        scrollTo(0, y);
        // ScrollView clamps scrollTo to the content height, which is still 0 before the rows are
        // laid out. The posted run repeats the scroll after the pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        refreshColors();
    }

    public String getSeletedItem() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private void fillViews() {
        views.removeAllViews();
        // Blank rows get index -1, so they carry no click listener or description and never match
        // selectedIndex in refreshColors.
        for (int i = 0; i < offset; i++) {
            views.addView(createRow("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            views.addView(createRow(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow("", -1));
        }
        requestLayout();
        refreshColors();
    }

    private TextView createRow(String text, final int index) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        if (index >= 0) {
            // "wv_week:2": lets the start's terminal (and tests) tap a row by name
            tv.setContentDescription((getId() == NO_ID ? "wheel" : getResources().getResourceEntryName(getId())) + ":" + text);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return tv;
    }

    private void select(int index) {
        // Captured before setSeletion, which overwrites notifiedIndex.
        int before = notifiedIndex;
        setSeletion(index);
        if (onWheelViewListener != null && !items.isEmpty() && selectedIndex != before) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i shows item i - offset. Blank rows map below 0 or past the last item and stay
            // unhighlighted.
            if (i - offset == selectedIndex) {
                tv.setTextColor(Color.parseColor("#0288ce"));
            } else {
                tv.setTextColor(Color.parseColor("#bbbbbb"));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows exactly offset rows above and below the selected row.
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Picks the row nearest the scroll offset: with 120 px rows, t = 190 gives round(1.58) =
        // 2. Overscroll past either end gives an out-of-range index, which is ignored.
        int index = Math.round((float) t / itemHeight);
        if (!items.isEmpty() && index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
    }

    @Override
    public void fling(int velocityY) {
        // Slows flings to a third of their speed, then polls for the end so the wheel snaps to a
        // row.
        super.fling(velocityY / 3);
        waitForStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // Snapping starts when the finger lifts. A fling starts its own poll too; whichever
        // settles later finds notifiedIndex already equal and stays silent.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            waitForStop();
        }
        return handled;
    }

    /** Once the scroll position stops changing, settles on the nearest row. */
    private void waitForStop() {
        final int startY = getScrollY();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares positions taken 50 ms apart. Any movement restarts the wait, so the
                // snap through select happens only after 50 ms without motion.
                if (getScrollY() != startY) {
                    waitForStop();
                } else if (!items.isEmpty()) {
                    select(Math.round((float) getScrollY() / itemHeight));
                }
            }
        }, 50);
    }
}
