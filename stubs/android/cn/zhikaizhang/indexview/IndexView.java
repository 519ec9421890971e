// Stand-in for the IndexView library (cn.zhikaizhang.indexview): a vertical A-Z,# side bar.
package cn.zhikaizhang.indexview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the 27 index letters in equal rows; a down or move maps the touch height to a row, clamped
 * to the range, highlights it and tells the listener only when the row changes, while up or cancel
 * clears the highlight.
 */
public class IndexView extends View {

    static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    interface OnLetterTouchedListener {
        void onLetterTouched(char letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touched = -1;
    private OnLetterTouchedListener listener;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void setOnLetterTouchedListener(OnLetterTouchedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(row * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.parseColor("#33B5E5") : Color.DKGRAY);
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, row * i + row * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int height = getHeight();
                if (height <= 0) {
                    return true;
                }
                int index = (int) (event.getY() * LETTERS.length / height);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != touched) {
                    touched = index;
                    setBackgroundColor(Color.parseColor("#22000000"));
                    invalidate();
                    if (listener != null) {
                        listener.onLetterTouched(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
