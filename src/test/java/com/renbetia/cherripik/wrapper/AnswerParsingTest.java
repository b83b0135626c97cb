/*
 * Sends three requests whose arguments the service rejects, and checks the value each caller
 * receives. The generic WebServiceCallASyncTask reports through the HttpClient listener, while
 * UnlockOfferAsyncTask and UserRegistrationAsyncTask report through their own result listeners.
 * Each result lands in an AtomicReference, which the test thread polls for up to 20 s.
 */
package com.renbetia.cherripik.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.UnlockOfferAsyncTask;
import com.renbetia.cherripik.aync.UserRegistrationAsyncTask;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.util.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** How a fault in the service's answer, parsed by the SOAP client, reaches each caller as its failure value. */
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
        // Null means no answer yet, so every failure must arrive as a non-null value: an array,
        // -1, or an object with a null field.
        TestSupport.waitUntil(() -> got.get() != null, 20000);
        return got.get();
    }

    /** A list call as the screens make it; gives {request code, response code, rows or -1 without data}. */
    private int[] call(int requestCode, String method, String params)
    {
        AtomicReference<int[]> got = new AtomicReference<>();
        // The listener is set on the shared HttpClient, so it replaces any earlier one. It records
        // the id, the response code, and the property count, or -1 when there is no data.
        HttpClient.getMyHttpClient().setMacroHttpListener((id, data, code) ->
                got.set(new int[] { id, code, data == null ? -1 : data.getPropertyCount() }));
        WebServiceCallASyncTask task = new WebServiceCallASyncTask(app);
        // Turned off so that the task runs without a progress dialog.
        task.setShowDialogWindow(false);
        // The task takes the request code as a string, then the method name, then the query
        // parameters.
        task.execute("" + requestCode, method, params);
        return await(got);
    }

    @Test
    public void aFaultGivesEachCallerItsFailureValue()
    {
        // brandId=none is not a number. The reply gives code -1 with no data, while request code
        // 100 comes back unchanged, which joins to "100 -1 -1".
        assertEquals("100 -1 -1", join(call(100, "getBrandLocations", "brandId=none&lat=40.65&lon=-75.08&dayOfWeek=2&rowCount=5")));

        AtomicReference<Integer> unlocked = new AtomicReference<>();
        UnlockOfferAsyncTask unlock = new UnlockOfferAsyncTask(app);
        unlock.setResponseResultListener(unlocked::set);
        unlock.execute("201");
        // Unlocking offer 201 answers -1.
        assertEquals(-1, (int) await(unlocked));

        AtomicReference<LoginResponse> registered = new AtomicReference<>();
        UserRegistrationAsyncTask register = new UserRegistrationAsyncTask(app);
        register.setResponseResultListener(registered::set);
        register.execute("device", "1990-01-01", "a@example.org", "no-such-token", "ann", "secret");
        // A failed registration yields a LoginResponse with no token, rather than null.
        assertNull(await(registered).getToken());
    }

    private static String join(int[] values)
    {
        // Joins the three values with spaces so that one equality assertion can show all of them.
        return values[0] + " " + values[1] + " " + values[2];
    }
}
