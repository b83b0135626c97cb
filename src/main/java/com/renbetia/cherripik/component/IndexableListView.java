package com.renbetia.cherripik.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with the section letters of its SectionIndexer adapter (A–Z) drawn down its right
 * side. Touching or dragging along that strip jumps to the first row of the letter under the
 * finger. setFastScrollEnabled turns this index on or off in place of the platform fast scroller.
 */
public class IndexableListView extends ListView {

    private boolean indexEnabled;
    private boolean indexing = false;
    private float indexWidth;
    private Paint letterPaint;
    private Paint stripPaint;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        indexWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setColor(Color.DKGRAY);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        stripPaint = new Paint();
        stripPaint.setColor(0x40000000);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (!indexEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return (sections == null || sections.length == 0) ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float left = getWidth() - indexWidth;
        if (indexing) {
            canvas.drawRect(left, 0, getWidth(), getHeight(), stripPaint);
        }
        float sectionHeight = (float) getHeight() / sections.length;
        letterPaint.setTextSize(Math.min(sectionHeight * 0.8f, indexWidth * 0.7f));
        for (int i = 0; i < sections.length; i++) {
            float baseline = sectionHeight * i + (sectionHeight - letterPaint.ascent() - letterPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), left + indexWidth / 2, baseline, letterPaint);
        }
    }

    private boolean isInIndex(MotionEvent ev) {
        return getSections() != null && ev.getX() >= getWidth() - indexWidth;
    }

    /**
     * Moves the list to the section under y, e.g. with 26 sections on a 520 px high list, y = 50
     * is section 2 ('C').
     */
    private void jumpToSection(float y) {
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        int section = (int) (y * sections.length / getHeight());
        section = Math.max(0, Math.min(sections.length - 1, section));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press on the strip belongs to the index even when a row's own view lies beneath it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInIndex(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndex(ev)) {
                    indexing = true;
                    jumpToSection(ev.getY());
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
