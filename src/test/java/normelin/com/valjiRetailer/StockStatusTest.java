/*
 * Drives the stock status screen under Robolectric: a quality and then a design are picked from
 * dialog lists, a quantity is typed and the show button pressed. The StockGrid intent that the
 * screen starts is then built into its own activity, so the test can check the names, the
 * stock/WIP split and the image it shows. A second test starts StockGrid directly with hand-made
 * extras. It changes one design's WIP through update() and restores it in finally. A third checks
 * the alert raised for each missing or out-of-range input and that no activity is started.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Stock status by design (StockStatus -> StockGrid). */
public class StockStatusTest extends AppTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist when the helpers use them.
     */
    private static StockStatus open() {
        return Robolectric.buildActivity(StockStatus.class).setup().get();
    }

    /**
     * Clicks the field to open its picker, calls settle() so queued work runs, and then chooses
     * the entry by its shown name.
     */
    private static void pickIn(StockStatus screen, int picker, String name) {
        screen.findViewById(picker).performClick();
        settle();
        pick(name);
    }

    /**
     * The quantity goes in as raw text, so padded input such as " 170 " reaches the screen's own
     * parsing; the click then runs the screen's checks.
     */
    private static void show(StockStatus screen, String qty) {
        ((EditText) screen.findViewById(R.id.qty)).setText(qty);
        screen.findViewById(R.id.showStocksButton).performClick();
    }

    /** StockGrid started with the extras StockStatus passes. */
    private static StockGrid grid(Intent intent) {
        // A fresh activity is built on each call, so the extras are read anew each time, and
        // settle() runs before the caller reads any view.
        StockGrid grid = Robolectric.buildActivity(StockGrid.class, intent).setup().get();
        settle();
        return grid;
    }

    private static String split(StockGrid grid) {
        // Gives the two text views as "stock / WIP", for example "155.5 / 14.5".
        return ((TextView) grid.findViewById(R.id.fqtytext)).getText() + " / " + ((TextView) grid.findViewById(R.id.wiptext)).getText();
    }

    private static String alertText() {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + ": " + alert.getMessage();
    }

    @Test
    public void showsStockAndWipOfDesign() throws Exception {
        // TdsServer.OPEN counts the client connections open now; taking it first lets
        // assertConnectionsClosed compare against the count from before the screen opened.
        int before = stubs.server.TdsServer.OPEN.get();
        StockStatus screen = open();
        screen.findViewById(R.id.qualityEditText).performClick();
        // typing in the search box before the qualities have loaded
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchdesign)).setQuery("C", false);
        settle();
        assertEquals(Arrays.asList("COTTON SILK", "CREPE OLD", "GEORGETTE"), listed());
        pick("COTTON SILK");
        screen.findViewById(R.id.design).performClick();
        settle();
        assertEquals(Arrays.asList("CS-101", "CS-102", "CS-103 OLD"), listed());
        pick("CS-101");
        show(screen, " 170 ");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockGrid.class.getName(), next.getComponent().getClassName());
        StockGrid grid = grid(next);
        assertEquals("COTTON SILK", ((TextView) grid.findViewById(R.id.textView2)).getText().toString());
        assertEquals("CS-101", ((TextView) grid.findViewById(R.id.dsgntext)).getText().toString());
        // stock 155.50, WIP 40: 170 asked takes all the stock and 14.5 from WIP
        assertEquals("155.5 / 14.5", split(grid));
        ImageView image = grid.findViewById(R.id.stkimg);
        assertEquals(500, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertConnectionsClosed(before);
    }

    @Test
    public void splitsAskedQuantityBetweenStockAndWip() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockGrid.class)
                .putExtra("qid", "1").putExtra("qname", "COTTON SILK").putExtra("did", "101").putExtra("dname", "CS-101");
        // The intent is reused and putExtra replaces quantity each time. With 100 asked, the 155.5
        // stock covers it, so WIP shows NA; with 500 asked, all 155.5 of stock and all 40 of WIP
        // are shown.
        assertEquals("100.0 / NA", split(grid(intent.putExtra("quantity", 100))));
        assertEquals("155.5 / 40.0", split(grid(intent.putExtra("quantity", 500))));
        // With WIP NULL, 600 asked shows the whole 500 of stock and 0.0 for WIP; the finally block
        // sets wip back to 0 even if the assertion fails.
        update("UPDATE asab5 SET wip = NULL WHERE pid = 102"); // CS-102: stock 500, no WIP
        try {
            intent.putExtra("did", "102").putExtra("dname", "CS-102");
            assertEquals("500.0 / 0.0", split(grid(intent.putExtra("quantity", 600))));
        } finally {
            update("UPDATE asab5 SET wip = 0 WHERE pid = 102");
        }
    }

    @Test
    public void refusesMissingOrBadInput() {
        StockStatus screen = open();
        screen.findViewById(R.id.design).performClick();
        // Clicking the design field before any quality is picked is refused with this alert.
        assertEquals("Fill Details: Kindly fill the Quality ", alertText());
        show(screen, "");
        assertEquals("Fill Details: Kindly Select the Quality, Design & Quantity", alertText());
        pickIn(screen, R.id.qualityEditText, "COTTON SILK");
        pickIn(screen, R.id.design, "CS-101");
        pickIn(screen, R.id.qualityEditText, "GEORGETTE"); // a new quality drops the design
        show(screen, "5");
        assertEquals("Fill Details: Kindly Select the Quality, Design & Quantity", alertText());
        pickIn(screen, R.id.design, "GG-201");
        // Both 0 and an 11-digit number, which is too large for an int, give the range alert,
        // while 1001 gets a separate alert.
        show(screen, "0");
        assertEquals("Enter Quantity!!: Quantity should be between 1 & 1000.", alertText());
        show(screen, "99999999999");
        assertEquals("Enter Quantity!!: Quantity should be between 1 & 1000.", alertText());
        show(screen, "1001");
        assertEquals("Max Quantity!!: Please Call As Your Quantity Is Higher Than 1000", alertText());
        // None of the refused attempts started StockGrid.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
