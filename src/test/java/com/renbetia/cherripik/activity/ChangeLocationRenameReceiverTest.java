/*
 * Drives a rename round trip under Robolectric. A home screen is started so the data container has
 * a camera position, and a saved place is then renamed on the path that comes from the location
 * screen. The dialog that follows is used to make that place home. A later RENAME_MY_LOC broadcast
 * for the same place must not raise a second home offer, because a home now exists.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 46: RENAME_MY_LOC from the rename screen reaches the location screen, which offers to make the place home. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationRenameReceiverTest
{
    @Test
    public void aRenamedPlaceIsOfferedAsHomeUntilThereIsOne() throws Exception
    {
        Context app = TestSupport.freshApp();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // saveMyLocation below depends on the data container being ready, and a camera position
        // shows that the home screen has finished starting up. The wait is capped at 10 seconds.
        waitUntil(() -> CherriPikDataContainer.getDataContainer().getCurrentCameraPosition() != null, 10000);
        UserManager users = CherriPikDataContainer.getDataContainer().getUserManager();
        DatabaseHelper db = CherriPikDataContainer.getDataContainer().getDatabaseHelper(app);
        SearchLocation office = users.saveMyLocation(db, new SearchLocation(0, "Office", "Alpha", "NJ", -75.1579, 40.6668, 0, null, false));

        // The location screen is set up and then paused, as it would be beneath the rename screen.
        // The home offer checked below is expected to come while it is paused.
        Robolectric.buildActivity(ChangeLocationActivity.class).setup().pause();
        Intent rename = new Intent(app, RenameLocationActivity.class).putExtra("fromScreen", "ChangeLocationActivity")
                .putExtra("locationId", office.getId());
        RenameLocationActivity renameScreen = Robolectric.buildActivity(RenameLocationActivity.class, rename).setup().get();
        renameScreen.findViewById(R.id.back_img).performClick();
        assertTrue(renameScreen.isFinishing());
        // Idling the main looper runs the work posted when the rename screen finished, so the
        // dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog askHome = ShadowDialog.getLatestDialog();
        askHome.findViewById(R.id.positiveButton).performClick();
        assertEquals(office.getId(), users.getHomeLocation(db).getId());

        app.sendBroadcast(new Intent("com.renbetia.cherripik.RENAME_MY_LOC").putExtra("locationId", office.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves that no newer dialog was shown after the second broadcast, since the
        // place is already home.
        assertSame(askHome, ShadowDialog.getLatestDialog());
    }
}
