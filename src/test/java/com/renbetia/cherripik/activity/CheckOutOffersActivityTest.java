/*
 * Exercises the offers screen from start to finish. Base-class helpers open it with an intent, and
 * carousel() reads the flipper's cards as offer ids. DataUtils preferences set before each open
 * decide which offers the screen keeps and in what order: hidden, favourite and trashed brands or
 * offers, recorded uses, sort direction and the selected category. The teaser tests put the offers
 * in the intent instead of taking the server list. After each preference change a test reopens the
 * screen, because the rules are applied when the screen opens.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 14: browsing offers, and the rules that pick and order them. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutOffersActivityTest extends OffersScreenTestBase
{
    @Test
    public void browseOffersFromTheFooter()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.footer_nav_offers_btn).performClick();
        // The intent that the footer button started is the one fed to the screen, so this covers
        // the footer path and not a hand-made intent.
        open(shadowOf(settings).getNextStartedActivity());
        // listOffers for category 101: one offer per brand; brand 3's SD offer 206 is left out.
        assertEquals(4, flipper.getChildCount());

        // One swipe moves the flipper from card 0 to card 1.
        swipe(300, 50);
        assertEquals(1, flipper.getDisplayedChild());
        // Showing card 1 reports an impression for its offer, 205. The wait of up to 10 seconds
        // lets the async task reach the server.
        TestSupport.waitUntil(() -> served("UpdateOfferImpressionsAsyncTask", "updateOfferImpressions{offerId=205; }"), 10000);

        openDetails();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, ((SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals("Cherry Diner", text(R.id.biz_name));
        assertEquals("A slice of cherry pie free with any entree.", text(R.id.offer_description));
    }

    @Test
    public void thumbnailGridJumpsAndCatalogShowsOneBrandWithItsVideo()
    {
        open(new Intent());
        List<Integer> offers = carousel();
        // The offers are compared as sets because this test does not fix their order.
        assertEquals(new HashSet<Integer>(Arrays.asList(205, 201, 203, 207)), new HashSet<Integer>(offers));
        play(500);
        // The grid position equals the carousel index. Clicking at207 must therefore land the
        // flipper on that same index and hide the thumbnail view.
        int at207 = offers.indexOf(207);
        ((GridView) screen.findViewById(R.id.offer_gridview)).performItemClick(null, at207, at207);
        assertEquals(at207, flipper.getDisplayedChild());
        assertEquals(View.GONE, screen.findViewById(R.id.offer_thumbview_parent_layout).getVisibility());

        // Brand 4 has two offers: the catalog button shows them alone; the second has a video.
        screen.findViewById(R.id.btncatalogopen).performClick();
        assertEquals(Arrays.asList(207, 208), carousel());
        play(500);
        screen.findViewById(R.id.back_to_offerview).performClick();
        // Back on the offer view, the swipe moves to 208, whose video file name is then sent to
        // PlayVideo.
        swipe(300, 50);
        screen.findViewById(R.id.btnvideo).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("offer_208.mp4", video.getStringExtra("videoName"));

        screen.findViewById(R.id.btncatalogclose).performClick();
        // Closing the catalog brings back the full list of one offer per brand, four cards.
        assertEquals(4, flipper.getChildCount());
    }

    @Test
    public void serverOffersLoseHiddenTrashedUsedUpAndOthersSdOffers() throws Exception
    {
        // Each line feeds one filter: brand 2 is hidden, 201 is trashed and 205 was used up a day
        // ago (86400000 ms). Only 202 and 207 survive.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(2));
        DataUtils.addOfferToTrashPrefernce(offer(201, 1, 30, "GD"));
        recordUse(205, 1, 86400000L);
        // Used up 3 minutes ago: its code still shows, so it stays.
        recordUse(202, 1, 180000L);
        open(new Intent());
        assertEquals(new HashSet<Integer>(Arrays.asList(202, 207)), new HashSet<Integer>(carousel()));

        // Earliest expiry first: brand 4 is led by 208 (ends before 207).
        DataUtils.preserveDisplayOffersPos(1);
        open(new Intent());
        assertEquals(Arrays.asList(202, 208), carousel());
    }

    @Test
    public void favouritesCategoryListsFavouriteOffersWithTheirSdOffers()
    {
        // Choosing the favourites category with brand 3 as the only favourite leaves one card. Its
        // catalog lists 205 together with SD offer 206, which category 101 left out.
        DataUtils.preserveSelecetedCatId(ProjectConstants.FAVORITE_CAT_ID);
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(3));
        open(new Intent());
        assertEquals(1, flipper.getChildCount());
        screen.findViewById(R.id.btncatalogopen).performClick();
        assertEquals(new HashSet<Integer>(Arrays.asList(205, 206)), new HashSet<Integer>(carousel()));
    }

    @Test
    public void teaserOffersAreFilteredAndSortedBothWays()
    {
        DataUtils.addOfferToTrashPrefernce(offer(298, 1, 5, "GD"));
        // Worked case: 298 is trashed, and 299 is an SD offer of brand 1, which is not yet a
        // favourite, so both drop out. The default order runs from the latest expiry down, so 201
        // (30) comes before 202 (10).
        Intent teaser = teaser(offer(202, 1, 10, "GD"), offer(201, 1, 30, "GD"), offer(299, 1, 20, "SD"), offer(298, 1, 5, "GD"));
        open(teaser);
        assertEquals("latest expiry first; trashed and others' SD offers left out", Arrays.asList(201, 202), carousel());

        DataUtils.preserveDisplayOffersPos(1);
        open(teaser);
        assertEquals(Arrays.asList(202, 201), carousel());

        // Once brand 1 is a favourite, its SD offer 299 (20) is kept. In the flipped order it sits
        // between 202 (10) and 201 (30).
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(1));
        open(teaser);
        assertEquals(Arrays.asList(202, 299, 201), carousel());

        // A hidden brand leaves no offers: the empty picture shows.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(1));
        open(teaser);
        assertEquals(0, flipper.getChildCount());
        // The empty-state drawable is checked through the resource it was created from. The trash
        // button is gone because no offer is left to trash.
        assertEquals(R.drawable.offers_splash_screen_default_empty, shadowOf(flipper.getBackground()).getCreatedFromResId());
        assertTrue(screen.findViewById(R.id.btntrash).getVisibility() == View.GONE);
    }

    @Test
    public void anOfferSentWithoutExpiryComesLastAndOpens()
    {
        DataUtils.preserveDisplayOffersPos(1);
        // A null expiry sorts last even in earliest-first order, so 203 lands at index 1 behind
        // 297. openDetails checks that it still opens.
        OfferWrapper undated = offer(203, 2, 0, "GD");
        undated.setExpirationDate(null);
        open(teaser(undated, offer(297, 2, 5, "GD")));
        jumpTo(203);
        assertEquals(1, flipper.getDisplayedChild());
        openDetails();
    }
}
