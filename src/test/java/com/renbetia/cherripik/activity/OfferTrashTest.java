/*
 * Robolectric tests of the offers screen's trash button, using OffersScreenTestBase's open,
 * jumpTo, play, swipe and served helpers with its screen and flipper fields. In the full list, a
 * brand with several offers asks for confirmation and then trashes all of them. A brand with a
 * single offer trashes it at once. In a brand's own carousel, only the shown offer is trashed,
 * without asking. The checks read DataUtils' trash store, the flipper's child count and displayed
 * child, and the server request for the trash update.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the trash button on the offers screen. */
@RunWith(RobolectricTestRunner.class)
public class OfferTrashTest extends OffersScreenTestBase
{
    private void trash()
    {
        screen.findViewById(R.id.btntrash).performClick();
    }

    @Test
    public void trashABrandsOffersAfterConfirmation()
    {
        open(new Intent());
        jumpTo(201);
        trash();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The count in the question is 2 because brand 1 has offers 201 and 202.
        assertEquals("Send all 2 offers of this business to the trash?", ((TextView) confirm.findViewById(R.id.alert_trash_offers_string)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        play(600);

        assertTrue(DataUtils.isOfferExistInTrash(201));
        assertTrue(DataUtils.isOfferExistInTrash(202));
        // Three children are left in the flipper once the brand's offers have been removed.
        assertEquals(3, flipper.getChildCount());
        // The update reaches the server asynchronously, so the test polls for up to 10 s until the
        // request naming offer 201 is seen.
        TestSupport.waitUntil(() -> served("UpdateOfferTrashesAsyncTask", "updateOfferTrashes{offerId=201; }"), 10000);
    }

    @Test
    public void onlyABrandWithSeveralOffersAsksFirst()
    {
        // Brand 3 shows one offer: it goes at once.
        open(new Intent());
        jumpTo(205);
        // Reset first, so a null latest dialog proves this click showed none.
        ShadowDialog.reset();
        trash();
        assertNull(ShadowDialog.getLatestDialog());
        play(600);
        assertTrue(DataUtils.isOfferExistInTrash(205));
        assertEquals(3, flipper.getChildCount());

        // Brand 1 has two: No keeps them.
        open(new Intent());
        jumpTo(201);
        trash();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        play(600);
        // No leaves the offers out of the trash and the flipper unchanged.
        assertFalse(DataUtils.isOfferExistInTrash(201));
        assertEquals(3, flipper.getChildCount());

        // In the brand's own carousel the shown offer goes alone, without asking.
        screen.findViewById(R.id.btncatalogopen).performClick();
        ShadowDialog.reset();
        trash();
        assertNull(ShadowDialog.getLatestDialog());
        play(600);
        assertTrue(DataUtils.isOfferExistInTrash(201));
        assertFalse(DataUtils.isOfferExistInTrash(202));
        // Only brand 1's two offers fill this carousel; once 201 goes, 202 is the one child left.
        assertEquals(1, flipper.getChildCount());
    }

    @Test
    public void trashTheLastOfferOfACarousel()
    {
        // The brand's own carousel: its last offer goes, the one before it stays shown.
        open(new Intent());
        jumpTo(201);
        screen.findViewById(R.id.btncatalogopen).performClick();
        // The swipe moves to the carousel's second offer (index 1), its last one.
        swipe(300, 50);
        play(600);
        assertEquals(1, flipper.getDisplayedChild());
        trash();
        play(600);
        assertTrue(DataUtils.isOfferExistInTrash(202));
        assertEquals(1, flipper.getChildCount());
        // With the last offer gone, the display falls back to the one before it, index 0.
        assertEquals(0, flipper.getDisplayedChild());
    }
}
