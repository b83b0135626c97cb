package com.renbetia.cherripik.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.GetBrandLocationDetailsAsyncTask;
import com.renbetia.cherripik.aync.GetBrandLocationOfferDetailsAsyncTask;
import com.renbetia.cherripik.aync.UnlockOfferAsyncTask;
import com.renbetia.cherripik.aync.UserRegistrationAsyncTask;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.util.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** How the service's answers, parsed by the SOAP client, reach the app's wrappers: a record, an empty list, a fault. */
@RunWith(RobolectricTestRunner.class)
public class AnswerParsingTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
    }

    private static <T> T await(AtomicReference<T> got)
    {
        TestSupport.waitUntil(() -> got.get() != null, 20000);
        return got.get();
    }

    /** A list call as the screens make it; gives {request code, response code, rows or -1 without data}. */
    private int[] call(int requestCode, String method, String params)
    {
        AtomicReference<int[]> got = new AtomicReference<>();
        HttpClient.getMyHttpClient().setMacroHttpListener((id, data, code) ->
                got.set(new int[] { id, code, data == null ? -1 : data.getPropertyCount() }));
        WebServiceCallASyncTask task = new WebServiceCallASyncTask(app);
        task.setDisableUIDialogWindow(false);
        task.execute("" + requestCode, method, params);
        return await(got);
    }

    @Test
    public void aLocationRecordFillsItsWrapper()
    {
        AtomicReference<BrandLocation> got = new AtomicReference<>();
        GetBrandLocationDetailsAsyncTask task = new GetBrandLocationDetailsAsyncTask(app);
        task.setResponseResultListener(got::set);
        task.execute(1002);
        BrandLocation l = await(got);
        assertEquals(1002, l.getId());
        assertEquals(1, l.getBrand());
        assertEquals(40.704947, l.getLat(), 1e-9);
        assertEquals(-75.124620, l.getLon(), 1e-9);
        assertEquals("829 Church St", l.getAddress1());
        assertNull(l.getAddress2());
        assertEquals("Stewartsville", l.getCity());
        assertEquals("NJ", l.getState());
        assertEquals("9085558892", l.getPhone());
        assertTrue(l.getHoursOpen().matches("1[12]:00 [ap]m - \\d+:00 pm"));
        assertNotNull(l.getOfferCount());
        assertTrue(l.isVerified());
        assertFalse(l.isNophone());
    }

    @Test
    public void anEmptyListIsNoFailure()
    {
        assertEquals("request code, code, rows", "300 200 0", join(call(300, "searchLocation", "search=zqx")));
        AtomicReference<ArrayList<BrandLocationOfferWrapper>> got = new AtomicReference<>();
        GetBrandLocationOfferDetailsAsyncTask task = new GetBrandLocationOfferDetailsAsyncTask(app);
        task.setResponseResultListener(got::set);
        task.execute(987654, 1);
        assertTrue(await(got).isEmpty());
    }

    @Test
    public void aFaultGivesEachCallerItsFailureValue()
    {
        assertEquals("100 -1 -1", join(call(100, "getBrandLocations", "brandId=none&lat=40.65&lon=-75.08&dayOfWeek=2&rowCount=5")));

        AtomicReference<Integer> unlocked = new AtomicReference<>();
        UnlockOfferAsyncTask unlock = new UnlockOfferAsyncTask(app);
        unlock.setResponseResultListener(unlocked::set);
        unlock.execute("201");
        assertEquals(-1, (int) await(unlocked));

        AtomicReference<LoginResponse> registered = new AtomicReference<>();
        UserRegistrationAsyncTask register = new UserRegistrationAsyncTask(app);
        register.setResponseResultListener(registered::set);
        register.execute("device", "1990-01-01", "a@example.org", "no-such-token", "ann", "secret");
        assertNull(await(registered).getToken());
    }

    private static String join(int[] values)
    {
        return values[0] + " " + values[1] + " " + values[2];
    }
}
