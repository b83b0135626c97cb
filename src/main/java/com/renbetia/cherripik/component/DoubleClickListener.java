/*
 * Turns raw touch events on a view into single- and double-click callbacks, using a
 * java.util.Timer that ticks every 500 ms. Each touch that finds a timer still pending reports a
 * double click, cancels that timer and then starts a new one. If no other touch follows, the third
 * tick of the new timer reports a single click.
 */
package com.renbetia.cherripik.component;

import android.view.MotionEvent;
import android.view.View;

import com.renbetia.cherripik.common.util.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DoubleClickListener implements View.OnTouchListener
{
    private static final long DOUBLE_CLICK_TIME_DELTA = 2000;//milliseconds

    long lastClickTime = 0;
    
    Timer timer;
    private boolean isTimerRunning;
	private int runTime = 0;

    @Override
    public boolean onTouch(final View v, MotionEvent event)
    {
        
        {
    		MyLog.i(DoubleClickListener.class.getSimpleName(), "onClick : timer " + timer + ": isTimerRunning " + isTimerRunning);

            // A touch while the timer is still pending counts as a double click
            if (timer != null) {
                onDoubleClick(v);
                
                timer.cancel();
                timer = null;
                isTimerRunning = false;
                runTime = 0;
            }
            timer = new Timer();
            // Fires every 500 ms; on the third run without another touch it reports a single click
            timer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    
                	MyLog.i(DoubleClickListener.class.getSimpleName(), "Timer is running : "+ runTime );
                    isTimerRunning = true;
                    // Ticks come at 0, 500 and 1000 ms with runTime 0, 1 and 2, so a single click
                    // is reported about one second after the last touch.
                    if(runTime == 2)
                    {
                    	isTimerRunning = false;
                    	runTime = 0;
                        timer.cancel();
                        timer = null;
                        // Called on the Timer's own background thread, not the thread that
                        // delivered the touch.
                        onSingleClick(v);
                    }
                    runTime ++;
                }
            }, 0, 500);
        }
        // Returning false leaves the event unconsumed, so the view's other handlers still see it.
        return false;
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
