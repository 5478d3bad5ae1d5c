/*
 * Drives the daily bill flow from the Me tab. It logs in with a fresh phone, opens the bill list
 * and checks the first row against the server's bills. It then opens that bill's detail and
 * compares the PDF it saved, byte for byte, with the file the server serves.
 */
package com.health.client.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.view.pdfview.PDFViewPager;
import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The daily bills from the Me tab, and a bill's PDF from the server stand-in. */
public class DailyBillsTest extends AppTestCase {

    @Test
    public void billListShowsTheServersBillsAndTheDetailShowsItsPdf() throws Exception {
        MainActivityNew main = loginToMain(newPhone());
        // Index 3 of the main screen's fragment list is the tab holding the daily bill entry;
        // clicking it queues the list activity that startedActivity then builds.
        main.getFragment().get(3).getView().findViewById(R.id.rl_day_bill).performClick();
        DailyBillsListActivity bills = startedActivity(main, DailyBillsListActivity.class);
        ListView list = (ListView) bills.findViewById(R.id.list);
        waitUntil("the bills", () -> list.getAdapter().getCount() == 2);

        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-05-02", ((TextView) row.findViewById(R.id.tv_day_bill_date)).getText().toString());
        assertEquals("320.00", ((TextView) row.findViewById(R.id.tv_total_day)).getText().toString());

        row.performClick();
        DailyBillsDetailActivity detail = startedActivity(bills, DailyBillsDetailActivity.class);
        LinearLayout root = (LinearLayout) detail.findViewById(R.id.llPdfRoot);
        // One child in the PDF root is taken as the sign that the bill's file has loaded.
        waitUntil("the bill's PDF", () -> root.getChildCount() == 1);

        assertTrue(root.getChildAt(0) instanceof PDFViewPager);
        File pdf = new File(detail.getFilesDir(), "bill.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/bill.pdf")), Files.readAllBytes(pdf.toPath()));
    }
}
