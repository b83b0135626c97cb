/*
 * Exercises the saved-location screens reached from ManageMyLocationsActivity. Each test opens a
 * menu row, follows the intent it starts, acts on that screen's list, then reads the stored
 * locations back through UserManager and DatabaseHelper. setUp stores three locations, Alpha, Beta
 * and Gamma, and names() returns their names sorted by SearchLocation's own ordering. idle() runs
 * the main looper ahead 200 ms after each step that posts work.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mobeta.android.dslv.DragSortListView;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 22-25 from Settings' "My Locations" menu: rename, re-order, delete, set or clear home. */
@RunWith(RobolectricTestRunner.class)
public class ManageMyLocationsActivityTest
{
    private Application app;
    private UserManager um;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        app = TestSupport.freshApp();
        um = CherriPikDataContainer.getDataContainer().getUserManager();
        db = CherriPikDataContainer.getDataContainer().getDatabaseHelper(app);
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            // Gives each location its own latitude: Alpha is 40 + 5/100 + 65/1000 = 40.115, Beta
            // 40.106 and Gamma 40.121.
            um.saveMyLocation(db, new SearchLocation(0, name, null, null, -75.0, 40.0 + name.length() / 100.0 + name.charAt(0) / 1000.0, 0, null, false));
        }
    }

    private static void idle()
    {
        // Runs main-looper tasks due within the next 200 ms, so adapters fill and posted saves
        // finish before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the given row of the menu and the screen it starts. */
    private static <T extends Activity> T open(int row, Class<T> screen)
    {
        // As the tests use it, row 0 opens the arrange screen, 1 removal, 2 the home chooser and 3
        // renaming; each test asserts the screen it expects.
        ManageMyLocationsActivity menu = Robolectric.buildActivity(ManageMyLocationsActivity.class).setup().get();
        idle();
        ListView list = (ListView) menu.findViewById(R.id.list_view);
        // getChildAt needs the row to exist, hence the idle() above; the position is passed as the
        // id too.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return a;
    }

    /**
     * Clicks a row the way a tap would, passing the row's child view; the row must already be laid
     * out.
     */
    private static void tap(Activity a, int listId, int row)
    {
        ListView list = (ListView) a.findViewById(listId);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private List<String> names() throws Exception
    {
        ArrayList<SearchLocation> mine = um.getMyLocations(db);
        // Sorts before listing, so the expected lists follow SearchLocation's ordering rather than
        // the order the database returns.
        Collections.sort(mine);
        List<String> names = new ArrayList<String>();
        for (SearchLocation l : mine) names.add(l.getName());
        return names;
    }

    @Test
    public void renamingStoresEachNonBlankName() throws Exception
    {
        RenameLocationActivity a = open(3, RenameLocationActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list_view);
        ((EditText) list.getChildAt(0).findViewById(R.id.rename_item_name)).setText(" ");
        ((EditText) list.getChildAt(1).findViewById(R.id.rename_item_name)).setText("Gym");
        // Leaving by the back arrow must store the names: the blank entry keeps its location's old
        // name and the other becomes Gym.
        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
        assertEquals(List.of("Alpha", "Gamma", "Gym"), names());
    }

    @Test
    public void draggingRowsStoresTheNewOrder() throws Exception
    {
        ArrangeMyLocationsActivity a = open(0, ArrangeMyLocationsActivity.class);
        ((DragSortListView) a.findViewById(R.id.cat_list)).moveItem(0, 2);
        // Back must finish the screen and save the order; moving Alpha from position 0 to 2 gives
        // Beta, Gamma, Alpha.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(List.of("Beta", "Gamma", "Alpha"), names());

        // Reopening the screen shows the new order is read back from storage, not only held by the
        // old screen.
        a = open(0, ArrangeMyLocationsActivity.class);
        ListView list = (ListView) a.findViewById(R.id.cat_list);
        assertEquals("Beta", ((SearchLocation) list.getItemAtPosition(0)).getName());
        assertEquals("Alpha", ((SearchLocation) list.getItemAtPosition(2)).getName());
    }

    @Test
    public void aRowFlungAwayIsDeletedAndHomeWithIt() throws Exception
    {
        // Makes the first stored location home, so removing that row must also clear home, which
        // is reported as id -1.
        um.saveHomeLocationById(db, um.getMyLocations(db).get(0).getId());
        ArrangeMyLocationsActivity a = open(0, ArrangeMyLocationsActivity.class);
        DragSortListView list = (DragSortListView) a.findViewById(R.id.cat_list);
        SearchLocation flung = (SearchLocation) list.getItemAtPosition(0);
        assertTrue(flung.isHomeLocation());
        // removeItem drops the row as a fling does; idle() lets the removal's posted work run
        // before the screen is left.
        list.removeItem(0);
        idle();
        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, names().size());
        assertFalse(names().contains(flung.getName()));
        assertEquals(-1, um.getHomeLocation(db).getId());
    }

    @Test
    public void tickedRowsAreDeletedAndHomeWithThem() throws Exception
    {
        // Home is set on the second stored location, which is among the rows ticked next, so
        // deleting them must clear home.
        um.saveHomeLocationById(db, um.getMyLocations(db).get(1).getId());
        RemoveMyLocationActivity a = open(1, RemoveMyLocationActivity.class);
        tap(a, R.id.list_view, 1);
        tap(a, R.id.list_view, 2);
        // Each tap toggles the row's checkbox; only row 1 is checked before removal.
        assertTrue(((CheckBox) ((ListView) a.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.cb_new_brand)).isChecked());
        a.findViewById(R.id.remove_btn).performClick();
        idle();
        assertEquals(List.of("Alpha"), names());
        assertEquals(-1, um.getHomeLocation(db).getId());
        // The screen stays open, and its list shrinks to the one remaining location.
        assertEquals(1, ((ListView) a.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void tappingRowsMovesAndClearsHomeWhichTheChooserNamesHome() throws Exception
    {
        ChangeHomeLocationActivity a = open(2, ChangeHomeLocationActivity.class);
        // Tapping row 0 then row 1 ends with Beta as home. A further tap on that row clears home
        // to id -1, and one more sets it again before Save.
        tap(a, R.id.list_view, 0);
        tap(a, R.id.list_view, 1);
        assertEquals("Beta", um.getHomeLocation(db).getName());
        idle();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_new_brand)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_new_brand)).isChecked());
        tap(a, R.id.list_view, 1);
        assertEquals(-1, um.getHomeLocation(db).getId());
        tap(a, R.id.list_view, 1);
        a.findViewById(R.id.save_btn).performClick();
        assertTrue(a.isFinishing());

        // The chooser is given a camera position before it is built. Its my_location list must
        // then show the home entry first, labelled Home, and picking it must broadcast that
        // location.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(40.69, -75.19), 15));
        ChangeLocationActivity chooser = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
        idle();
        chooser.findViewById(R.id.my_location).performClick();
        idle();
        list = (ListView) chooser.findViewById(R.id.list_view);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The latest broadcast carries the chosen place under chooseLocation, and its id must
        // match the stored home.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        SearchLocation chosen = (SearchLocation) sent.get(sent.size() - 1).getSerializableExtra("chooseLocation");
        assertEquals(um.getHomeLocation(db).getId(), chosen.getId());
    }
}
