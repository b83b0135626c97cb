/*
 * Counts the single-click and double-click callbacks of an anonymous DoubleClickListener while
 * feeding it ACTION_DOWN events directly. Two touches in quick succession must give one double
 * click and no single click. So the first touch alone must not report a single click at once.
 */
package com.renbetia.cherripik.component;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The pin screen's map tells one tap (place the pin) from two (zoom) through this listener. */
@RunWith(RobolectricTestRunner.class)
public class DoubleClickListenerTest
{
    private final AtomicInteger singles = new AtomicInteger();
    private final AtomicInteger doubles = new AtomicInteger();

    private final DoubleClickListener listener = new DoubleClickListener() {
        @Override public void onSingleClick(View v) { singles.incrementAndGet(); }
        @Override public void onDoubleClick(View v) { doubles.incrementAndGet(); }
    };

    private void touch(View v)
    {
        // Each call obtains a new ACTION_DOWN event at 0,0 and calls onTouch directly, rather than
        // going through the view's event dispatch.
        listener.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void aSecondTouchWithinTheWindowIsADoubleClick()
    {
        View v = new View(RuntimeEnvironment.getApplication());
        touch(v);
        assertEquals(0, doubles.get());
        touch(v);
        assertEquals(1, doubles.get());
        // Neither touch of the pair may also count as a single click.
        assertEquals(0, singles.get());
    }
}
