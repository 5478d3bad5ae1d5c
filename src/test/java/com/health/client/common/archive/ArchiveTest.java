/*
 * Checks the three screens reached from the rehab archive: the risk list, the package list with
 * its read-only package page, and the task summary list with its rich-text note page, plus the
 * summary list's empty state. Each test logs in with a new phone through openArchive, then openRow
 * waits for the archive's three rows and clicks one. Server data is read back through
 * sServer.callAs as the logged-in user, so on-screen text can be matched to what the server holds.
 */
package com.health.client.common.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.engine.MyEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rehab archive, from the home tab's "recovered" button. */
public class ArchiveTest extends AppTestCase {

    /** Logs in and opens the archive from the home tab. */
    private RiskEnterListActivity openArchive() {
        MainActivityNew main = loginToMain(newPhone());
        click(main, R.id.tv_main_recovered);
        return startedActivity(main, RiskEnterListActivity.class);
    }

    /** Opens the screen of an archive row: 0 risks, 1 packages, 2 summaries. */
    private static <T extends Activity> T openRow(RiskEnterListActivity archive, int row, Class<T> type) {
        RecyclerView rows = (RecyclerView) archive.findViewById(R.id.recycle_list);
        // Exactly three rows are expected; the row index a caller passes only makes sense once all
        // three are attached.
        waitUntil("the archive's rows", () -> rows.getChildCount() == 3);
        rows.getChildAt(row).performClick();
        return startedActivity(archive, type);
    }

    private static String uid() {
        // The id of the user the engine logged in, which callAs and clearOwn need in order to act
        // as that user.
        return MyEngine.singleton().getConfig().getUserInfo().getUserId();
    }

    @Test
    public void riskListShowsTheUsersRisks() {
        RiskListManageActivity risks = openRow(openArchive(), 0, RiskListManageActivity.class);
        RecyclerView list = (RecyclerView) risks.findViewById(R.id.risk_recycle_list);
        waitUntil("the risks", () -> list.getChildCount() == 2);

        // Fetches the user's risks as the server returns them, so the first row's name can be tied
        // to degree 2, which must show as the checked high button.
        String held = sServer.callAs(uid(), "/risk/user/show", null);
        View first = list.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.tv_risk_name)).getText().toString();
        assertTrue(held, held.contains("\"name\":\"" + name + "\",\"degree\":2"));
        assertTrue(((RadioButton) first.findViewById(R.id.rb_risk_high)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.rb_risk_general)).isChecked());
        // A disabled general button on the first row checks that the degree cannot be changed from
        // this list.
        assertFalse(first.findViewById(R.id.rb_risk_general).isEnabled());
    }

    @Test
    public void packageListOpensAPackageReadOnly() {
        PackageManagementListActivity packages = openRow(openArchive(), 1, PackageManagementListActivity.class);
        RecyclerView list = (RecyclerView) packages.findViewById(R.id.recycle_view_package_list);
        waitUntil("the packages", () -> list.getChildCount() == 1);
        assertEquals("脑卒中康复套餐", ((TextView) list.getChildAt(0).findViewById(R.id.tv_package_name)).getText().toString());

        list.getChildAt(0).performClick();
        EditRehabPackageActivity edit = startedActivity(packages, EditRehabPackageActivity.class);
        assertEquals("脑卒中康复套餐", ((TextView) edit.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("20", ((TextView) edit.findViewById(R.id.tv_total_U)).getText().toString());
        assertEquals("30", ((TextView) edit.findViewById(R.id.tv_day_number)).getText().toString());
        // The package was opened read-only, so tapping its name must not bring up a v7
        // AlertDialog.
        click(edit, R.id.view_name);
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void summaryListOpensASummaryAsRichText() {
        TaskSummaryListActivity summaries = openRow(openArchive(), 2, TaskSummaryListActivity.class);
        RecyclerView list = (RecyclerView) summaries.findViewById(R.id.id_task_list);
        waitUntil("the summaries", () -> list.getChildCount() == 1);
        String text = "上肢肌力较前改善，建议继续主动训练。";
        assertTrue(sServer.callAs(uid(), "/rehab/summary/history/show", null).contains(text));
        assertEquals(text, ((TextView) list.getChildAt(0).findViewById(R.id.tv_summary_content)).getText().toString());

        list.getChildAt(0).performClick();
        NoteActivity note = startedActivity(summaries, NoteActivity.class);
        // The note content view wraps a column whose children hold the rich text; one plain-text
        // summary must yield a single TextView child.
        ViewGroup column = (ViewGroup) ((ViewGroup) note.findViewById(R.id.tv_note_content)).getChildAt(0);
        waitUntil("the summary's text", () -> column.getChildCount() == 1);
        assertEquals(text, ((TextView) column.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, note.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void emptySummaryListShowsTheEmptyState() {
        RiskEnterListActivity archive = openArchive();
        // The summaries are cleared after login but before the row is opened, so the summary
        // list's first fetch comes back empty.
        sServer.clearOwn("summaries", uid());
        TaskSummaryListActivity summaries = openRow(archive, 2, TaskSummaryListActivity.class);
        waitUntil("the empty state", () -> summaries.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, summaries.findViewById(R.id.id_task_list).getVisibility());
    }
}
