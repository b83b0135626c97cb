package com.renbetia.cherripik.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.adapter.EfficientAdapter;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/** The two list views the location chooser and the business list rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
    }

    private static void layout(ListView list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
    }

    private static void tap(View v, float x, float y)
    {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchyListReportsATapBelowTheRowsButNotOnARow()
    {
        TouchyListView list = new TouchyListView(app);
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] { "Home", "Work" }));
        final int[] noItemTaps = { 0 };
        list.setOnNoItemClickListener(new TouchyListView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                noItemTaps[0]++;
            }
        });
        layout(list);
        tap(list, 100, 5);
        assertEquals(0, noItemTaps[0]);
        tap(list, 100, 470);
        assertEquals(1, noItemTaps[0]);
    }

    @Test
    public void indexStripJumpsToTheFirstTitleOfTheLetterOnlyWhenEnabled()
    {
        LinkedList<BrandWrapper> brands = new LinkedList<BrandWrapper>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (int i = 1; i <= 3; i++) {
                BrandWrapper brand = new BrandWrapper();
                brand.setTitle(letter + " Store " + i);
                brands.add(brand);
            }
        }
        IndexableListView list = new IndexableListView(app);
        list.setAdapter(new EfficientAdapter(app, R.id.brand_item_name, brands));
        layout(list);
        float yOfS = 480f * ('S' - 'A') / 26 + 5;

        tap(list, 315, yOfS);
        layout(list);
        assertEquals(0, list.getFirstVisiblePosition());

        list.setFastScrollEnabled(true);
        tap(list, 315, yOfS);
        layout(list);
        assertEquals(3 * ('S' - 'A'), list.getFirstVisiblePosition());
    }
}
