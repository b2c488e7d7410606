/*
 * Robolectric tests of MainActivity, the dashboard. Each test logs a mobile number in, builds the
 * activity and settles. It then checks the welcome text, the module grid, the four report cards
 * and the edit and logout buttons. It also checks the dialogs shown for an update, an unavailable
 * app or a user without rights. Dialogs are read through dialogTitle, which dismisses what it
 * reads, so several opens in one test each see only their own dialog. WebHost.appActive is static
 * state shared across tests, so the test that clears it restores it in a finally block.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.WebHost;

/** The dashboard. */
public class DashboardTest extends AppTest {
    /**
     * Logs in as a party user before the activity is built, so its start-up runs against the saved
     * login. Settling afterwards lets background loads reach the views before the caller asserts.
     */
    private MainActivity open(String mobile) {
        login(mobile, "party");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Class name of the next activity the given one started; getNextStartedActivity takes that
     * intent off the queue, so consecutive calls check consecutive starts.
     */
    private static String next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The title of the latest (AppCompat) dialog, or null when none is showing. */
    private static String dialogTitle() {
        // A dismissed or absent dialog counts as none, so a dialog left from an earlier open is
        // not reported a second time.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        dialog.dismiss(); // so that the next check sees only a dialog shown after it
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void dashboardWelcomesAndOpensModulesAndCards() {
        MainActivity activity = open("9000000000");
        // The welcome text keeps a leading space before the user's name.
        assertEquals(" Test party", ((TextView) activity.findViewById(R.id.u_name)).getText().toString());
        // For this number neither the update dialog nor the unavailable dialog may appear.
        assertNull(dialogTitle());

        GridView grid = activity.findViewById(R.id.gridview);
        // The grid holds two modules. The loop checks each in order for its label, its icon
        // resource and the activity a tap starts, and the label is passed on as the ModuleName
        // extra.
        assertEquals(2, grid.getChildCount());
        String[] names = {"Stock Status", "E-catalogue"};
        int[] icons = {R.drawable.stock_status, R.drawable.catalogue};
        Class<?>[] modules = {CheckStockStatusAndOrderActivity.class, CatalogueActivity.class};
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.txt_heading)).getText().toString());
            ImageView icon = cell.findViewById(R.id.img_menu);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            cell.performClick();
            Intent in = shadowOf(activity).getNextStartedActivity();
            assertEquals(modules[i].getName(), in.getComponent().getClassName());
            assertEquals(names[i], in.getStringExtra("ModuleName"));
        }

        // The cards map in order to the report screens; the status card opens the same screen as
        // the Stock Status module.
        int[] cards = {R.id.card_status, R.id.card_order, R.id.card_dispatch, R.id.card_outs};
        Class<?>[] reports = {CheckStockStatusAndOrderActivity.class, OrderStatus.class, DispatchReport.class, OutsStatus.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals(reports[i].getName(), next(activity));
        }

        // Edit opens registration tagged "dashboard", where the login flow tags it "login".
        activity.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("dashboard", edit.getStringExtra("isFrom"));

        // Logout must empty the saved preferences before it returns to the OTP login screen.
        activity.findViewById(R.id.btnlogout).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginWithOtpActivity.class.getName(), next(activity));
    }

    @Test
    public void newVersionOrUnavailableAppShowsDialog() {
        // Two test numbers each get a different server-side version state: one gets the update
        // prompt and the other the unavailable prompt.
        open("9000000005");
        assertEquals("Update Available", dialogTitle());
        open("9000000006");
        assertEquals("App not available", dialogTitle());

        // With the app marked inactive, even the normal user gets the unavailable dialog; the
        // finally block resets the flag so later tests start with an active app.
        WebHost.appActive = false;
        try {
            open("9000000000");
            assertEquals("App not available", dialogTitle());
        } finally {
            WebHost.appActive = true;
        }
    }

    @Test
    public void emptyRightsSaysUserNotActive() {
        login("9000000007", "party");
        // The saved id is blanked after login, so the dashboard shows the not-active message and
        // leaves the module grid with no cells.
        prefs().edit().putString("id", "").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User not active, Please Contact The Administrator.", shadowOf(dialog).getMessage().toString());
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getChildCount());
        // Confirming the message logs the user out: preferences are cleared and the OTP login
        // screen starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginWithOtpActivity.class.getName(), next(activity));
    }
}
