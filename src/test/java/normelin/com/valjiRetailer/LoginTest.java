/*
 * Robolectric tests of LoginWithOtpActivity. sendOtp enters a number and taps send: the OTP is
 * recorded as a WebHost message and stored in webotp. submitOtp enters a code and taps submit. A
 * correct code saves the category and broker id and opens MainActivity. A number without an active
 * login is sent to RegistrationActivity instead. A bad number, a wrong code or a down server keeps
 * the user on the screen with a toast. A user who is already logged in is passed straight to the
 * dashboard.
 */
package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.WebHost;

/** Logging in with a WhatsApp OTP. */
public class LoginTest extends AppTest {
    /**
     * Builds a new login screen on every call, so a second sendOtp in one test works on a fresh
     * activity.
     */
    private LoginWithOtpActivity sendOtp(String mobile) {
        LoginWithOtpActivity activity = Robolectric.buildActivity(LoginWithOtpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtMobileNo)).setText(mobile);
        activity.findViewById(R.id.btnSendOtp).performClick();
        settle();
        return activity;
    }

    @Test
    public void otpLoginOpensDashboard() throws Exception {
        int before = stubs.server.TdsServer.OPEN.get();
        LoginWithOtpActivity activity = sendOtp("9000000000");
        // The sent message and the webotp row both hold the fixed code this number receives.
        assertTrue(WebHost.messages.toString().contains("123456"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linSubmitOtp).getVisibility());
        assertEquals("123456", sql("select otp from webotp where mobileno=?", "9000000000"));

        ((EditText) activity.findViewById(R.id.edtOtp)).setText("123456");
        activity.findViewById(R.id.btnSubmitOtp).performClick();
        settle();
        assertNotNull(sql("select otp from webverification where mobileno=?", "9000000000"));
        // A correct code records a verification row, saves the category and sets broker id 1; 0 is
        // the default read back when nothing is saved.
        assertEquals("party", prefs().getString("categories", null));
        assertEquals(1, prefs().getInt("brokid_key", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertConnectionsClosed(before);
        // SetOtpInDb and SubmitOtpInDb log their results under "Result"
        List<String> results = new ArrayList<>();
        // Exactly two Result entries are expected, one from sending and one from submitting the
        // OTP.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Result")) results.add(item.msg);
        assertEquals("[Success, Success]", results.toString());
    }

    @Test
    public void serverDownAtLoginShowsErrorNotRegistration() {
        LoginWithOtpActivity activity = sendOtp("9000000000");
        // The server goes down only after the OTP was sent, so the submit step fails: the error
        // toast shows and no registration or dashboard opens.
        stubs.server.TdsServer.down = true;
        submitOtp(activity, "123456");
        assertEquals("SERVER DOWN PLS CONTACT OFFICE", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The OTP in the last WhatsApp message the stand-in recorded for the number. */
    private static String otpSentTo(String mobile) {
        // Scans every message under the list's lock and keeps the last match, so a resend yields
        // the newest code; if nothing matches it returns null. A match is the number, any text,
        // then six digits followed by "is your OTP".
        String otp = null;
        synchronized (WebHost.messages) {
            for (String m : WebHost.messages) {
                Matcher d = Pattern.compile(mobile + " .* (\\d{6}) is your OTP").matcher(m);
                if (d.find()) otp = d.group(1);
            }
        }
        return otp;
    }

    private static void submitOtp(LoginWithOtpActivity activity, String otp) {
        ((EditText) activity.findViewById(R.id.edtOtp)).setText(otp);
        activity.findViewById(R.id.btnSubmitOtp).performClick();
        settle();
    }

    @Test
    public void badMobileOrOtpIsRefused() throws Exception {
        int sent = WebHost.messages.size();
        // A nine-digit number is refused before any message is sent, and the OTP panel stays
        // hidden.
        LoginWithOtpActivity activity = sendOtp("900000000");
        assertEquals("Please insert valid mobile no", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WebHost.messages.size());
        assertEquals(View.GONE, activity.findViewById(R.id.linSubmitOtp).getVisibility());

        activity = sendOtp("9000000001");
        String otp = otpSentTo("9000000001");
        String verified = sql("select count(*) from webverification where mobileno=?", "9000000001");
        // Two wrong codes are tried: the real code with its first digit dropped (five digits), and
        // a six-digit code chosen to differ from it. Each must add exactly one toast and leave the
        // verification count unchanged.
        for (String wrong : new String[]{otp.substring(1), otp.equals("111111") ? "222222" : "111111"}) {
            int toasts = ShadowToast.shownToastCount();
            submitOtp(activity, wrong);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Please insert valid otp", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(verified, sql("select count(*) from webverification where mobileno=?", "9000000001"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void numberWithoutActiveLoginOpensRegistration() throws Exception {
        // A number without an active login is sent to registration after a correct code, with
        // isFrom "login" and the number as extras. No broker id is saved, and the login screen
        // finishes.
        LoginWithOtpActivity activity = sendOtp("9000000004");
        submitOtp(activity, otpSentTo("9000000004"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("isFrom"));
        assertEquals("9000000004", next.getStringExtra("mobile"));
        assertEquals(0, prefs().getInt("brokid_key", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToDashboard() {
        login("9000000000", "party");
        // The saved login makes the screen forward to the dashboard during setup and finish
        // itself.
        LoginWithOtpActivity activity = Robolectric.buildActivity(LoginWithOtpActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
