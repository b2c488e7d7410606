/*
 * Covers RegistrationActivity in the two modes chosen by its isFrom extra. With "login" and a
 * mobile extra, it saves a new row in WEB_LOGINAPP and hands over to LoginWithOtpActivity. With
 * "dashboard", it fills the form from shared preferences and updates the logged-in user's row.
 * Rows are set up and read back over the H2 connection from StandIns, so the assertions check what
 * was saved, not only what the screen shows.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;

import stubs.server.StandIns;
import stubs.server.WebHost;

/** Registering, or editing one's details. */
public class RegistrationTest extends AppTest {
    /**
     * Field ids in the same order as COLUMNS and as the values fill receives; index i of each
     * array refers to the same field.
     */
    private static final int[] FIELDS = {R.id.edtCompany, R.id.edtPersonName, R.id.edtAddress, R.id.edtCity, R.id.edtPin,
            R.id.edtGst, R.id.edtDealer, R.id.edtEmail};
    private static final String[] COLUMNS = {"companyname", "personname", "address", "city", "pin", "gst", "pdealername", "email"};

    /**
     * A null mobile leaves the extra out, as in the dashboard test, where the shown number comes
     * from the login.
     */
    private static RegistrationActivity open(String isFrom, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("isFrom", isFrom);
        if (mobile != null) intent.putExtra("mobile", mobile);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    /**
     * values needs at least FIELDS.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException; Save is clicked only after every field is set.
     */
    private static void fill(RegistrationActivity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        activity.findViewById(R.id.btnSave).performClick();
        settle();
    }

    /**
     * concat_ws joins active and the eight columns with "|", so a new row reads "0|" followed by
     * the fields in COLUMNS order; the refused-field test expects null when no row exists.
     */
    private static String row(String mobile) throws Exception {
        return sql("select concat_ws('|', active, " + String.join(", ", COLUMNS) + ") from WEB_LOGINAPP where login=?", mobile);
    }

    /**
     * Binds args by 1-based position with setObject; try-with-resources closes the statement and
     * connection even if the update throws.
     */
    private static void exec(String statement, Object... args) throws Exception {
        try (Connection con = StandIns.h2(); PreparedStatement st = con.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.executeUpdate();
        }
    }

    @Test
    public void registrationSavesInactiveRowThatLogsInOnceActivated() throws Exception {
        RegistrationActivity activity = open("login", "9000000421");
        assertEquals("9000000421", ((TextView) activity.findViewById(R.id.txtMobile)).getText().toString());
        fill(activity, "Kiran Silks", "Kiran Shah", "5 Ghod Dod Road", "Surat", "395007", "24KKKKK0000K1Z5", "Mehta Brokers",
                "kiran@example.com");
        // The leading 0 shows that a fresh registration is saved inactive.
        assertEquals("0|Kiran Silks|Kiran Shah|5 Ghod Dod Road|Surat|395007|24KKKKK0000K1Z5|Mehta Brokers|kiran@example.com",
                row("9000000421"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration", shadowOf(done).getTitle().toString());
        // OK on the Registration alert starts the OTP login and finishes this screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginWithOtpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Activates the row directly so that the OTP login below is accepted.
        exec("update WEB_LOGINAPP set active=1 where login=?", "9000000421");
        LoginWithOtpActivity login = Robolectric.buildActivity(LoginWithOtpActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText("9000000421");
        login.findViewById(R.id.btnSendOtp).performClick();
        settle();
        // Takes the last message the web host recorded; replaceAll keeps the six digits before "
        // is your OTP", so "... 123456 is your OTP ..." becomes "123456".
        String message = WebHost.messages.get(WebHost.messages.size() - 1);
        ((EditText) login.findViewById(R.id.edtOtp)).setText(message.replaceAll(".* (\\d{6}) is your OTP.*", "$1"));
        login.findViewById(R.id.btnSubmitOtp).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Kiran Shah", prefs().getString("personname", null));
    }

    @Test
    public void editFromDashboardUpdatesOwnRowAndUserDetails() throws Exception {
        // Deleting first lets the insert run again on a reused database.
        exec("delete from WEB_LOGINAPP where login=?", "9000000422");
        exec("insert into WEB_LOGINAPP (login, active, companyname, personname, address, city, pin, gst, pdealername, email)"
                + " values ('9000000422', 1, 'Ruby Prints', 'Ruby Rao', '2 Ring Road', 'Surat', '395002', '24RRRRR0000R1Z5',"
                + " 'Ramesh Agencies', 'ruby@example.com')");
        login("9000000422", "party");
        // The preference keys are written exactly as the activity reads them, which the prefilled
        // fields below confirm.
        prefs().edit().putString("comapny", "Ruby Prints").putString("personname", "Ruby Rao").putString("address", "2 Ring Road")
                .putString("city", "Surat").putString("pincode", "395002").putString("gstpan", "24RRRRR0000R1Z5")
                .putString("dealername", "Ramesh Agencies").putString("email", "ruby@example.com").commit();

        RegistrationActivity activity = open("dashboard", null);
        assertEquals("9000000422", ((TextView) activity.findViewById(R.id.txtMobile)).getText().toString());
        String[] shown = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) shown[i] = ((EditText) activity.findViewById(FIELDS[i])).getText().toString();
        assertEquals("Ruby Prints|Ruby Rao|2 Ring Road|Surat|395002|24RRRRR0000R1Z5|Ramesh Agencies|ruby@example.com",
                String.join("|", shown));

        // Changes address, city, pin and dealer; the row keeps active 1 because edits update it in
        // place.
        fill(activity, "Ruby Prints", "Ruby Rao", "8 Station Road", "Navsari", "396445", "24RRRRR0000R1Z5", "Mehta Brokers",
                "ruby@example.com");
        assertEquals("1|Ruby Prints|Ruby Rao|8 Station Road|Navsari|396445|24RRRRR0000R1Z5|Mehta Brokers|ruby@example.com",
                row("9000000422"));
        // The edit also updates the stored user details in preferences, not only the row.
        assertEquals("Navsari", prefs().getString("city", null));
        assertEquals("396445", prefs().getString("pincode", null));
        assertEquals("Mehta Brokers", prefs().getString("dealername", null));
        assertEquals("Details updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        RegistrationActivity activity = open("login", "9000000423");
        // A city of a single space counts as empty, so nothing is saved and no screen is started.
        fill(activity, "Gopi Textiles", "Gopi Nair", "3 Canal Road", " ", "395009", "24GGGGG0000G1Z5", "Mehta Brokers",
                "gopi@example.com");
        assertEquals("Kindly fill the City", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(row("9000000423"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
