/*
 * Walks every offer preference from SettingsActivity through ManageOffersActivity. For each row
 * the test opens the screen that row starts, taps one choice and checks its checkbox, then goes
 * back to the summary screen and reads the row's summary. The choices table pairs each of the six
 * rows with its summary view, the position to tap and the text expected afterwards.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 19: the six offer preferences, each chosen on its own screen and summed up on ManageOffersActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManageOffersActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachChoiceIsStoredAndShown() throws Exception
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setmanageoffers).performClick();
        ActivityController<ManageOffersActivity> manage = Robolectric.buildActivity(ManageOffersActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // row, its summary, the choice tapped, the summary expected
        Object[][] choices = {
                { R.id.manage_offers_item1_detail_parent, R.id.manage_offers_item1_right_text, 2, "5 Miles" },
                { R.id.manage_offers_item2_detail_parent, R.id.manage_offers_item2_right_text, 1, "Once a day" },
                { R.id.manage_offers_item3_detail_parent, R.id.manage_offers_item3_right_text, 1, "Earliest expiry first" },
                { R.id.manage_offers_item11_detail_parent, R.id.manage_offers_item11_right_text, 1, "Don't send" },
                { R.id.manage_offers_item4_detail_parent, R.id.manage_offers_item4_right_text, 2, "When offers expire" },
                { R.id.manage_offers_item5_detail_parent, R.id.manage_offers_item5_right_text, 1, "Wi-Fi only" } };
        for (Object[] choice : choices) {
            manage.get().findViewById((Integer) choice[0]).performClick();
            Intent next = shadowOf(manage.get()).getNextStartedActivity();
            // The screen class is loaded by name from the started intent, which is why the
            // unchecked cast is suppressed; one loop then covers all six rows, whatever screen
            // each opens.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.list_view);
            int position = (Integer) choice[2];
            list.performItemClick(null, position, position);
            // getView builds a fresh row view at the tapped position, so the check reads the
            // adapter's state rather than a laid-out child.
            assertTrue(((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb_new_brand)).isChecked());
            screen.finish();
            // The choice screen is finished and the summary paused and resumed, so any refresh
            // done on resume has run before the text is read.
            manage.pause().resume();
            assertEquals(choice[3], ((TextView) manage.get().findViewById((Integer) choice[1])).getText().toString());
        }
    }
}
