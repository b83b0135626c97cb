package com.renbetia.cherripik.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that also reports taps that land on no row, e.g. on the empty space below the last
 * one. A tap counts when both the press and the release are off every row.
 */
public class TouchyListView extends ListView {

    private OnNoItemClickListener onNoItemClickListener;
    private boolean downOnNoItem = false;

    public TouchyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener onNoItemClickListener) {
        this.onNoItemClickListener = onNoItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downOnNoItem = pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
                break;
            case MotionEvent.ACTION_UP:
                if (downOnNoItem && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION
                        && onNoItemClickListener != null) {
                    onNoItemClickListener.onNoItemClick();
                }
                downOnNoItem = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downOnNoItem = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnNoItemClickListener {
        void onNoItemClick();
    }
}
