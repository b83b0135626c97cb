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

	/**
	 * Returns the ChildChangeListener, not the TouchListener.
	 */
	public ChildChangeListener getResponseTouchListener() {
		return childChangeListener;
	}
	
	/**
	 * The overload is picked by argument type; a bare null is ambiguous between the two and needs
	 * a cast.
	 */
	public void setResponseTouchListener(ChildChangeListener responseTouchListener) {
		this.childChangeListener = responseTouchListener;
	}
	
	/**
	 * Stores the TouchListener separately from the ChildChangeListener.
	 */
	public void setResponseTouchListener(TouchListener responseTouchListener) {
		this.responseTouchListener = responseTouchListener;
	}
	public static abstract class ChildChangeListener{
		public abstract void onChildChange(int index);
	}
	
	public static abstract class TouchListener {
		public abstract void dispatchTouchEvent(MotionEvent ev);
	}
	
}
