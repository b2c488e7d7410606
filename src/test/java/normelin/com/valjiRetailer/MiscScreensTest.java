/*
 * Robolectric tests of two small screens. CatalogueActivity loads catalogue entries into a grid
 * whose cells open their link with ACTION_VIEW. TestActivity counts up on the main looper until it
 * shows Finished; its test moves the paused looper forward by set durations instead of settling.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The e-catalogue and the counter screen. */
public class MiscScreensTest extends AppTest {
    @Test
    public void catalogueTapOpensItsUrl() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        settle();
        GridView grid = activity.findViewById(R.id.gridView);
        // Three entries are expected, and the load must close its connection.
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        assertConnectionsClosed(before);
        // The cell at position 1 is built with a null convertView and clicked directly.
        android.view.View cell = adapter.getView(1, null, grid);
        assertEquals("Wedding Sarees", ((TextView) cell.findViewById(R.id.txt_heading)).getText().toString());

        cell.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/catalogue/wedding.pdf", view.getDataString());
    }

    @Test
    public void counterTicksEveryTwoSecondsThenFinishes() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.txtNum);
        // idle runs the posts made at start, which show 0. Each 2 seconds adds one: 1 at 2 s, 24
        // at 48 s, and Finished once 50 s have passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertEquals("24", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Finished", number.getText().toString());
    }
}
