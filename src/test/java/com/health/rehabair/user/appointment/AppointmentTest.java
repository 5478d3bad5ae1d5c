/*
 * Drives the appointment screens against the test server. It books, changes and cancels slots on
 * `TableActivity`'s grid, checks paging of the recent-work list, the work detail's risks, and the
 * reminder notification. `outpatient` creates and logs in a user and stores its id in `mUid`,
 * which `appointment` and `sServer.callAs` then act as. `openGrid` and `pickDoctor` bring up the
 * picked doctor's grid. `cell`, `status`, `withText` and `find` locate grid cells and texts by
 * walking the view tree. Tests switch between the doctor's grid (`btn1`) and the own grid (`btn2`)
 * and compare each cell's `Cell` status and colour.
 */
package com.health.rehabair.user.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.WorkDetailActivity;
import com.health.client.common.WorkListActivity;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.view.MainWorkView;
import com.health.rehabair.user.Launcher;
import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

public class AppointmentTest extends AppTestCase {

    /**
     * Set by `outpatient()` or at the start of a test; it must be set before `appointment()` or
     * any `callAs` that uses it.
     */
    private String mUid;

    /** An outpatient (type 2), who books on the doctors' grids, on the home tab. */
    private MainActivityNew outpatient() {
        String phone = newPhone();
        // The display name appends the phone's characters from index 7 onward.
        mUid = sServer.addUser(phone, "Patient " + phone.substring(7));
        sServer.setUserType(mUid, 2);
        MainActivityNew main = startedActivity(login(phone), MainActivityNew.class);
        // The grid's own-doctor tab shows this doctor's name, so the test waits for the doctor
        // info before opening the grid.
        waitUntil("the own doctor", () -> MyEngine.singleton().getConfig().getDoctorInfo() != null);
        return main;
    }

    private TableActivity openGrid(MainActivityNew main) {
        View booking = main.getFragment().get(0).getView().findViewById(R.id.tv_main_booking);
        assertNotNull(booking);
        booking.performClick();
        return startedActivity(main, TableActivity.class);
    }

    /** Picks the doctor on the doctor tab's picker and waits for the grid. */
    private void pickDoctor(TableActivity table, String name) {
        // the picker is built from the departments the screen holds when it opens
        waitUntil("the departments", () -> MyEngine.singleton().getDoctorMgr().getDeptInfoList() != null);
        // `btn1` is clicked twice, and the popup window shown last is then taken as the doctor
        // picker.
        click(table, R.id.btn1);
        click(table, R.id.btn1);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker's doctor list fills in asynchronously, so this polls until a view with the
        // wanted name appears.
        waitUntil("the doctors", () -> withText(picker.getContentView(), name) != null);
        withText(picker.getContentView(), name).performClick();
        // Ends only when tomorrow's 14:00 cell exists with status 3, the doctor's seeded other
        // work. This ensures the grid shown is the picked doctor's and not the own one.
        waitUntil("the grid", () -> cell(table, day(1), "14:00") != null
                && ((Cell) cell(table, day(1), "14:00").getTag()).getStatus() == 3);
    }

    /** The view of the grid's cell for this day and slot. */
    private static TextView cell(Activity activity, String day, String time) {
        // Returns the first `TextView` under the content container whose `Cell` tag matches both
        // the day and the time, or null while the grid has no such cell.
        return (TextView) find(activity.findViewById(R.id.content_container), v -> v.getTag() instanceof Cell
                && day.equals(((Cell) v.getTag()).getDay()) && time.equals(((Cell) v.getTag()).getTime()));
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * Depth-first, pre-order search that tests the view itself before its children and returns the
     * first match, or null. A predicate that always returns false makes it visit the whole tree.
     */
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

    /**
     * Today plus `offset` days in the default time zone, formatted as yyyy-MM-dd. `Calendar.add`
     * carries across month and year ends, so `day(1)` on Dec 31 gives the next year's Jan 1.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    private static int colour(View view) {
        // Expects a plain colour background; any other drawable throws `ClassCastException`.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void doctorGridShowsScheduleWithTakenSlots() {
        TableActivity table = openGrid(outpatient());
        // it opens on the own schedule, with the own doctor's tab
        waitUntil("the own grid", () -> status(table, day(1), "12:30") == 0);
        assertEquals("预约王建国", ((TextView) table.findViewById(R.id.btn1)).getText().toString());
        pickDoctor(table, "王建国");
        // the seeded patient's appointment at 09:00 and the doctor's other work at 14:00 to 15:00
        assertEquals(Color.parseColor("#CED7DE"), colour(cell(table, day(1), "09:00")));
        assertEquals(Color.parseColor("#CED7DE"), colour(cell(table, day(1), "14:30")));
        assertEquals(Color.WHITE, colour(cell(table, day(1), "16:00")));
        assertEquals(3, ((Cell) cell(table, day(1), "09:00").getTag()).getStatus());
        assertEquals(0, ((Cell) cell(table, day(1), "15:00").getTag()).getStatus());
        assertEquals(2, ((Cell) cell(table, day(1), "12:30").getTag()).getStatus());
    }

    /** Taps a cell of the grid and returns the booking form it opens. */
    private static AddBookingActivity tap(TableActivity table, String day, String time) {
        cell(table, day, time).performClick();
        return startedActivity(table, AddBookingActivity.class);
    }

    /** Taps a cell of the grid and books (or changes the booking to) an hour from it. */
    private static void bookAnHour(TableActivity table, String day, String time) {
        AddBookingActivity booking = tap(table, day, time);
        click(booking, R.id.tv_select_appoint_duration);
        // Chooses "60" on the duration picker, so the booking spans two 30-minute cells.
        pick("60");
        click(booking, R.id.btn_confirm);
    }

    private static int status(Activity activity, String day, String time) {
        TextView cell = cell(activity, day, time);
        // Yields -1 when the cell is not shown yet, so `waitUntil` can poll safely while the grid
        // loads.
        return cell == null ? -1 : ((Cell) cell.getTag()).getStatus();
    }

    @Test
    public void bookingAFreeSlotShowsInTheOwnGridAndTheFeed() {
        MainActivityNew main = outpatient();
        TableActivity table = openGrid(main);
        pickDoctor(table, "王建国");

        // Confirms the form as it opens, with its default choices.
        click(tap(table, day(4), "15:00"), R.id.btn_confirm);
        waitUntil("the own booking on the doctor's grid", () -> status(table, day(4), "15:00") == 1);
        // The server's nearest-appointments answer must hold the new booking's day with a 15:00:00
        // start.
        assertTrue(sServer.callAs(mUid, "/appoint/user/nearest/show", null)
                .contains("\"day\":\"" + day(4) + "\",\"startTime\":\"15:00:00\""));

        click(table, R.id.btn2);
        // the own grid has no slot outside the doctor's hours (12:30 is one)
        waitUntil("the own grid", () -> status(table, day(1), "12:30") == 0 && status(table, day(4), "15:00") == 1);
        // The own grid leaves 14:30 free even though the doctor has other work then.
        assertEquals(0, status(table, day(4), "14:30"));

        MainFragment home = (MainFragment) main.getFragment().get(0);
        // Calling `refreshing()` and then `refreshFinished()` reloads the home feed, which must
        // then show a work view with the doctor's name and the expected start time.
        home.refreshing();
        home.refreshFinished();
        waitUntil("the appointment in the feed", () -> find(home.getView(), v -> v instanceof MainWorkView
                && withText(v, "王建国") != null && withText(v, "预期开始：15:00") != null) != null);
    }

    /** An appointment the clinic made for the user: the doctor, days from today and start time. */
    private void appointment(String doctorId, int day, String start) {
        // Posts the appointment as the user, with a 30-minute duration and type 2; for example,
        // `appointment("501", 3, "10:00")` sends `day(3)` and startTime "10:00:00".
        sServer.callAs(mUid, "/appoint/add", "{\"doctorId\":\"" + doctorId + "\",\"day\":\"" + day(day)
                + "\",\"startTime\":\"" + start + ":00\",\"duration\":30,\"type\":2}");
    }

    /** Chooses an option on the picker dialog shown last and confirms it. */
    private static void pick(String option) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wheel searched is the first visible list in the dialog shown last, i.e. the picker's
        // first shown column.
        ListView wheel = (ListView) find(picker, v -> v instanceof ListView && v.getVisibility() == View.VISIBLE);
        for (int i = 0; i < wheel.getCount(); i++) {
            if (option.equals(wheel.getItemAtPosition(i))) {
                wheel.performItemClick(null, i, i);
            }
        }
        // Taps the picker's confirm button, found by its text, and then idles so the choice
        // reaches the form.
        withText(picker, "确定").performClick();
        idle();
    }

    @Test
    public void changingAndCancellingReachTheServer() {
        MainActivityNew main = outpatient();
        appointment("501", 3, "10:00");
        TableActivity table = openGrid(main);
        pickDoctor(table, "王建国");
        // The booking id is read before the change, so the server's record can later be fetched by
        // that id.
        String id = ((Cell) cell(table, day(3), "10:00").getTag()).getBookingId();
        click(table, R.id.btn2);
        // The round trip to the own grid and back confirms the clinic's appointment also shows
        // there as the user's own (status 1).
        waitUntil("the own grid", () -> status(table, day(1), "12:30") == 0 && status(table, day(3), "10:00") == 1);
        click(table, R.id.btn1);

        // Changing the existing booking to an hour makes the 10:30 cell part of it as well.
        bookAnHour(table, day(3), "10:00");
        waitUntil("the longer booking", () -> status(table, day(3), "10:30") == 1);
        assertTrue(sServer.callAs(mUid, "/appoint/detail/get?appointId=" + id, null).contains("\"duration\":60"));
        click(table, R.id.btn2);
        assertEquals(1, status(table, day(3), "10:30"));
        click(table, R.id.btn1);

        AddBookingActivity cancel = tap(table, day(3), "10:00");
        click(cancel, R.id.btn_cancel);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_cancel_desc)).setText("临时有事");
        // Cancelling with a typed reason must free both half-hour cells. The server's record then
        // shows status 5 and that reason.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the freed slots", () -> status(table, day(3), "10:00") == 0 && status(table, day(3), "10:30") == 0);
        String detail = sServer.callAs(mUid, "/appoint/detail/get?appointId=" + id, null);
        assertTrue(detail, detail.contains("\"status\":5") && detail.contains("\"reason\":\"临时有事\""));
        click(table, R.id.btn2);
        waitUntil("the own grid frees the slot", () -> status(table, day(3), "10:00") == 0);
    }

    @Test
    public void aSlotTheServerRefusesShowsItsDescrAndAddsNothing() {
        TableActivity table = openGrid(outpatient());
        pickDoctor(table, "王建国");

        // free at 13:30, but an hour runs into the doctor's other work at 14:00
        bookAnHour(table, day(1), "13:30");
        // The refusal's message comes from the server and is shown as a toast.
        waitUntil("the refusal", () -> "该段时间已经有排班，无法预约".equals(ShadowToast.getTextOfLatestToast()));
        // An empty list proves the refused booking added nothing on the server.
        assertEquals("{\"status\":\"E00000\",\"list\":[]}", sServer.callAs(mUid, "/appoint/user/nearest/show", null));
        assertEquals(0, status(table, day(1), "13:30"));
    }

    @Test
    public void anHourFromTheLastSlotShowsInTheOwnGrid() {
        TableActivity table = openGrid(outpatient());
        pickDoctor(table, "王建国");

        // the grid's last day and slot: an hour runs past its end
        bookAnHour(table, day(13), "17:00");
        waitUntil("the own booking on the doctor's grid", () -> status(table, day(13), "17:00") == 1);
        click(table, R.id.btn2);
        waitUntil("the own grid", () -> status(table, day(1), "12:30") == 0 && status(table, day(13), "17:00") == 1);
    }

    @Test
    public void theInpatientChoiceIsTheBookingsType() {
        TableActivity table = openGrid(outpatient());
        pickDoctor(table, "王建国");

        AddBookingActivity booking = tap(table, day(5), "11:00");
        // Choosing the inpatient option must save the booking as type 1, where `appointment()`
        // uses type 2.
        click(booking, R.id.rb_inpatient);
        click(booking, R.id.btn_confirm);
        waitUntil("the own booking on the doctor's grid", () -> status(table, day(5), "11:00") == 1);
        String id = ((Cell) cell(table, day(5), "11:00").getTag()).getBookingId();
        String detail = sServer.callAs(mUid, "/appoint/detail/get?appointId=" + id, null);
        assertTrue(detail, detail.contains("\"duration\":30,\"type\":1,"));
    }

    @Test
    public void recentWorkListPages() {
        MainActivityNew main = outpatient();
        // Spreads 25 appointments over days 1 to 13: i = 0 to 12 take 08:00 on days 1 to 13, and i
        // = 13 to 24 take 09:00 on days 1 to 12, so no two share a slot.
        for (int i = 0; i < 25; i++) {
            appointment("502", 1 + i % 13, i < 13 ? "08:00" : "09:00");
        }
        main.getFragment().get(0).getView().findViewById(R.id.rl_recent_work).performClick();
        RecentWorkListActivity recent = startedActivity(main, RecentWorkListActivity.class);
        ListView list = recent.findViewById(R.id.list);
        // The first page holds 20 work items; scrolling to the last row loads the remaining 5.
        waitUntil("the first page", () -> works(list) == 20);

        list.setSelection(list.getCount() - 1);
        waitUntil("the second page", () -> works(list) == 25);
        // The row at the end is a work item, so nothing sits after the last one.
        assertTrue(list.getItemAtPosition(list.getCount() - 1) instanceof RehabPlanItem);
    }

    private static int works(ListView list) {
        int works = 0;
        // Counts 0 while the list has no adapter, so the wait keeps polling until data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            works += list.getItemAtPosition(i) instanceof RehabPlanItem ? 1 : 0;
        }
        return works;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void workDetailShowsTheTasksAndRisks() {
        String phone = newPhone();
        mUid = sServer.addUser(phone, "Patient " + phone.substring(7));
        // This user gets no type, and the appointment is made before login so the home feed shows
        // it on first load.
        appointment("501", 2, "10:00");
        MainActivityNew main = startedActivity(login(phone), MainActivityNew.class);
        View home = main.getFragment().get(0).getView();
        waitUntil("the appointment in the feed", () -> find(home, v -> v instanceof MainWorkView) != null);

        find(home, v -> v instanceof MainWorkView).performClick();
        WorkListActivity works = startedActivity(main, WorkListActivity.class);
        idle();
        find(works.findViewById(R.id.list), v -> v instanceof MainWorkView).performClick();
        WorkDetailActivity detail = startedActivity(works, WorkDetailActivity.class);
        click(detail, R.id.rl_risk_remind);
        // Opening the risk reminder must show each risk label and each task exactly once.
        waitUntil("the risks", () -> count(detail, "跌倒风险") == 1);
        assertEquals(1, count(detail, "压疮风险"));
        assertEquals(1, count(detail, "上肢功能训练"));
        assertEquals(1, count(detail, "低频电刺激"));
    }

    private static int count(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                found.add(v);
            }
            return false;
        });
        return found.size();
    }

    @Test
    public void aBookingReminderOpensLauncher() {
        String phone = newPhone();
        mUid = sServer.addUser(phone, "Patient " + phone.substring(7));
        appointment("501", 1, "10:00");
        startedActivity(login(phone), MainActivityNew.class);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The reminder for tomorrow's 10:00 appointment is scheduled as an alarm after login;
        // firing it must post exactly one notification.
        waitUntil("the reminder's alarm", () -> alarms.peekNextScheduledAlarm() != null);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("王建国"));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Tapping the notification must open `Launcher`, checked through the class of the intent
        // saved in its pending intent.
        assertEquals(Launcher.class.getName(), open.getComponent().getClassName());
    }
}
