/*
 * Robolectric tests of the dispatch report. DispatchReport gathers a party, order, quality and
 * design, or a party and a date range, through picker dialogs. It then opens DispatchGrid or
 * DispatchListActivity, depending on the checked radio button. The tests drive pickers with tap
 * and pick, open the result with show, and check the intent extras, the rows and the text of the
 * shared PDF. Rows a test adds to dsp inside a try are removed in its finally block, so the other
 * tests see the seeded data. TdsServer.OPEN is sampled at the start and compared at the end, to
 * check that the connections the screens opened were closed.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dispatch report. */
public class DispatchReportTest extends AppTest {
    /**
     * The login category decides whether the party button is pre-filled, so it is saved before the
     * activity is built. Settling lets the start-up load finish.
     */
    private DispatchReport open(String mobile, String category) {
        login(mobile, category);
        DispatchReport activity = Robolectric.buildActivity(DispatchReport.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void partyUserGetsFilteredGridAndSharesPdf() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        DispatchReport report = open("9000000000", "party");
        // A party user linked to one party has the party button filled in as soon as the screen
        // opens.
        assertEquals("SHREE FABRICS", ((Button) report.findViewById(R.id.partyBtn)).getText().toString());
        tap(report, R.id.orderBtn);
        // The order picker offers only the orders of that party.
        assertEquals("[SO-0990, SO-1001]", listed().toString());
        pick("SO-1001");
        tap(report, R.id.singleCheckBox);
        tap(report, R.id.qltyBtn);
        pick("COTTON SILK");
        tap(report, R.id.dsgnBtn);
        pick("CS-101");

        // The picks reach DispatchGrid as ids (party 1, order SO-1001, quality 1, design 101),
        // joined with slashes here for a single comparison.
        DispatchGrid grid = show(report, DispatchGrid.class);
        Intent sent = grid.getIntent();
        assertEquals("1/SO-1001/1/101", sent.getStringExtra("pid") + "/" + sent.getStringExtra("oname") + "/"
                + sent.getStringExtra("qid") + "/" + sent.getStringExtra("did"));
        ListView rows = grid.findViewById(R.id.outlist);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, so the check does not depend on what
        // the ListView has laid out.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("CH-501", text(row, R.id.or1));
        assertEquals("SO-1001", text(row, R.id.or4));
        assertEquals("40.00", text(row, R.id.or10));
        assertEquals("LR-7781", text(row, R.id.or12));
        assertEquals("INV-3301", text(row, R.id.or14));

        // The PDF must carry the row's challan, LR number and transporter, and must leave out a
        // challan the filters exclude.
        String pdf = sharedPdf(grid);
        assertTrue(pdf, pdf.contains("CH-501") && pdf.contains("LR-7781") && pdf.contains("VRL"));
        assertFalse(pdf, pdf.contains("CH-502"));
        assertConnectionsClosed(before);
    }

    @Test
    public void partyLoginWithThreePartiesIsNotFilledIn() throws Exception {
        try {
            // Linking two more parties gives login 1 three parties. With more than one, the party
            // button stays empty and selected_pid is blank. The finally block removes the links
            // again.
            update("insert into loginparty values (1, 2), (1, 3)");
            DispatchReport report = open("9000000000", "party");
            assertEquals("", ((Button) report.findViewById(R.id.partyBtn)).getText().toString());
            assertEquals("", report.selected_pid);
        } finally {
            update("delete from loginparty where login = 1 and partyid in (2, 3)");
        }
    }

    @Test
    public void rowThatCannotBeReadIsReported() throws Exception {
        // Shared start of a dsp insert that binds the challan number and the day offset; each use
        // appends the LR date and the invoice number.
        String row = "insert into dsp values (?, DATEADD(DAY, ?, CURRENT_DATE), 'SO-9001', 4, 1, 101, 1, 10.00, 'GATI', 'LR-9001', ";
        try {
            update(row + "NULL, 'INV-9001')", "CH-9001", -1); // no LR date yet
            DispatchReport report = open("9000000003", "owner");
            tap(report, R.id.partyBtn);
            pick("PATEL CLOTH STORES");
            show(report, DispatchGrid.class);
            // When the only row fails to read, the error appears as an alert whose message starts
            // with the retrieval error.
            androidx.appcompat.app.AlertDialog failed = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            String message = ((TextView) failed.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.startsWith("Error retrieving data from table"));

            update(row + "DATEADD(DAY, -2, CURRENT_DATE), 'INV-9002')", "CH-9002", -2); // read before the failing row
            // With a readable row before the failing one, the grid keeps that single row and
            // reports the failure as a toast instead of an alert.
            ListView rows = show(report, DispatchGrid.class).findViewById(R.id.outlist);
            assertEquals(1, rows.getAdapter().getCount());
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error retrieving data from table"));
        } finally {
            update("delete from dsp where challan_no in ('CH-9001', 'CH-9002')");
        }
    }

    @Test
    public void noPartyIsRefusedAndNoRowsSayNoData() throws Exception {
        DispatchReport report = open("9000000003", "owner");
        // With no party chosen, the get button and the order picker each refuse with their own
        // message, and no screen starts.
        report.findViewById(R.id.getOrderBtn).performClick();
        assertEquals("Kindly Select the Party Name or Order Number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        report.findViewById(R.id.orderBtn).performClick();
        assertEquals("Kindly Select the Party Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(report).getNextStartedActivity());

        tap(report, R.id.partyBtn);
        pick("PATEL CLOTH STORES");
        // This party has no dispatches, so the grid shows a No Data alert; its neutral button
        // finishes the grid.
        DispatchGrid grid = show(report, DispatchGrid.class);
        androidx.appcompat.app.AlertDialog noData = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Data!!!", ((TextView) noData.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        noData.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void pickedPartyAndDatesListDispatchesAndSharePdf() throws Exception {
        // Wrapping the insert in a count over a final table lets the value-returning sql helper
        // run it.
        sql("select count(*) from final table (insert into dsp values ('CH-0305', '2021-03-05', 'SO-0305', 2, 2, 202, 6, 60.00,"
                + " 'GATI', 'LR-0305', '2021-03-06', 'INV-0305'))");
        DispatchReport report = open("9000000002", "admin");
        tap(report, R.id.partyBtn);
        pick("LAXMI TEXTILES");
        // Both ends are 5 March 2021. The buttons show day and month without leading zeros
        // ("5-3-2021"), while rows show them zero-padded ("05-03-2021").
        pickDate(report, R.id.statBtn, 2021, 3, 5);
        pickDate(report, R.id.DatePicker, 2021, 3, 5);
        assertEquals("TO: 5-3-2021", ((Button) report.findViewById(R.id.DatePicker)).getText().toString());
        // radioButton1 selects the list screen and radioButton2 the grid.
        tap(report, R.id.radioButton1);

        DispatchListActivity list = show(report, DispatchListActivity.class);
        ListView rows = list.findViewById(R.id.outlist);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Chl-Invno: CH-0305", text(row, R.id.txtInvoiceNo));
        assertEquals("Date: 05-03-2021", text(row, R.id.txtDate));
        // Metres show as a whole number: 60.00 is shown as 60.
        assertEquals("Mtr: 60", text(row, R.id.txtMtr));
        assertEquals("LrDate: 06-03-2021", text(row, R.id.txtLrDate));

        String pdf = sharedPdf(list);
        assertTrue(pdf, pdf.contains("CH-0305") && pdf.contains("LR-0305"));

        tap(report, R.id.radioButton2); // the grid converts the same dates
        // The grid receives the same filters and shows the same single row.
        ListView gridRows = show(report, DispatchGrid.class).findViewById(R.id.outlist);
        assertEquals(1, gridRows.getAdapter().getCount());
        assertEquals("05-03-2021", text(gridRows.getAdapter().getView(0, null, gridRows), R.id.or2));
    }
}
