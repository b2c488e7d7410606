/*
 * Robolectric tests of the order status report. OrderStatus gathers a party, order, quality,
 * design and status, or a party and a date range, through pickers. It then opens OrderGrid or
 * OrderListActivity, depending on the radio button. Checks cover the ids passed as extras, the row
 * values, the shared PDF, and the messages for a missing party, no rows and a failed connection.
 * Rows a test inserts inside a try are removed in its finally block. The connection counter is
 * compared across the picker and load steps.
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

/** The order status report. */
public class OrderReportTest extends AppTest {
    /**
     * The category is saved before the activity is built because it decides whether the party is
     * pre-filled; settling finishes the start-up load.
     */
    private OrderStatus open(String mobile, String category) {
        login(mobile, category);
        OrderStatus activity = Robolectric.buildActivity(OrderStatus.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void partyUserGetsFilteredGridAndSharesPdf() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        OrderStatus status = open("9000000000", "party");
        assertEquals("SHREE FABRICS", ((Button) status.findViewById(R.id.partyBtn)).getText().toString());
        tap(status, R.id.orderBtn);
        // Three orders are offered for the pre-filled party.
        assertEquals("[SO-0990, SO-1001, SO-1002]", listed().toString());
        pick("SO-1001");
        tap(status, R.id.singleCheckBox);
        tap(status, R.id.qltyBtn);
        pick("COTTON SILK");
        tap(status, R.id.dsgnBtn);
        pick("CS-101");
        tap(status, R.id.statBtn);
        pick("Pending");
        tap(status, R.id.radioButton2);
        assertConnectionsClosed(before); // party auto-load and the order, quality, design and status pickers

        OrderGrid grid = show(status, OrderGrid.class);
        Intent sent = grid.getIntent();
        // The status picker shows "Pending", but the grid receives the code PEN in sname,
        // alongside the party, order, quality and design ids.
        assertEquals("1/SO-1001/1/101/PEN", sent.getStringExtra("pid") + "/" + sent.getStringExtra("oname") + "/"
                + sent.getStringExtra("qid") + "/" + sent.getStringExtra("did") + "/" + sent.getStringExtra("sname"));
        assertEquals("SHREE FABRICS", ((TextView) grid.findViewById(R.id.textView2)).getText().toString());
        ListView rows = grid.findViewById(R.id.outlist);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("SO-1001", ((TextView) row.findViewById(R.id.or1)).getText().toString());
        // or9 and or11 hold the row's two quantity columns, formatted with two decimals.
        assertEquals("100.00", ((TextView) row.findViewById(R.id.or9)).getText().toString());
        assertEquals("60.00", ((TextView) row.findViewById(R.id.or11)).getText().toString());

        String pdf = sharedPdf(grid);
        assertTrue(pdf, pdf.contains("SO-1001") && pdf.contains("CS-101") && pdf.contains("Pending"));
        assertFalse(pdf, pdf.contains("GG-201"));
    }

    @Test
    public void pickedPartyAndDatesListOrdersAndSharePdf() throws Exception {
        // The order date is stored as yyyyMMdd text ("20210305"), which the screens show as
        // 05-03-2021.
        sql("select count(*) from final table (insert into so values ('SO-0305', '20210305', 2, 2, 202, 'MTR', 70, 5, 'PEN', 'Y'))");
        int before = stubs.server.TdsServer.OPEN.get();
        OrderStatus status = open("9000000002", "admin");
        tap(status, R.id.partyBtn);
        pick("LAXMI TEXTILES");
        pickDate(status, R.id.fromDtBtn, 2021, 3, 5);
        pickDate(status, R.id.DatePicker, 2021, 3, 5);
        // The From button shows the picked date without leading zeros.
        assertEquals("FROM: 5-3-2021", ((Button) status.findViewById(R.id.fromDtBtn)).getText().toString());
        tap(status, R.id.radioButton1);

        OrderListActivity list = show(status, OrderListActivity.class);
        assertEquals("LAXMI TEXTILES", ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
        ListView rows = list.findViewById(R.id.listOrder);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("MsgNo: SO-0305", ((TextView) row.findViewById(R.id.txtMsgNo)).getText().toString());
        assertEquals("Date: 05-03-2021", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        // The balance is the quantity less the second figure: 70 - 5 = 65.
        assertEquals("Balance: 65", ((TextView) row.findViewById(R.id.txtBalance)).getText().toString());
        assertConnectionsClosed(before); // party picker and the list's load

        String pdf = sharedPdf(list);
        assertTrue(pdf, pdf.contains("SO-0305") && pdf.contains("GG-202"));

        tap(status, R.id.radioButton2); // the grid converts the same dates
        ListView gridRows = show(status, OrderGrid.class).findViewById(R.id.outlist);
        assertEquals(1, gridRows.getAdapter().getCount());
        assertEquals("05-03-2021", ((TextView) gridRows.getAdapter().getView(0, null, gridRows).findViewById(R.id.or2)).getText().toString());
    }

    @Test
    public void nullQuantitiesShowAsZeroAndShare() throws Exception {
        // Both quantities are null. The grid must still share a PDF, and the list must show the
        // quantity as 0.
        update("insert into so values ('SO-0101', '20200101', 2, 2, 202, 'MTR', null, null, 'PEN', 'Y')");
        try {
            OrderStatus status = open("9000000002", "admin");
            tap(status, R.id.partyBtn);
            pick("LAXMI TEXTILES");
            pickDate(status, R.id.fromDtBtn, 2020, 1, 1);
            pickDate(status, R.id.DatePicker, 2020, 1, 1);
            tap(status, R.id.radioButton2);
            String pdf = sharedPdf(show(status, OrderGrid.class));
            assertTrue(pdf, pdf.contains("SO-0101"));

            tap(status, R.id.radioButton1);
            ListView rows = show(status, OrderListActivity.class).findViewById(R.id.listOrder);
            assertEquals("Qty: 0", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtQty)).getText().toString());
        } finally {
            update("delete from so where Ref_Ord_No = 'SO-0101'");
        }
    }

    @Test
    public void noPartyIsRefusedNoRowsSayNoDataAndFailureIsShown() throws Exception {
        OrderStatus status = open("9000000002", "admin");
        status.findViewById(R.id.getOrderBtn).performClick();
        assertEquals("Kindly Select the Party Name or Order Number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        status.findViewById(R.id.orderBtn).performClick();
        assertEquals("Kindly Select the Party Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(status).getNextStartedActivity());

        tap(status, R.id.partyBtn);
        pick("PATEL CLOTH STORES");
        OrderGrid grid = show(status, OrderGrid.class);
        androidx.appcompat.app.AlertDialog noData = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Data!!!", ((TextView) noData.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        noData.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(grid.isFinishing());

        tap(status, R.id.radioButton1); // the list has no No Data message: sharing it does nothing
        OrderListActivity list = show(status, OrderListActivity.class);
        list.findViewById(R.id.imgShare).performClick();
        // Confirming the share prompt on an empty list must not start a chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertTrue(next == null || !Intent.ACTION_CHOOSER.equals(next.getAction()));

        // With the server down, opening the list shows the connection error toast.
        stubs.server.TdsServer.down = true;
        show(status, OrderListActivity.class);
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchedPartyPickerGivesTheShownRow() {
        OrderStatus status = open("9000000002", "admin");
        tap(status, R.id.partyBtn);
        ((android.widget.SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchli)).setQuery("PATEL", false);
        for (int i = 0; i < 50 && listed().size() != 1; i++) settle(); // the filter runs on its own thread
        ListView list = pickerList();
        assertEquals("PATEL CLOTH STORES", ((ClassSearch) list.getItemAtPosition(0)).getName());
        // After filtering, the visible row is at position 0 and its item id is also 0, the
        // position in the filtered list.
        assertEquals(0, list.getItemIdAtPosition(0));
    }
}
