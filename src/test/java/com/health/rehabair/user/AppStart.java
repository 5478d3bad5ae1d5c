/*
 * Walks through app start and login as a person would, printing each screen it reaches: the
 * launcher, the login screen, the main screen and, if the main screen starts one, the user info
 * form. It uses AppTestCase's helpers for typing, clicking and waiting, and reads the SMS code the
 * server recorded for the phone.
 */
package com.health.rehabair.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the server stand-in comes up, the host launches the app from
 * Launcher, logs in with the phone number given (-Dphone=...) and the code from the SMS log, and
 * prints each screen reached with its visible texts.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        // Without -Dphone the login uses this fixed default number.
        String phone = System.getProperty("phone", "13800000000");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        print(launcher);
        waitUntil("the next screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        LoginActivity login = startedActivity(launcher, LoginActivity.class);
        print(login);
        type(login, R.id.user_edittext, phone);
        click(login, R.id.click_identifying_code_Tv);
        waitUntil("the SMS code", () -> sServer.lastCode(phone) != null);
        type(login, R.id.identifying_code_edittext, sServer.lastCode(phone));
        click(login, R.id.tv_login);
        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivityNew main = startedActivity(login, MainActivityNew.class);
        // Unlike waitUntil, settle waits on no condition; it always idles for about two seconds,
        // so replies the main screen requested can change its texts before they are printed.
        settle();
        print(main);
        // The main screen may start UserInfoAddActivity at once; it is built and printed only when
        // some activity was started.
        if (shadowOf(main).peekNextStartedActivity() != null) {
            print(startedActivity(main, UserInfoAddActivity.class));
        }
    }

    /** Lets the screen's first replies arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything under them are skipped, so the output lists only what a user
        // could see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
