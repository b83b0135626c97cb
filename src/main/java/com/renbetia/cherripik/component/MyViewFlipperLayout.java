/*
 * A ViewFlipper that holds two optional callbacks set through setters, one taking a child index
 * and one taking a MotionEvent; this class stores them but calls neither.
 */
package com.renbetia.cherripik.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class MyViewFlipperLayout extends ViewFlipper {
	
	ChildChangeListener childChangeListener;
	TouchListener responseTouchListener;

	public MyViewFlipperLayout(Context context) {
		super(context);
	}
	
	public MyViewFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildChangeListener getChildChangeListener() {
		return childChangeListener;
	}
	
	public void setChildChangeListener(ChildChangeListener childChangeListener) {
		this.childChangeListener = childChangeListener;
	}
	
	public void setResponseTouchListener(TouchListener responseTouchListener) {
		this.responseTouchListener = responseTouchListener;
	}
	/**
	 * These are abstract classes rather than interfaces, so callers pass a subclass that overrides
	 * the single method.
	 */
	public static abstract class ChildChangeListener{
		public abstract void onChildChange(int index);
	}
	
	public static abstract class TouchListener {
		public abstract void dispatchTouchEvent(MotionEvent ev);
	}
	
}
