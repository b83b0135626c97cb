package com.renbetia.cherripik.aync;

import static org.junit.Assert.assertEquals;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.activity.Reports;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The report documents of Corrections and NewLocation as the server reads them: user text intact, the device's token as submitter. */
@RunWith(RobolectricTestRunner.class)
public class ReportXmlTest
{
    private final String token = "tok-" + System.nanoTime();
    private final AtomicReference<Integer> result = new AtomicReference<>();

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        DataUtils.preserveDeviceToken(token);
    }

    @Test
    public void correctionReport() throws Exception
    {
        String message = "Sign says \"Open\" <24h> & 'late' " + System.nanoTime();
        ReportCorrectionAsyncTask task = new ReportCorrectionAsyncTask(RuntimeEnvironment.getApplication());
        task.setResponseResultListener(result::set);
        task.execute("1001", "40.5", "-75.2", "1", "0", "0", "0", "0", "1", "0", message);
        TestSupport.waitUntil(() -> result.get() != null, 20000);
        assertEquals(0, (int) result.get());
        Reports.assertStored("correction", message, "Message=" + message + ",", "Submitter@RegistrationID=" + token,
                "tokenMismatch=false", "BizLocation=1001", "Brand=1", "Other=1", "Hours=0", "Latitude=40.5", "Longitude=-75.2");
    }

    @Test
    public void newLocationReport() throws Exception
    {
        String brand = "Ben & Jerry's <Scoops> \"2\" " + System.nanoTime();
        NewLocationAsyncTask task = new NewLocationAsyncTask(RuntimeEnvironment.getApplication());
        task.setResponseResultListener(result::set);
        task.execute(brand, "0", "1 Elm St", "Easton", "PA", "1", "1", "40.69", "-75.21");
        TestSupport.waitUntil(() -> result.get() != null, 20000);
        assertEquals(0, (int) result.get());
        Reports.assertStored("newLocation", brand, "BrandName=" + brand + ",", "Submitter@RegistrationID=" + token,
                "tokenMismatch=false", "BrandDetails@New=1", "BrandId=0", "LocationDetails@New=1", "Address=1 Elm St",
                "City=Easton", "State=PA", "Latitude=40.69", "Longitude=-75.21");
    }
}
