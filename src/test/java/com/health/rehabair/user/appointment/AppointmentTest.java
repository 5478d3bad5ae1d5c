package com.health.rehabair.user.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.view.MainWorkView;
import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;
import com.health.rehabair.user.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Predicate;

public class AppointmentTest extends AppTestCase {

    private String mUid;

    /** An outpatient (type 2), who books on the doctors' grids, on the home tab. */
    private MainActivityNew outpatient() {
        String phone = newPhone();
        mUid = sServer.addUser(phone, "Patient " + phone.substring(7));
        sServer.setUserType(mUid, 2);
        return startedActivity(login(phone), MainActivityNew.class);
    }

    private TableActivity openGrid(MainActivityNew main) {
        View booking = main.getFragment().get(0).getView().findViewById(R.id.tv_main_booking);
        assertNotNull(booking);
        booking.performClick();
        return startedActivity(main, TableActivity.class);
    }

    /** Picks the doctor on the doctor tab's picker and waits for the grid. */
    private void pickDoctor(TableActivity table, String name) {
        click(table, R.id.btn1);
        click(table, R.id.btn1);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitUntil("the doctors", () -> withText(picker.getContentView(), name) != null);
        withText(picker.getContentView(), name).performClick();
        waitUntil("the grid", () -> cell(table, day(1), "14:00") != null
                && ((Cell) cell(table, day(1), "14:00").getTag()).getStatus() == 3);
    }

    /** The view of the grid's cell for this day and slot. */
    private static TextView cell(Activity activity, String day, String time) {
        return (TextView) find(activity.findViewById(R.id.content_container), v -> v.getTag() instanceof Cell
                && day.equals(((Cell) v.getTag()).getDay()) && time.equals(((Cell) v.getTag()).getTime()));
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(View view, Predicate<View> cond) {
        if (cond.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cond);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void j10_doctorGridShowsScheduleWithTakenSlots() {
        TableActivity table = openGrid(outpatient());
        pickDoctor(table, "王建国");
        // the seeded patient's appointment at 09:00 and the doctor's other work at 14:00 to 15:00
        assertEquals(Color.parseColor("#CED7DE"), colour(cell(table, day(1), "09:00")));
        assertEquals(Color.parseColor("#CED7DE"), colour(cell(table, day(1), "14:30")));
        assertEquals(Color.WHITE, colour(cell(table, day(1), "10:00")));
        assertEquals(3, ((Cell) cell(table, day(1), "09:00").getTag()).getStatus());
        assertEquals(0, ((Cell) cell(table, day(1), "15:00").getTag()).getStatus());
        assertEquals(2, ((Cell) cell(table, day(1), "12:30").getTag()).getStatus());
    }

    /** Taps a cell of the grid and confirms the booking form as it comes. */
    private static AddBookingActivity tap(TableActivity table, String day, String time) {
        cell(table, day, time).performClick();
        return startedActivity(table, AddBookingActivity.class);
    }

    private static int status(Activity activity, String day, String time) {
        TextView cell = cell(activity, day, time);
        return cell == null ? -1 : ((Cell) cell.getTag()).getStatus();
    }

    @Test
    public void j10_bookingAFreeSlotShowsInTheOwnGridAndTheFeed() {
        MainActivityNew main = outpatient();
        TableActivity table = openGrid(main);
        pickDoctor(table, "王建国");

        click(tap(table, day(2), "10:00"), R.id.btn_confirm);
        waitUntil("the own booking on the doctor's grid", () -> status(table, day(2), "10:00") == 1);
        assertTrue(sServer.callAs(mUid, "/appoint/user/nearest/show", null)
                .contains("\"day\":\"" + day(2) + "\",\"startTime\":\"10:00:00\""));

        click(table, R.id.btn2);
        // the own grid spans 30 days, the doctor's 14
        waitUntil("the own grid", () -> cell(table, day(20), "10:00") != null && status(table, day(2), "10:00") == 1);
        assertEquals(0, status(table, day(2), "09:00"));

        MainFragment home = (MainFragment) main.getFragment().get(0);
        home.refreshing();
        home.refreshFinished();
        waitUntil("the appointment in the feed", () -> find(home.getView(), v -> v instanceof MainWorkView
                && withText(v, "王建国") != null && withText(v, "预期开始：10:00") != null) != null);
    }
}
