/*
 * Tests PlayVideo, which takes the video's file name from the "videoName" extra. The first play
 * streams from the remote address, shows a downloading toast, and saves a copy to the app's
 * private "imageDir" directory. A second screen built from the same intent then plays that saved
 * file by its path. A name that cannot be downloaded shows a failure toast, and a missing name
 * makes the screen toast and finish.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 18: an offer's video, streamed and saved the first time, then played from the saved copy. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /**
     * Builds a new PlayVideo through setup on each call and returns its VideoView, so the second
     * call shows what the screen chooses once the file exists.
     */
    private VideoView play(Intent intent)
    {
        return (VideoView) Robolectric.buildActivity(PlayVideo.class, intent).setup().get().findViewById(R.id.myvideoview);
    }

    @Test
    public void streamsAndSavesTheVideoThenPlaysTheSavedCopy()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("videoName", "offer_208.mp4");
        assertEquals("http://images.videohost.example/offer_208.mp4", shadowOf(play(intent)).getVideoURIString());
        assertTrue(ShadowToast.showedToast("Please Wait, video is downloading!"));

        File saved = new File(RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE), "offer_208.mp4");
        // Waits up to 10 seconds for the saved file to have content before the second screen is
        // built.
        TestSupport.waitUntil(() -> saved.length() > 0, 10000);
        assertEquals(saved.getAbsolutePath(), shadowOf(play(intent)).getVideoPath());
    }

    @Test
    public void aFailedDownloadSaysSo()
    {
        play(new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("videoName", "offer_999.mp4"));
        // The failure toast comes only after the download attempt ends, so it is polled for rather
        // than checked at once.
        TestSupport.waitUntil(() -> ShadowToast.showedToast("File Not Downloaded"), 10000);
    }

    @Test
    public void withoutAVideoNameItSaysInvalidAndCloses()
    {
        // Built without an intent extra, so no video name reaches the screen.
        PlayVideo screen = Robolectric.buildActivity(PlayVideo.class).setup().get();
        assertTrue(ShadowToast.showedToast("Invalid video!"));
        assertTrue(screen.isFinishing());
    }
}
