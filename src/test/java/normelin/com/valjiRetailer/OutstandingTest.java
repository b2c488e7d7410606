/*
 * Robolectric tests of the outstanding report and the one-party outstanding grid. OutsStatus
 * gathers brokers and parties through searchable pickers and reserves a number from
 * SabAndroid_sequence. It then stores the filter in SabAndroid and starts PrintInvoice with pdfid
 * "outs" plus that number. PrintInvoice fetches that PDF into app storage and offers it through a
 * chooser. The failure test takes the server down between the sequence fetch and the insert.
 * OutsGrid is built straight from partyValue and pid extras and totals the party's invoices.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StandIns;

/** The outstanding report (OutsStatus -> PrintInvoice) and the outstanding grid of one party. */
public class OutstandingTest extends AppTest {
    /**
     * Unlike the other report tests, this helper does not settle after building the activity.
     */
    private OutsStatus open(String mobile, String category) {
        login(mobile, category);
        return Robolectric.buildActivity(OutsStatus.class).setup().get();
    }

    /**
     * Types into the open picker's search view without submitting, then settles so the filtered
     * list is showing.
     */
    private static void search(String text) {
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchli)).setQuery(text, false);
        settle();
    }

    @Test
    public void brokerAndSearchedPartiesMakeReportPdfThatOpens() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        OutsStatus outs = open("9000000003", "owner");
        outs.findViewById(R.id.btn_broker).performClick();
        search("ram"); // typed before the list has loaded
        // The query was typed before the list loaded, so both brokers are still listed.
        assertEquals("[MEHTA BROKERS, RAMESH AGENCIES]", listed().toString());
        pick("RAMESH AGENCIES");
        tap(outs, R.id.btn_party);
        // After the broker is chosen, the party picker offers only that broker's two parties.
        assertEquals("[LAXMI TEXTILES, SHREE FABRICS]", listed().toString());
        search("lax");
        assertEquals("[LAXMI TEXTILES]", listed().toString());
        pick("LAXMI TEXTILES");
        // Clearing the search brings back the full list. A second pick adds to the first, and the
        // button joins the names with commas.
        search("");
        pick("SHREE FABRICS");
        assertEquals("LAXMI TEXTILES,SHREE FABRICS", ((Button) outs.findViewById(R.id.btn_party)).getText().toString());

        tap(outs, R.id.showOutStandingButton);
        assertEquals("Data insert successfully!", ShadowToast.getTextOfLatestToast());
        Intent print = shadowOf(outs).getNextStartedActivity();
        assertEquals(PrintInvoice.class.getName(), print.getComponent().getClassName());
        String seq = print.getStringExtra("pdfid").substring("outs".length());
        // Reading next value here gives one more than the number in pdfid, which shows the report
        // took the value just before it.
        assertEquals(Integer.parseInt(seq) + 1, Integer.parseInt(sql("select next value for SabAndroid_sequence")));
        // The stored filter lists party ids in pick order (2, then 1) and the broker id 1.
        assertEquals("and a.party in (2,1)  and a.brok in (1)", sql("select qry from SabAndroid where pid=? and repmenu='outs'", seq).trim());
        String report = pdfText(new File(StandIns.REPORT_DIR, "outs" + seq + ".pdf"));
        assertTrue(report, report.contains("INV-3198") && report.contains("INV-3301"));
        assertFalse(report, report.contains("INV-3304"));
        assertConnectionsClosed(before);

        // The printer is built from the report's intent, fetches the PDF into external files under
        // pdf/, and offers it through a chooser. The chooser holds a view intent with a
        // fileprovider URI. The fetched bytes must equal the report file.
        PrintInvoice printer = Robolectric.buildActivity(PrintInvoice.class, print).setup().get();
        settle();
        Intent chooser = shadowOf(printer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("normelin.com.valjiRetailer.fileprovider", uri.getAuthority());
        assertEquals("outs" + seq + ".pdf", uri.getLastPathSegment());
        File fetched = new File(printer.getExternalFilesDir(null), "pdf/outs" + seq + ".pdf");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(StandIns.REPORT_DIR, "outs" + seq + ".pdf").toPath()),
                Files.readAllBytes(fetched.toPath())));
    }

    @Test
    public void noPartyIsRefused() throws Exception {
        OutsStatus outs = open("9000000002", "admin");
        // The SabAndroid row count before and after shows that a refused request inserts nothing.
        String before = sql("select count(*) from SabAndroid");
        tap(outs, R.id.showOutStandingButton);
        assertEquals("Kindly Select the party Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, sql("select count(*) from SabAndroid"));
        assertNull(shadowOf(outs).getNextStartedActivity());
    }

    @Test
    public void failedStepIsReportedAndNoReportOpens() throws Exception {
        OutsStatus outs = open("9000000003", "owner");
        tap(outs, R.id.btn_party);
        pick("LAXMI TEXTILES");
        String before = sql("select count(*) from SabAndroid");
        stubs.server.TdsServer.down = true; // the sequence can't be fetched
        tap(outs, R.id.showOutStandingButton);
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(outs).getNextStartedActivity());

        stubs.server.TdsServer.down = false;
        // Counts completed AsyncTask pool tasks, so the server can be taken down right after the
        // sequence fetch ends and before the insert runs.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        outs.findViewById(R.id.showOutStandingButton).performClick();
        while (pool.getCompletedTaskCount() == done) Thread.sleep(20); // the sequence is fetched
        stubs.server.TdsServer.down = true; // the insert then fails
        settle();
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
        // Neither failure may leave a SabAndroid row or open a report.
        assertEquals(before, sql("select count(*) from SabAndroid"));
        assertNull(shadowOf(outs).getNextStartedActivity());
    }

    @Test
    public void partyGridTotalsItsInvoices() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        // The grid takes the party name to show and the pid to query from its intent extras.
        Intent intent = new Intent().putExtra("partyValue", "LAXMI TEXTILES").putExtra("pid", "2");
        OutsGrid grid = Robolectric.buildActivity(OutsGrid.class, intent).setup().get();
        settle();
        assertEquals("LAXMI TEXTILES", ((TextView) grid.findViewById(R.id.textViewOut)).getText().toString());
        ListView rows = grid.findViewById(R.id.outlist);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("INV-3198", ((TextView) row.findViewById(R.id.out1)).getText().toString());
        assertEquals("15,400.00", ((TextView) row.findViewById(R.id.out3)).getText().toString());
        assertEquals("62", ((TextView) row.findViewById(R.id.out7)).getText().toString());
        // The totals add both invoices: 19,010.00 billed less 5,400.00 part-paid leaves 13,610.00.
        // The on-account 1,200.00 is shown separately and is not subtracted.
        assertEquals("19,010.00", ((TextView) grid.findViewById(R.id.textAmt)).getText().toString());
        assertEquals("5,400.00", ((TextView) grid.findViewById(R.id.textPartPay)).getText().toString());
        assertEquals("13,610.00", ((TextView) grid.findViewById(R.id.textBal)).getText().toString());
        assertEquals("1,200.00", ((TextView) grid.findViewById(R.id.textOnacc)).getText().toString());
        assertConnectionsClosed(before);
    }

    @Test
    public void partyGridWithNoInvoicesSaysNoData() {
        // This party has no invoices, so the grid shows No Data; the neutral button finishes it.
        Intent intent = new Intent().putExtra("partyValue", "PATEL CLOTH STORES").putExtra("pid", "4");
        OutsGrid grid = Robolectric.buildActivity(OutsGrid.class, intent).setup().get();
        settle();
        androidx.appcompat.app.AlertDialog noData = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Data!!!", ((TextView) noData.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        noData.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(grid.isFinishing());
    }
}
