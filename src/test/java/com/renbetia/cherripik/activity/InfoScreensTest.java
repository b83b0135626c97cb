/*
 * Opens each information screen as a user would, by clicking its row in SettingsActivity,
 * capturing the intent Settings starts and building that screen from it. The tests check the tips
 * list's images, labels and link targets, that both privacy and terms texts contain links drawn
 * without underline, and the about screen's name, version and title.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 40-42: tips and tricks, privacy and terms, about, each opened from its Settings row. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /**
     * Fails early if the row starts any screen other than the expected one. The started intent is
     * passed on so the screen gets whatever extras Settings sent, and visible() attaches its
     * window so list rows get laid out.
     */
    private static <T extends Activity> T openFromSettings(int rowId, Class<T> screen)
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(rowId).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    @Test
    public void tipsShowFourRowsWithImageLabelAndLink()
    {
        TipsAndTricksActivity tips = openFromSettings(R.id.settipsntricks, TipsAndTricksActivity.class);
        ListView list = (ListView) tips.findViewById(R.id.items_list);
        // ListView only creates its rows on layout, so the test waits until at least four children
        // exist.
        TestSupport.waitUntil(() -> list.getChildCount() >= 4, 5000);
        int[] images = { R.drawable.db_map, R.drawable.db_list, R.drawable.db_offers, R.drawable.db_details };
        String[] labels = { "A short guide to Map", "Learn more about List", "Getting to know Offers", "Dive into Biz Details" };
        String[] videos = { "map", "lists", "offers", "details" };
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.tips_image);
            // getCreatedFromResId tells which drawable resource the image was loaded from, checked
            // row by row in order.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(labels[i], ((TextView) list.getChildAt(i).findViewById(R.id.tips_label)).getText().toString());
            TextView link = (TextView) list.getChildAt(i).findViewById(R.id.tips_link);
            // Only the first URLSpan of each link is checked; the row index selects the video
            // slug, e.g. row 1 expects the lists-video address.
            URLSpan[] spans = ((Spannable) link.getText()).getSpans(0, link.length(), URLSpan.class);
            assertEquals("http://www.shopapp.example/show-me/" + videos[i] + "-video/", spans[0].getURL());
        }
    }

    @Test
    public void privacyShowsBothTextsWithLinksWithoutUnderlines()
    {
        PrivacyActivity privacy = openFromSettings(R.id.setprivacynterms, PrivacyActivity.class);
        for (int id : new int[] { R.id.privacy_text1, R.id.privacy_text2 }) {
            Spannable text = (Spannable) ((TextView) privacy.findViewById(id)).getText();
            URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
            assertTrue(links.length > 0);
            for (URLSpan link : links) {
                // Each span draws onto a paint that starts underlined, so a span that leaves the
                // underline on fails, naming its URL in the message.
                TextPaint paint = new TextPaint();
                paint.setUnderlineText(true);
                link.updateDrawState(paint);
                assertFalse(link.getURL(), paint.isUnderlineText());
            }
        }
        // Besides the links, the two texts must start with their own headings, so they are not
        // swapped.
        assertTrue(((TextView) privacy.findViewById(R.id.privacy_text1)).getText().toString().startsWith("Privacy Policy"));
        assertTrue(((TextView) privacy.findViewById(R.id.privacy_text2)).getText().toString().startsWith("Terms of Use"));
    }

    @Test
    public void aboutShowsNameAndVersion()
    {
        AboutActivity about = openFromSettings(R.id.setaboutcherripik, AboutActivity.class);
        assertEquals("CherriPik 1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        assertEquals("About CherriPik", ((TextView) about.findViewById(R.id.title)).getText().toString());
    }
}
