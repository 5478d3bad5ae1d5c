package com.health.rehabair.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.rehabair.user.im.RCAppContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import io.rong.imlib.ImServer;
import server.ServerStub;

/**
 * The host's part for the app's tests: the server stand-in on a free loopback port (the app finds
 * it through the setting rehabair.server), a device that grants what the app asks, and the way a
 * person goes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ServerStub sServer;
    private static int sPhones;

    @BeforeClass
    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = ServerStub.start(0);
        }
        System.setProperty("rehabair.server", sServer.getBaseUrl());
    }

    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The app's singletons outlive a test under the host; the next test's Application builds them anew. */
    @After
    public void resetSingletons() throws Exception {
        Field field = RCAppContext.class.getDeclaredField("mRongCloudInstance");
        field.setAccessible(true);
        field.set(null, null);
        ImServer.reset();
        ImageLoader.getInstance().destroy();
        // A token request still in flight when the test ended would keep the next test's
        // Launcher from asking for one.
        Field auth = BaseEngine.class.getDeclaredField("mAuthRequestId");
        auth.setAccessible(true);
        auth.set(BaseEngine.singleton(), 0);
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("138%08d", (System.nanoTime() / 1000 + ++sPhones) % 100000000);
    }

    /** A registered patient with a name: logs in and returns the main screen. */
    protected MainActivityNew loginToMain(String phone) {
        sServer.addUser(phone, "Patient " + phone.substring(7));
        return startedActivity(login(phone), MainActivityNew.class);
    }

    /** Starts the app from Launcher and logs in on LoginActivity with the code of the SMS log. */
    protected LoginActivity login(String phone) {
        ActivityController<Launcher> started = Robolectric.buildActivity(Launcher.class).setup();
        Activity launcher = started.get();
        waitUntil("the login screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        LoginActivity login = startedActivity(launcher, LoginActivity.class);
        // The system destroys the finished splash, and its message receivers go with it.
        if (launcher.isFinishing()) {
            started.destroy();
        }
        type(login, R.id.user_edittext, phone);
        click(login, R.id.click_identifying_code_Tv);
        waitUntil("the SMS code", () -> sServer.lastCode(phone) != null);
        type(login, R.id.identifying_code_edittext, sServer.lastCode(phone));
        click(login, R.id.tv_login);
        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where the replies of the app's request threads arrive, until cond holds (30 s at most). */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes the next activity `from` started, checks its class and builds it as the system would. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
