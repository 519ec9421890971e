package com.prilerix.hxpczd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left drawable and text are drawn together in the middle of the view (for example
 * a search icon followed by "搜索").
 */
public class DrawableLeftCenterTextView extends TextView {

    public DrawableLeftCenterTextView(Context context) {
        super(context);
        init();
    }

    public DrawableLeftCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableLeftCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Text starts at the left; onDraw moves drawable and text to the middle together.
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
            if (free > 0) {
                canvas.save();
                canvas.translate(free / 2, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
