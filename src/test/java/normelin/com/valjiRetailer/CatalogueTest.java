package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J6: the e-catalogue's load closes its server connection (MiscScreensTest holds the job's flow). */
public class CatalogueTest extends AppTest {
    @Test
    public void catalogueLoadClosesItsConnection() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        settle();
        assertEquals(3, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertNoneLeft(before);
    }

    /** As assertConnectionsClosed, but leaked connections of earlier tests may be finalized (jTDS) meanwhile. */
    private static void assertNoneLeft(int before) throws InterruptedException {
        for (int i = 0; i < 40 && stubs.server.TdsServer.OPEN.get() > before; i++) Thread.sleep(50);
        assertTrue("server connections left open", stubs.server.TdsServer.OPEN.get() <= before);
    }
}
