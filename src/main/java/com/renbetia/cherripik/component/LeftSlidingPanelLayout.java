/*
 * A SlidingPaneLayout whose dragging can be switched off at runtime through setEnableDragging;
 * each constructor starts with dragging on.
 */
package com.renbetia.cherripik.component;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;

public class LeftSlidingPanelLayout extends SlidingPaneLayout {

	private boolean enableDragging;
	
	public LeftSlidingPanelLayout(Context context) {
		super(context);
		enableDragging = true;
	}
	
	public LeftSlidingPanelLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		enableDragging = true;

	}
	
	public LeftSlidingPanelLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		enableDragging = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, this returns false without calling the base class, so the pane never
		// intercepts and touches go on to its children.
		return (enableDragging) ? super.onInterceptTouchEvent(event) : enableDragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies the same gate to touches that reach the layout itself; returning false there
		// also declines the rest of that gesture.
		return (enableDragging) ? super.onTouchEvent(event) : enableDragging;
	}
	
	@Override
	public boolean onDragEvent(DragEvent event) {
		return super.onDragEvent(event);
	}
	
	public boolean isEnableDragging() {
		return enableDragging;
	}

	public void setEnableDragging(boolean enableDragging) {
		this.enableDragging = enableDragging;
	}
	
}
