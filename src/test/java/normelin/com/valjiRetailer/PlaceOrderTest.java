/*
 * Drives the hand-entered order flow under Robolectric. PlaceOrder picks a party in a searchable
 * dialog, then starts PlaceOrderForm with the party's id and name. On the form, quality and design
 * are picked from dialogs and the other fields are typed, then a line is added and the order is
 * confirmed. The second test checks that the add step refuses each empty field in turn, naming the
 * field in its alert. The inherited helpers (login, settle, listed, pick) run between clicks, and
 * settle is always called before a picker's list is read.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The order form (PlaceOrder -> PlaceOrderForm). */
public class PlaceOrderTest extends AppTest {
    /**
     * Sets the text of the EditText with this id on the given form; the id must belong to that
     * form's layout.
     */
    private static void type(PlaceOrderForm form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Types into the latest picker's search box (before its list has loaded). */
    private static void search(int id) {
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(id)).setQuery("G", false);
    }

    /**
     * Joins the latest alert's title and message with ": ", so a title "Place Order" and a message
     * "Do you want to place order ?" compare as one string.
     */
    private static String alertText() {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + ": " + alert.getMessage();
    }

    /**
     * An agent logs in, picks the second listed party, adds one line on the form and confirms the
     * order.
     */
    @Test
    public void addsLinesAndPlacesOrder() {
        login("9000000001", "agent");
        PlaceOrder start = Robolectric.buildActivity(PlaceOrder.class).setup().get();
        // button3 opens the party picker, and the query is set before its list has loaded.
        start.findViewById(R.id.button3).performClick();
        search(R.id.searchli);
        settle();
        // Both parties still show even though neither name contains "G", because the query was set
        // before the list loaded.
        assertEquals(Arrays.asList("SHREE FABRICS", "LAXMI TEXTILES"), listed());
        pick("LAXMI TEXTILES");
        start.findViewById(R.id.placeOrder).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PlaceOrderForm.class.getName(), next.getComponent().getClassName());
        // The pid extra carries the picked party's id as a string: "2" for the second listed party
        // here.
        assertEquals("2", next.getStringExtra("pid"));

        // The captured intent is passed on, so the form gets the pid and party name and shows the
        // name as its title.
        PlaceOrderForm form = Robolectric.buildActivity(PlaceOrderForm.class, next).setup().get();
        assertEquals("LAXMI TEXTILES", ((TextView) form.findViewById(R.id.OrderEntryTitle)).getText().toString());
        form.findViewById(R.id.quality_edit).performClick();
        search(R.id.searchli);
        settle();
        // All three qualities show although only one contains "G", for the same reason as the
        // party list.
        assertEquals(Arrays.asList("COTTON SILK", "CREPE OLD", "GEORGETTE"), listed());
        pick("GEORGETTE");
        form.findViewById(R.id.design_edit).performClick();
        search(R.id.searchdesign);
        settle();
        assertEquals(Arrays.asList("GG-201", "GG-202"), listed());
        pick("GG-202");
        type(form, R.id.quantity_edit, "25");
        type(form, R.id.reference_no_edit, "REF-12");
        type(form, R.id.remarks_edit, "urgent");
        // button adds a line; it does so only when all five fields are filled, as the next test
        // shows.
        form.findViewById(R.id.button).performClick();

        ListView lines = form.findViewById(R.id.orderEntryListView);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        // The checked cells are out1 to out4 and out6, in the same order as the expected values
        // below.
        int[] cells = {R.id.out1, R.id.out2, R.id.out3, R.id.out4, R.id.out6};
        String[] shown = new String[cells.length];
        for (int i = 0; i < cells.length; i++) shown[i] = ((TextView) line.findViewById(cells[i])).getText().toString();
        assertEquals(Arrays.asList("GEORGETTE", "GG-202", "25", "REF-12", "urgent"), Arrays.asList(shown));
        // Adding a line clears the quality field for the next line.
        assertEquals("", ((EditText) form.findViewById(R.id.quality_edit)).getText().toString());

        form.findViewById(R.id.placeOrderButton).performClick();
        assertEquals("Place Order: Do you want to place order ?", alertText());
        // The positive button confirms, and the toast is read only after settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Congratulations! Your order has been successfully placed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesEachEmptyField() {
        // With no party picked, placeOrder shows an alert and starts no activity.
        PlaceOrder start = Robolectric.buildActivity(PlaceOrder.class).setup().get();
        start.findViewById(R.id.placeOrder).performClick();
        assertEquals("Fill Details: Kindly Select the Party Name ", alertText());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Opens the form directly with pid "1" and a party name, without the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderForm.class)
                .putExtra("pid", "1").putExtra("partyValue", "SHREE FABRICS");
        PlaceOrderForm form = Robolectric.buildActivity(PlaceOrderForm.class, intent).setup().get();
        int[] fields = {R.id.quality_edit, R.id.design_edit, R.id.quantity_edit, R.id.reference_no_edit, R.id.remarks_edit};
        String[] names = {"Quality", "Design", "Quantity", "Reference", "Remark"};
        // Each round presses add while field i and all later fields are empty, expects the alert
        // naming field i, then fills field i with "x" + i. For example, round 0 names Quality and
        // round 4 names Remark, so fields and names must stay in the same order.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.button).performClick();
            assertEquals("Fill Details: Kindly fill the " + names[i] + " ", alertText());
            type(form, fields[i], "x" + i);
        }
        // The loop fills the last field after the last click and never presses add again, so no
        // line exists.
        ListView lines = form.findViewById(R.id.orderEntryListView);
        assertEquals(0, lines.getAdapter().getCount());
    }
}
