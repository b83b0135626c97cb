/*
 * A plain view that logs each touch event it gets and returns true from onTouchEvent, so it
 * consumes them.
 */
package com.renbetia.cherripik.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renbetia.cherripik.common.util.MyLog;

public class CatchTouchView extends View {

    public CatchTouchView(Context context) {
    	super(context);
    }    

    public CatchTouchView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public CatchTouchView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	   MyLog.i("CatchTouchView", "*********onTouch:");
       // Claiming the down event makes Android keep sending the rest of that gesture to this view.
       return true;
    }
}
