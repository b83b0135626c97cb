/*
 * Runs the launcher activity under Robolectric and checks what it leaves behind: a crash log file
 * under external storage, a device token in DataUtils, and a started HomeActivity. launch() builds
 * the activity, polls until it is finishing, then idles the main looper before reading the started
 * intent. The second test first seeds a token and a log to show both survive a launch. It then
 * stores a blank token, and finally presses a key and checks the launcher finishes without
 * starting anything.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the launcher registers the device, writes the crash log once and opens the map. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    /**
     * Both tests read this path, and the second writes it before launching, so it first creates
     * the parent directory.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "CherriPik/crash_log.txt");

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /** Starts the launcher, waits until it has gone and checks that it opened the map. */
    private static void launch()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls for up to 5000 ms. Finishing is the sign that the launcher has handed over.
        waitUntil(splash::isFinishing, 5000);
        // Idling runs the tasks posted to the main thread, so a posted start is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchRegistersWritesTheLogAndOpensTheMap() throws Exception
    {
        launch();
        // The file holds exactly this header, so a second write of it would make the comparison
        // fail.
        assertEquals("\n*******Crash Report*******", new String(Files.readAllBytes(log.toPath())));
        // The token arrives later than the launch, so the test polls for up to 10 s until the
        // token has 36 characters.
        waitUntil(() -> DataUtils.getDeviceToken().length() == 36, 10000);
    }

    @Test
    public void aStoredTokenIsKeptABlankOneIsNotAndAKeyStopsTheTimer() throws Exception
    {
        DataUtils.preserveDeviceToken("kept-token");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "earlier".getBytes());
        launch();
        // The pause gives any later registration time to overwrite the stored token, so that the
        // next assert would catch a replacement.
        Thread.sleep(1000);
        assertEquals("kept-token", DataUtils.getDeviceToken());
        assertEquals("earlier", new String(Files.readAllBytes(log.toPath())));

        // A single space does not count as a token: the launcher replaces it, which shows as the
        // length becoming 36.
        DataUtils.preserveDeviceToken(" ");
        launch();
        waitUntil(() -> DataUtils.getDeviceToken().length() == 36, 10000);

        // With the classes loaded by the launches above, the key comes well inside the second.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onKeyDown returns false. The launcher still finishes, but no next activity is recorded,
        // so the key stopped it before it opened the map.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        waitUntil(splash::isFinishing, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
