/*
 * Writes offer records into a real DatabaseHelper through UserManagerImpl and reads back the uses
 * left on each record. Records are read per offer id, so views of one offer never change the
 * counts of another. The boolean arguments of OfferRecordWrapper and saveOfferRecord change the
 * outcome: with the wrapper's flag true the count stays at the limit, and with saveOfferRecord's
 * flag true an extra record at zero appears and the offer stops being redeemable.
 */
package com.renbetia.cherripik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Offer records on a real database: the uses left of each offer. */
@RunWith(RobolectricTestRunner.class)
public class OfferRecordTest
{
    /**
     * UserManagerImpl is built directly rather than taken from the data container, and it is given
     * the database on every call.
     */
    private final UserManagerImpl users = new UserManagerImpl();
    private DatabaseHelper db;

    @Before
    public void setUp()
    {
        db = new DatabaseHelper(TestSupport.freshApp());
    }

    @Test
    public void eachViewCountsDownTheUsesOfItsOwnOffer() throws Exception
    {
        // Worked numbers: offer 203 with limit 3 is viewed twice, giving 2 and then 1. Offer 204,
        // viewed once, has 2. Both 201 records, with true as the wrapper's fourth argument, stay
        // at 5.
        users.saveOfferRecord(db, new OfferRecordWrapper(203, minutesAgo(30), 3, false), false);
        users.saveOfferRecord(db, new OfferRecordWrapper(203, minutesAgo(20), 3, false), false);
        users.saveOfferRecord(db, new OfferRecordWrapper(204, minutesAgo(20), 3, false), false);
        users.saveOfferRecord(db, new OfferRecordWrapper(201, minutesAgo(20), 5, true), false);
        users.saveOfferRecord(db, new OfferRecordWrapper(201, minutesAgo(20), 5, true), false);

        assertEquals(List.of(2, 1), usesLeft(203));
        assertEquals(List.of(2), usesLeft(204));
        assertEquals(List.of(5, 5), usesLeft(201));
        // Offer 203 still has one use left, so it is redeemable.
        assertTrue(users.isOfferRedeamable(db, 203));
    }

    @Test
    public void usesTheServerCountedMoreAreFilledInUsedUpAndLockTheOffer() throws Exception
    {
        users.saveOfferRecord(db, new OfferRecordWrapper(207, minutesAgo(1), 3, false), false);
        // This second save is timed earlier than the first and passes true as saveOfferRecord's
        // last argument.
        users.saveOfferRecord(db, new OfferRecordWrapper(207, minutesAgo(10), 3, false), true);

        // Three records come back from two saves: 2 for the first view, one at 0, and one at 1.
        // After that the offer is not redeemable.
        assertEquals(List.of(2, 0, 1), usesLeft(207));
        assertFalse(users.isOfferRedeamable(db, 207));
    }

    private List<Integer> usesLeft(int offerId) throws Exception
    {
        List<Integer> left = new ArrayList<Integer>();
        // Keeps the order that getOfferRecords returns, so the asserted lists check the order as
        // well as the values.
        for (OfferRecordWrapper r : users.getOfferRecords(db, offerId)) left.add(r.getUserUsageLimitRemaining());
        return left;
    }

    private static Date minutesAgo(int minutes)
    {
        // The long constant keeps the multiplication out of int overflow.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }
}
