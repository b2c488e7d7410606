package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.WebHost;

/** J1: log in with a WhatsApp OTP. */
public class LoginTest extends AppTest {
    private LoginWithOtpActivity sendOtp(String mobile) {
        LoginWithOtpActivity activity = Robolectric.buildActivity(LoginWithOtpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtMobileNo)).setText(mobile);
        activity.findViewById(R.id.btnSendOtp).performClick();
        settle();
        return activity;
    }

    @Test
    public void otpLoginOpensDashboard() throws Exception {
        LoginWithOtpActivity activity = sendOtp("9000000000");
        assertTrue(WebHost.messages.toString().contains("123456"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linSubmitOtp).getVisibility());
        assertEquals("123456", sql("select otp from webotp where mobileno=?", "9000000000"));

        ((EditText) activity.findViewById(R.id.edtOtp)).setText("123456");
        activity.findViewById(R.id.btnSubmitOtp).performClick();
        settle();
        assertNotNull(sql("select otp from webverification where mobileno=?", "9000000000"));
        assertEquals("party", prefs().getString("categories", null));
        assertEquals(1, prefs().getInt("brokid_key", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
