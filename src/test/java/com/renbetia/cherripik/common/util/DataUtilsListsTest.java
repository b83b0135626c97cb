package com.renbetia.cherripik.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The favourite, hidden and trashed lists DataUtils keeps in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsListsTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    @Test
    public void favouritesAndHiddenBrandsAreKeptOnceEachInOrder()
    {
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(4));
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        assertEquals("7,4", DataUtils.getFavBizCommaSepString());
        DataUtils.removeBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        assertEquals("4", DataUtils.getFavBizCommaSepString());

        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(9));
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(9));
        assertEquals(1, DataUtils.retrieveHideBizString().size());
        assertTrue(DataUtils.isBrandExistInHide(9));
    }

    @Test
    public void trashedOffersAreKeptOnceAndRestorableUntilTheTrashIsEmptied()
    {
        OfferWrapper kept = offer(205);
        OfferWrapper emptied = offer(206);
        emptied.setLocallyTrashed(true);
        DataUtils.addOfferToTrashPrefernce(kept);
        DataUtils.addOfferToTrashPrefernce(emptied);
        DataUtils.addOfferToTrashPrefernce(offer(205));

        assertEquals(2, DataUtils.retrieveTrashOfferString().size());
        assertEquals(1, DataUtils.retrieveTrashOfferForRestoreOfferString().size());
        assertEquals(205, DataUtils.retrieveTrashOfferForRestoreOfferString().get(0).getOfferId());
        // An emptied offer can't come back, but it still keeps out of the offer lists.
        assertTrue(DataUtils.isOfferExistInTrash(206));
    }

    private static OfferWrapper offer(int offerId)
    {
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(offerId);
        offer.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
        return offer;
    }
}
