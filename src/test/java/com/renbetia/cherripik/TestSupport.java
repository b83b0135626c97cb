package com.renbetia.cherripik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What every test of the app needs: fresh process state, and waiting for work off the main thread. */
public final class TestSupport
{
    private TestSupport() {}

    /**
     * Gives the app the state of a fresh process on this test's application: no data container
     * (so no database helper of an earlier test), DataUtils on this application, and the
     * "memory not cleared" flag up, so that a screen started by a test is not sent to the launcher.
     */
    public static Application freshApp()
    {
        CherriPikDataContainer.setDataContainer(null);
        Application app = RuntimeEnvironment.getApplication();
        DataUtils.init(app);
        DataUtils.setMemoryNotClearByAndroid(true);
        return app;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
