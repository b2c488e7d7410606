/*
 * Logs in as each category and opens the OrderStatus, DispatchReport and OutsStatus screens, then
 * checks which parties each screen's party picker lists. parties sorts the names, so list order
 * does not matter.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logged in as each category, the report screens open and list that category's parties
 * (a party user's own party is filled in on OrderStatus and DispatchReport: OrderReportTest, DispatchReportTest).
 */
public class ReportPartiesTest extends AppTest {
    private static final String ALL = "[LAXMI TEXTILES, NAVKAR SAREES, PATEL CLOTH STORES, SHREE FABRICS]";

    /**
     * Logs in, builds the screen, settles and taps its party button. It copies listed() before
     * sorting so the helper's own list is left unchanged, then returns List.toString, such as "[A,
     * B]".
     */
    private String parties(String mobile, String category, Class<? extends Activity> screen, int partyButton) {
        login(mobile, category);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        tap(activity, partyButton);
        List<String> names = new ArrayList<>(listed());
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void eachCategoryListsItsParties() {
        String agents = "[LAXMI TEXTILES, SHREE FABRICS]"; // WEB_PARTY_DSP rows of Agent 1
        assertEquals(agents, parties("9000000001", "agent", OrderStatus.class, R.id.partyBtn));
        assertEquals(agents, parties("9000000001", "agent", DispatchReport.class, R.id.partyBtn));
        // For the agent, OutsStatus lists fewer parties than the other two reports.
        assertEquals("[SHREE FABRICS]", parties("9000000001", "agent", OutsStatus.class, R.id.btn_party)); // web_loginparty of login 1
        assertEquals("[SHREE FABRICS]", parties("9000000000", "party", OutsStatus.class, R.id.btn_party));
        // Admin and owner both see all four parties on every report screen.
        for (String[] user : new String[][]{{"9000000002", "admin"}, {"9000000003", "owner"}}) {
            assertEquals(ALL, parties(user[0], user[1], OrderStatus.class, R.id.partyBtn));
            assertEquals(ALL, parties(user[0], user[1], DispatchReport.class, R.id.partyBtn));
            assertEquals(ALL, parties(user[0], user[1], OutsStatus.class, R.id.btn_party));
        }
    }
}
