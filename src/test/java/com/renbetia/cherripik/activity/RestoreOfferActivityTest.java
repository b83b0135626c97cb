/*
 * Checks the restore screen reached from Settings. Trashed offers are listed there, the ticked
 * ones leave the trash on Done, and the adapter binds every row even when an offer has no expiry
 * date. Offers are built with OffersScreenTestBase.offer and put in the trash through DataUtils.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.adapter.RestoreOfferAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;

/** Job 17: restoring trashed offers from Settings. */
@RunWith(RobolectricTestRunner.class)
public class RestoreOfferActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    @Test
    public void tickedOffersLeaveTheTrashOnDone()
    {
        // Today's emptying of the trash (job 43) has run when the first screen came up; offers trashed after it can come back,
        // 205, trashed before it, can't.
        DataUtils.addOfferToTrashPrefernce(OffersScreenTestBase.offer(205, 3, 30, "GD"));
        // Settings starts between the trashing of 205 and of the other two, so only 209 and 201
        // are listed, hence a count of 2.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DataUtils.addOfferToTrashPrefernce(OffersScreenTestBase.offer(209, 5, 21, "GD"));
        DataUtils.addOfferToTrashPrefernce(OffersScreenTestBase.offer(201, 1, 45, "GD"));
        settings.findViewById(R.id.setrestoreoffers).performClick();
        RestoreOfferActivity restore = Robolectric.buildActivity(RestoreOfferActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        ListView list = (ListView) restore.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        // Rows come by brand: 201 first. Tick 209.
        assertEquals(209, ((OfferWrapper) list.getItemAtPosition(1)).getOfferId());
        // Passing a freshly bound row view for position 1 gives the tick the way a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        restore.findViewById(R.id.right_title).performClick();

        // Only the ticked 209 leaves the trash; 201 stays.
        assertFalse(DataUtils.isOfferExistInTrash(209));
        assertTrue(DataUtils.isOfferExistInTrash(201));
        // An emptied offer still keeps out of the offer lists.
        assertTrue(DataUtils.isOfferExistInTrash(205));
        // The list refreshes after Done and shows only 201.
        assertEquals(1, list.getCount());
    }

    @Test
    public void aLongerListWithAnUndatedOfferBindsEveryRow()
    {
        // Starts the screen with no intent and replaces its adapter items directly.
        ListView list = (ListView) Robolectric.buildActivity(RestoreOfferActivity.class).setup().get().findViewById(R.id.list_view);
        RestoreOfferAdapter adapter = (RestoreOfferAdapter) list.getAdapter();
        OfferWrapper undated = OffersScreenTestBase.offer(201, 1, 45, "GD");
        // A null expiry at position 0 followed by a dated offer; both rows must still bind their
        // names.
        undated.setExpirationDate(null);
        adapter.setItems(new LinkedList<OfferWrapper>(List.of(undated, OffersScreenTestBase.offer(209, 5, 21, "GD"))));
        assertEquals("Offer 201", ((TextView) adapter.getView(0, null, list).findViewById(R.id.offer_item_name)).getText().toString());
        assertEquals("Offer 209", ((TextView) adapter.getView(1, null, list).findViewById(R.id.offer_item_name)).getText().toString());
    }
}
