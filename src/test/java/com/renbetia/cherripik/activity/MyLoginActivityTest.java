/*
 * Robolectric tests of account creation against the server. The main test first registers the
 * device with SendRegistrationAsyncTask and waits for a token. It then picks the first option in
 * LoginSetupActivity and takes the intent Next starts, with the name, birthday and age extras.
 * That intent launches MyLoginActivity, which submits a unique email and password, opens
 * SettingsActivity and leaves a stored user with that email and a token. inputChecks covers the
 * refusals: no option chosen, the second option chosen, a blank password, and MyLoginActivity
 * opened without the user extras.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.SendRegistrationAsyncTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.UserWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: create an account (LoginSetupActivity, then MyLoginActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyLoginActivityTest
{
    /**
     * Kept from freshApp because SendRegistrationAsyncTask is built with the application.
     */
    private Application app;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
    }

    private static Intent userExtras(Intent intent)
    {
        // The three extras MyLoginActivity needs; the last case of inputChecks starts it without
        // them and expects the required-field toast.
        return intent.putExtra("userName", "ann").putExtra("birthday", "03/05/90").putExtra("age", "35");
    }

    private LoginSetupActivity setup()
    {
        LoginSetupActivity setup = Robolectric.buildActivity(LoginSetupActivity.class,
                userExtras(new Intent())).setup().visible().get();
        // performItemClick is given getChildAt views, which exist only once the visible list has
        // laid out its two rows, so the helper polls for up to 5 s.
        TestSupport.waitUntil(() -> ((ListView) setup.findViewById(R.id.list_view)).getChildCount() == 2, 5000);
        return setup;
    }

    @Test
    public void newUserRegistersAndSettingsOpens()
    {
        // the device is registered first, as the splash screen does
        SendRegistrationAsyncTask registration = new SendRegistrationAsyncTask(app);
        // The listener does nothing; the test waits on the stored device token instead.
        registration.setResponseResultListener(response -> { });
        registration.execute();
        // A token longer than one character is taken as proof that registration stored one.
        TestSupport.waitUntil(() -> DataUtils.getDeviceToken().length() > 1, 20000);

        LoginSetupActivity setup = setup();
        ListView list = (ListView) setup.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        setup.findViewById(R.id.next_btn).performClick();
        // getNextStartedActivity consumes the intent, which is then reused to launch
        // MyLoginActivity.
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(MyLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", next.getStringExtra("userName"));

        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class, next).setup().get();
        // nanoTime makes each run register an address not used before.
        String email = "ann" + System.nanoTime() + "@example.com";
        ((EditText) login.findViewById(R.id.my_login_n_et)).setText(email);
        ((EditText) login.findViewById(R.id.my_login_pwd_et)).setText("secret");
        login.findViewById(R.id.savenow_btn).performClick();
        // peek leaves the intent queued, so the next assertion can still take it with
        // getNextStartedActivity.
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserWrapper user = DataUtils.getUser();
        assertEquals(email, user.getEmail());
        assertNotNull(user.getToken());
    }

    @Test
    public void inputChecks()
    {
        LoginSetupActivity setup = setup();
        setup.findViewById(R.id.next_btn).performClick();
        // Next with no row selected only shows this toast.
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) setup.findViewById(R.id.list_view);
        // With the second row selected, Next still starts no activity.
        list.performItemClick(list.getChildAt(1), 1, 0);
        setup.findViewById(R.id.next_btn).performClick();
        assertNull(shadowOf(setup).getNextStartedActivity());

        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class, userExtras(new Intent())).setup().get();
        ((EditText) login.findViewById(R.id.my_login_n_et)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.my_login_pwd_et)).setText(" ");
        login.findViewById(R.id.savenow_btn).performClick();
        assertEquals("Please fill the required field(s)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // opened without the user's name, birthday and age: asks for them
        login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.my_login_n_et)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.my_login_pwd_et)).setText("secret");
        // Resetting first means the assertion below can only see a toast from this click, not the
        // identical one shown above.
        ShadowToast.reset();
        login.findViewById(R.id.savenow_btn).performClick();
        assertEquals("Please fill the required field(s)", ShadowToast.getTextOfLatestToast());
    }
}
