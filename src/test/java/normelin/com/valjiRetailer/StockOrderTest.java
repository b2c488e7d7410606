/*
 * Covers the stock screen and the order screen. On CheckStockStatusAndOrderActivity, a quality and
 * design are picked, stock is shown for a quantity and lots are added to the cart in
 * GlobleData.array_cartList. Proceed shares that cart, and StockEntry then places it, writing
 * headers to BSAB52 and lines to Bsab50. Several tests set array_cartList directly to start
 * StockEntry with a known cart. TdsServer.down makes the server fail, and tests that add rows
 * remove them again in finally blocks.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StandIns;

/** Checking stock and building a cart, and placing the cart as an order. */
public class StockOrderTest extends AppTest {
    /** Android brings up the manifest's PicassoProvider at start; under Robolectric the host does. */
    @Before
    public void picasso() {
        // The authority string must match the one the manifest gives the provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "normelin.com.valjiRetailer.com.squareup.picasso");
    }

    /**
     * Settles once after setup, so work started while the screen is created runs before any click.
     */
    private static CheckStockStatusAndOrderActivity openStock() {
        CheckStockStatusAndOrderActivity activity = Robolectric.buildActivity(CheckStockStatusAndOrderActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Opens the picker through its view, settles so the list is filled, then picks the name.
     */
    private static void pickIn(View picker, String name) {
        picker.performClick();
        settle();
        pick(name);
    }

    /**
     * Sets the quantity, shows stock and settles before the list is read.
     */
    private static void showStock(CheckStockStatusAndOrderActivity activity, String qty) {
        ((EditText) activity.findViewById(R.id.edtQty)).setText(qty);
        activity.findViewById(R.id.showStocksButton).performClick();
        settle();
    }

    /** The shown stock row whose available quantity reads available. */
    private static View row(CheckStockStatusAndOrderActivity activity, String available) {
        ListView list = activity.findViewById(R.id.list_stock);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txt_available)).getText().toString().equals(available)) return row;
        }
        throw new AssertionError("no row with " + available);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String alertText() {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + ": " + alert.getMessage();
    }

    /**
     * Returns "" when the button is hidden, so a hidden Proceed and an empty label compare the
     * same.
     */
    private static String proceedText(CheckStockStatusAndOrderActivity activity) {
        Button proceed = activity.findViewById(R.id.proceedButton);
        return proceed.getVisibility() == View.VISIBLE ? proceed.getText().toString() : "";
    }

    @Test
    public void buildsCartAndSharesIt() throws Exception {
        CheckStockStatusAndOrderActivity activity = openStock();
        activity.findViewById(R.id.edtQuality).performClick();
        settle();
        assertEquals(Arrays.asList("COTTON SILK", "CREPE OLD", "GEORGETTE"), listed());
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchdesign)).setQuery("silk", false);
        // Up to 50 settles, stopping as soon as exactly one item remains; the assertion below
        // fails if the filter never narrowed the list.
        for (int i = 0; i < 50 && listed().size() != 1; i++) settle(); // the filter runs on its own thread
        assertEquals(Arrays.asList("COTTON SILK"), listed());
        pick("COTTON SILK");
        pickIn(activity.findViewById(R.id.btnDesign), "CS-101");
        showStock(activity, "30");
        ListView shown = activity.findViewById(R.id.list_stock);
        // Runs doInBackground directly on the test thread; the count check below shows the shown
        // adapter kept its two rows.
        activity.new ShowStockFillList().doInBackground(); // showing stock again: the fetch must not touch the shown rows
        assertEquals(2, shown.getAdapter().getCount());
        View lot = row(activity, "120"); // CS-101 has two lots, 120 and 35.5 m
        ImageView image = lot.findViewById(R.id.imgview);
        lot.findViewById(R.id.btnAddtoCart).performClick();
        confirm();
        assertEquals("TOTAL ITEM(S) : 1", proceedText(activity));

        activity.findViewById(R.id.btn_Addmore).performClick();
        activity.findViewById(R.id.btnDesign).performClick();
        settle();
        assertEquals(Arrays.asList("CS-102", "CS-103 OLD"), listed()); // designs not listed yet
        pick("CS-102");
        showStock(activity, "30");
        // One confirm adds every shown lot, taking the total from 1 to 3.
        activity.findViewById(R.id.checkAll).performClick();
        confirm();
        assertEquals("TOTAL ITEM(S) : 3", proceedText(activity));
        // Removing the row that reads 35.5 takes the total to 2, while the list still shows two
        // rows.
        row(activity, "35.5").findViewById(R.id.btnremove).performClick();
        confirm();
        assertEquals("TOTAL ITEM(S) : 2", proceedText(activity));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_stock)).getAdapter().getCount());

        // Registers a resolvable text/plain ACTION_SEND target so that Proceed starts a chooser.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        activity.findViewById(R.id.proceedButton).performClick();
        List<String> cart = new ArrayList<>();
        // The cart holds CS-102 before CS-101, each with the 30 typed when its stock was shown.
        for (class_stock item : GlobleData.array_cartList) cart.add(item.getDesign() + " " + item.getQty());
        assertEquals(Arrays.asList("CS-102 30", "CS-101 30"), cart);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Each line's status is printed with two decimals, so an availability of 500 reads
        // "500.00".
        assertTrue(text, text.contains("*Quality:* COTTON SILK, *Design:* CS-102, *Status:* 500.00, *Qty:* 30."));
        assertTrue(text, text.contains("*Design:* CS-101, *Status:* 120.00, *Qty:* 30."));

        // the row's design image, which Picasso loads from the design's image URL
        for (int i = 0; i < 100 && !image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); i++) {
            settle();
            // Each round also moves the main looper clock 100 ms, for at most 100 rounds, so the
            // image load's main-thread work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("PicassoDrawable", image.getDrawable().getClass().getSimpleName());
    }

    @Test
    public void stockCheckRefusesBadInput() {
        CheckStockStatusAndOrderActivity activity = openStock();
        activity.findViewById(R.id.showStocksButton).performClick();
        // With nothing picked, Show Stocks only raises this alert.
        assertEquals("Fill Details: Kindly Select the Quality, Design & Quantity", alertText());
        pickIn(activity.findViewById(R.id.edtQuality), "CREPE OLD");
        // A discontinued quality shows a toast and clears the quality field; a discontinued design
        // does the same below.
        assertEquals("Quality discontinue", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.edtQuality)).getText().toString());
        pickIn(activity.findViewById(R.id.edtQuality), "COTTON SILK");
        pickIn(activity.findViewById(R.id.btnDesign), "CS-103 OLD");
        assertEquals("Design discontinue", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((Button) activity.findViewById(R.id.btnDesign)).getText().toString());
        pickIn(activity.findViewById(R.id.btnDesign), "CS-101");
        // 0 gets the range alert and 5001 the max alert, so the two bounds have separate checks.
        showStock(activity, "0");
        assertEquals("Enter Quantity!!: Quantity should be between 1 & 5000.", alertText());
        showStock(activity, "5001");
        assertEquals("Max Quantity!!: Max Quantity 5000 allowed", alertText());
        showStock(activity, "200");
        // 200 is more than CS-101's two lots, 120 + 35.5 = 155.5, which is shown as "155.50"; the
        // list stays empty.
        assertEquals("Available quantity: 155.50", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_stock)).getAdapter().getCount());
        pickIn(activity.findViewById(R.id.btnDesign), "CS-101");
        stubs.server.TdsServer.down = true;
        showStock(activity, "30");
        // With the server failing, showing stock gives this toast.
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
    }

    /** DatabaseHelper: the local store is copied only while empty; refresh empties it and copies it again. */
    @Test
    public void refreshRecopiesLocalStore() throws Exception {
        // The first open fills the local store, before the server's quality name is changed below.
        openStock();
        try (Connection con = StandIns.h2()) {
            con.createStatement().execute("UPDATE asab15 SET bname = 'COTTON SILK NEW' WHERE pid = 1");
            CheckStockStatusAndOrderActivity activity = openStock();
            activity.findViewById(R.id.edtQuality).performClick();
            settle();
            // The old name still shows because the store is copied only while empty.
            assertEquals(Arrays.asList("COTTON SILK", "CREPE OLD", "GEORGETTE"), listed());
            // btn_update empties the store and copies it again, picking up the new name.
            activity.findViewById(R.id.btn_update).performClick();
            settle();
            activity.findViewById(R.id.edtQuality).performClick();
            settle();
            assertEquals(Arrays.asList("COTTON SILK NEW", "CREPE OLD", "GEORGETTE"), listed());
            pickIn(activity.findViewById(R.id.btnDesign), "CS-101"); // a design picked first fills in its quality
            assertEquals("COTTON SILK NEW", ((EditText) activity.findViewById(R.id.edtQuality)).getText().toString());
            // deleteData returns the count of removed rows, 1 here.
            assertEquals(1, (int) activity.helper.deleteData("3")); // by qualityid
        } finally {
            // Restores the name even when an assertion fails, so later tests see the original
            // data.
            try (Connection con = StandIns.h2()) {
                con.createStatement().execute("UPDATE asab15 SET bname = 'COTTON SILK' WHERE pid = 1");
            }
        }
    }

    /** Runs the order's chain of tasks, including the two-second delays StockEntry posts. */
    private static void settleOrder() {
        // A fixed five rounds, each settling and then moving the main looper 2 s; a chain needing
        // more delayed steps would not finish.
        for (int i = 0; i < 5; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        settle();
    }

    /** Like settleOrder, but each queued background task finishes before the main thread takes any result, as on a busy main thread. */
    private static void settleOrderBackgroundFirst() throws InterruptedException {
        // Waits up to 400 × 10 ms = 4 s for AsyncTask's pool to be idle with an empty queue, then
        // runs 500 ms of the main looper; this is repeated 40 times.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 40; i++) {
            for (int w = 0; w < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); w++) Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static StockEntry openEntry() {
        // Settles after setup so the pickers' values are filled before they are read.
        StockEntry entry = Robolectric.buildActivity(StockEntry.class).setup().get();
        settle();
        return entry;
    }

    private static String text(StockEntry entry, int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }

    @Test
    public void placesCartAsOrder() throws Exception {
        login("9000000000", "party");
        // The party user builds a two-item cart, 100 m of CS-101 and 30 m of CS-102, before
        // Proceed hands it to StockEntry.
        CheckStockStatusAndOrderActivity stock = openStock();
        pickIn(stock.findViewById(R.id.edtQuality), "COTTON SILK");
        pickIn(stock.findViewById(R.id.btnDesign), "CS-101");
        showStock(stock, "100");
        row(stock, "120").findViewById(R.id.btnAddtoCart).performClick();
        confirm();
        stock.findViewById(R.id.btn_Addmore).performClick();
        pickIn(stock.findViewById(R.id.btnDesign), "CS-102");
        showStock(stock, "30");
        row(stock, "500").findViewById(R.id.btnAddtoCart).performClick();
        confirm();
        stock.findViewById(R.id.proceedButton).performClick();

        // The server's open-connection count before the order, which assertConnectionsClosed
        // compares afterwards.
        int before = stubs.server.TdsServer.OPEN.get();
        StockEntry entry = openEntry();
        // For a party user, party, broker, transport and delivery are filled in without any pick.
        assertEquals(Arrays.asList("SHREE FABRICS", "RAMESH AGENCIES", "VRL LOGISTICS", "SURAT"), Arrays.asList(text(entry, R.id.btnParty),
                text(entry, R.id.btnBroker), text(entry, R.id.btnTransport), text(entry, R.id.btnDelivery)));
        assertEquals(2, ((ListView) entry.findViewById(R.id.list_stock)).getAdapter().getCount());
        ((EditText) entry.findViewById(R.id.edtRemark)).setText("Cart order");
        entry.findViewById(R.id.proceedButton).performClick();
        settleOrder();
        assertConnectionsClosed(before);

        // 100 m of COTTON SILK is above its group's 50 m: a Finish order (type 165); 30 m of CS-102 a Pcs order (406)
        String finish = sql("select entno from BSAB52 where rem='Cart order' and type=165 and Party='1' and Brok='1' and trsp='1'");
        String pcs = sql("select entno from BSAB52 where rem='Cart order' and type=406 and Party='1' and delat='1'");
        // Order numbers begin with "A".
        assertTrue(finish, finish.startsWith("A"));
        assertEquals("100", sql("select l.qty from Bsab50 l join BSAB52 h on h.pid=l.pid where h.entno=? and l.dsnoid='101'", finish));
        assertEquals("30", sql("select l.qty from Bsab50 l join BSAB52 h on h.pid=l.pid where h.entno=? and l.dsnoid='102'", pcs));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtAlertText);
        // The message lists both order numbers, joined by ",".
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("ORDER NO " + finish + "," + pcs + "' Placed Successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        // Done returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each category's party list; then a non-party user picks everything, and the order's checks. */
    @Test
    public void partiesByCategoryAndPickers() {
        // An empty cart, so the final Proceed reaches the cart check.
        GlobleData.array_cartList = new ArrayList<>();
        String[][] cases = {{"9000000000", "party", "[SHREE FABRICS]"},
                {"9000000002", "admin", "[LAXMI TEXTILES, NAVKAR SAREES, PATEL CLOTH STORES, SHREE FABRICS]"},
                {"9000000003", "owner", "[LAXMI TEXTILES, NAVKAR SAREES, PATEL CLOTH STORES, SHREE FABRICS]"},
                {"9000000001", "agent", "[LAXMI TEXTILES, SHREE FABRICS]"}};
        StockEntry entry = null;
        // Each round logs in again and opens a fresh StockEntry; only the last one, the agent's,
        // is kept.
        for (String[] c : cases) {
            login(c[0], c[1]);
            entry = openEntry();
            entry.findViewById(R.id.btnParty).performClick();
            settle();
            // The category is the assertion message, so a failure names the login that listed the
            // wrong parties.
            assertEquals(c[1], c[2], listed().toString());
        }
        // Dismisses the last party list before pressing Proceed.
        ShadowDialog.getLatestDialog().dismiss();
        entry.findViewById(R.id.proceedButton).performClick();
        // Nothing is picked yet, so the party, broker and transport check comes first.
        assertEquals("Fill Details: Kindly Select the Party, Broker & Transport", alertText());

        pickIn(entry.findViewById(R.id.btnParty), "SHREE FABRICS");
        assertEquals(Arrays.asList("RAMESH AGENCIES", "VRL LOGISTICS", "SURAT"),
                Arrays.asList(text(entry, R.id.btnBroker), text(entry, R.id.btnTransport), text(entry, R.id.btnDelivery)));
        // Picking a haste also sets transport to GATI, so any transport pick has to come after it.
        entry.findViewById(R.id.btnHastey).performClick();
        settle();
        assertEquals(Arrays.asList("SURESH HASTE", "MAHESH HASTE"), listed());
        pick("MAHESH HASTE");
        assertEquals(Arrays.asList("MAHESH HASTE", "GATI"), Arrays.asList(text(entry, R.id.btnHastey), text(entry, R.id.btnTransport)));
        pickIn(entry.findViewById(R.id.btnBroker), "RAMESH AGENCIES");
        // Later picks replace the broker, transport and delivery set from the party.
        pickIn(entry.findViewById(R.id.btnTransport), "SAFEXPRESS");
        pickIn(entry.findViewById(R.id.btnDelivery), "AHMEDABAD");
        assertEquals(Arrays.asList("RAMESH AGENCIES", "SAFEXPRESS", "AHMEDABAD"),
                Arrays.asList(text(entry, R.id.btnBroker), text(entry, R.id.btnTransport), text(entry, R.id.btnDelivery)));
        entry.findViewById(R.id.proceedButton).performClick();
        // With every picker set, only the empty cart remains to refuse the order.
        assertEquals("Fill Details: Your cart is empty!", alertText());
    }

    /** A cart line as the stock screen's Proceed hands it on in GlobleData.array_cartList. */
    private static class_stock line(String qualityid, String designid, String qty) {
        // Names are the ids with "Q" or "D" in front, and availability "500" and brand "1" are the
        // same for every line.
        class_stock c = new class_stock();
        c.setQuality("Q" + qualityid);
        c.setDesign("D" + designid);
        c.setQualityid(qualityid);
        c.setDesignid(designid);
        c.setQty(qty);
        c.setAvailability("500");
        c.setBrandid("1");
        return c;
    }

    /** Finish lines of two groups: a header per group, each numbered and holding its own lines. */
    @Test
    public void placesFinishOrdersOfTwoGroups() throws Exception {
        login("9000000000", "party");
        // Three lines of 100 m: two of quality 1 and one of quality 2, so two groups.
        GlobleData.array_cartList = new ArrayList<>(Arrays.asList(line("1", "101", "100"), line("1", "102", "100"), line("2", "201", "100")));
        try {
            StockEntry entry = openEntry();
            ((EditText) entry.findViewById(R.id.edtRemark)).setText("Two groups");
            entry.findViewById(R.id.proceedButton).performClick();
            // Uses the background-first settle, so every background step ends before the main
            // thread takes its result.
            settleOrderBackgroundFirst();
            String lines = "from Bsab50 l join BSAB52 h on h.pid=l.pid where h.rem='Two groups'";
            assertEquals("2", sql("select count(*) from BSAB52 where rem='Two groups' and type=165 and entno like 'A%'"));
            assertEquals("1", sql("select count(distinct h.SabId) " + lines + " and l.dsnoid in ('101','102')"));
            assertEquals("2", sql("select count(distinct h.SabId) " + lines));
            // Three distinct lines, so no line is written twice.
            assertEquals("3", sql("select count(distinct l.rowid) " + lines));
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtAlertText);
            assertTrue(message.getText().toString(), message.getText().toString().matches("ORDER NO A\\d+, A\\d+,' Placed Successfully.*"));
        } finally {
            // Deletes lines before headers, because lines are found through their header's pid.
            update("delete from Bsab50 where pid in (select pid from BSAB52 where rem='Two groups')");
            update("delete from BSAB52 where rem='Two groups'");
        }
    }

    /** A failed step of the order is shown and never reported as placed: server down, header insert, line insert. */
    @Test
    public void orderFailuresAreShown() throws Exception {
        login("9000000000", "party");
        // Line count before the remark failure, compared after it to show no line was written.
        String lines = sql("select count(*) from Bsab50");
        GlobleData.array_cartList = new ArrayList<>(Arrays.asList(line("1", "101", "100")));
        StockEntry entry = openEntry();
        stubs.server.TdsServer.down = true;
        entry.findViewById(R.id.proceedButton).performClick();
        settleOrder();
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
        // After a failure, Proceed is enabled again and the progress view is GONE, so the order
        // can be retried.
        assertTrue(entry.findViewById(R.id.proceedButton).isEnabled());
        assertEquals(View.GONE, entry.findViewById(R.id.progress).getVisibility());

        stubs.server.TdsServer.down = false;
        entry = openEntry();
        ((EditText) entry.findViewById(R.id.edtRemark)).setText(String.join("", java.util.Collections.nCopies(21, "Long remark ")));
        entry.findViewById(R.id.proceedButton).performClick(); // the remark is longer than the header's 200 characters
        settleOrder();
        assertEquals("Error retrieving data from table", ShadowToast.getTextOfLatestToast());
        assertEquals(lines, sql("select count(*) from Bsab50"));
        // No success dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());

        // A CHECK constraint makes the line insert fail for qty '77' while the header insert
        // succeeds.
        update("ALTER TABLE Bsab50 ADD CONSTRAINT j5_line CHECK (qty <> '77')");
        try {
            GlobleData.array_cartList = new ArrayList<>(Arrays.asList(line("1", "101", "77")));
            entry = openEntry();
            ((EditText) entry.findViewById(R.id.edtRemark)).setText("Line fails");
            entry.findViewById(R.id.proceedButton).performClick();
            settleOrder();
            assertEquals("Error retrieving data from table", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Drops the constraint and deletes the header the failed order left, even if an
            // assertion fails.
            update("ALTER TABLE Bsab50 DROP CONSTRAINT j5_line");
            update("delete from BSAB52 where rem='Line fails'");
        }
    }
}
