/*
 * Runs the app's start-up and login flows through Robolectric against the test server `sServer`,
 * from the splash `Launcher` to `LoginActivity` and the `MainActivityNew` tabs. Each test builds
 * `Launcher` or logs in through the shared `AppTestCase` helpers. It then polls with `waitUntil`
 * until the asynchronous server replies land, and checks the next started activity, toasts,
 * dialogs and the `MyEngine` config. The tests cover the forced-update dialog, denied permissions,
 * a wrong code or an empty phone, phone-length capping, and invalid-token logout.
 */
package com.health.rehabair.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.fragment.MainFragment;
import com.health.rehabair.user.fragment.MeFragment;
import com.health.rehabair.user.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

    @Test
    public void startWithoutTokenGetsOneAndReachesLogin() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The launcher fetches a token from the server before it moves on, so the test waits for
        // any started activity before checking that the token was stored.
        waitUntil("the login screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);

        assertNotNull(MyEngine.singleton().getConfig().getToken());
        startedActivity(launcher, LoginActivity.class);
    }

    @Test
    public void forcedUpdateStaysOnTheSplash() {
        // The update flag lives on the server across tests, so the `finally` block puts it back to
        // 0 even when an assertion fails.
        sServer.setUpdateFlag(3);
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // With the negative button gone, the forced-update dialog offers no way past it, which
            // is why no activity may have been started.
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            sServer.setUpdateFlag(0);
        }
    }

    @Test
    public void deniedStoragePermissionClosesTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Robolectric records a permission request as a started activity with the
        // request-permissions action, which this reads.
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());

        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // Answers both requested permissions as denied, one result per entry, in the order they
        // were asked for.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void loginReachesTheHomeTab() {
        String phone = newPhone();
        MainActivityNew main = loginToMain(phone);

        // The fragment list is read by position: index 0 must be the home fragment and index 3 the
        // "me" fragment.
        assertTrue(main.getFragment().get(0) instanceof MainFragment);
        assertTrue(main.getFragment().get(3) instanceof MeFragment);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(phone, MyEngine.singleton().getConfig().getUserInfo().getPhone());
        assertTrue(main.getFragment().get(0).isVisible());

        // Switching to the "me" tab and back must return the pager to page 0 and leave the "me"
        // button unchecked.
        click(main, R.id.rb_tab_me);
        click(main, R.id.rb_tab_home);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertFalse(((RadioButton) main.findViewById(R.id.rb_tab_me)).isChecked());
    }

    @Test
    public void wrongCodeOrEmptyPhoneShowsItsMessageAndStays() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitUntil("the login screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        LoginActivity login = startedActivity(launcher, LoginActivity.class);

        // A code with no phone must stop on the client with the phone tip toast, before any
        // request is made.
        type(login, R.id.identifying_code_edittext, "1234");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.str_input_phone_tip), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(login, R.id.user_edittext, phone);
        click(login, R.id.click_identifying_code_Tv);
        waitUntil("the SMS code", () -> sServer.lastCode(phone) != null);
        // Picks whichever of "1111" and "2222" differs from the code the server sent, so the login
        // is always wrong; for example, a sent "1111" gives "2222".
        String wrong = sServer.lastCode(phone).equals("1111") ? "2222" : "1111";
        type(login, R.id.identifying_code_edittext, wrong);
        // Clears the earlier phone tip so the wait below only ends on the toast this failed login
        // shows.
        ShadowToast.reset();
        click(login, R.id.tv_login);
        waitUntil("the error message", () -> ShadowToast.getTextOfLatestToast() != null);

        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(MyEngine.singleton().getConfig().isLogout());
    }

    @Test
    public void pastedLongerPhoneIsCutToElevenCharacters() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitUntil("the login screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        LoginActivity login = startedActivity(launcher, LoginActivity.class);

        type(login, R.id.user_edittext, "138-0013-8000");

        // The typed text "138-0013-8000" is 13 characters long, and the field must keep only 11 of
        // them.
        assertEquals(11, ((EditText) login.findViewById(R.id.user_edittext)).length());
    }

    @Test
    public void invalidTokenLogsOutToLogin() {
        MainActivityNew main = loginToMain(newPhone());
        // Makes the server forget every token, so the next authenticated call is answered as
        // having an invalid token.
        sServer.dropTokens();
        // Counts logout calls before the trigger, so the last assertion proves exactly one more
        // logout reached the server.
        int logouts = sServer.calls("/account/logout");

        MyEngine.singleton().getUserMgr().requestUserInfo();
        waitUntil("the logout", () -> shadowOf(main).peekNextStartedActivity() != null);

        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra(Constant.LOGOUT, false));
        assertTrue(MyEngine.singleton().getConfig().isLogout());
        assertEquals("", MyEngine.singleton().getConfig().getUID());
        // The logout routes through `Launcher`, which must then forward to the login screen.
        Launcher launcher = startedActivity(main, Launcher.class);
        startedActivity(launcher, LoginActivity.class);
        assertEquals(logouts + 1, sServer.calls("/account/logout"));
    }
}
