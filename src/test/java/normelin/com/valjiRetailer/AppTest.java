package normelin.com.valjiRetailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StandIns;

/** Base of the job tests: the stand-ins run for the whole run; helpers to wait for the app's AsyncTasks and read the database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void clearState() throws Exception {
        prefs().edit().clear().commit();
        stubs.server.TdsServer.down = false;
        // FileProvider caches its roots statically; each test's app has new folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
    }

    /** Stores a login as UserLoginTask does (brokid_key takes the row's active value, 1). */
    static void login(String mobile, String categories) {
        prefs().edit().putString("username_key", mobile).putString("mobile", mobile).putString("personname", "Test " + categories)
                .putString("categories", categories).putString("id", "1,5").putInt("brokid_key", 1).commit();
    }

    /** Runs the main looper until no AsyncTask is running and nothing is left to do (at most 20 s). */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the latest picker dialog (pop_list or pop_list_2). */
    static ListView pickerList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listdesign);
        return list != null ? list : (ListView) dialog.findViewById(R.id.listor);
    }

    /** The first column of the first row of a query on the stand-in's database, or null. */
    static String sql(String query, Object... args) throws Exception {
        try (Connection con = StandIns.h2(); java.sql.PreparedStatement st = con.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs an insert, update or delete on the stand-in's database; returns the row count. */
    static int update(String statement, Object... args) throws Exception {
        try (Connection con = StandIns.h2(); java.sql.PreparedStatement st = con.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            return st.executeUpdate();
        }
    }

    /** Waits up to 2 s for the app's server connections to drop back to the count taken before a job (jTDS may meanwhile finalize connections that were dropped earlier). */
    static void assertConnectionsClosed(int before) throws InterruptedException {
        for (int i = 0; i < 40 && stubs.server.TdsServer.OPEN.get() > before; i++) Thread.sleep(50);
        assertTrue("server connections left open", stubs.server.TdsServer.OPEN.get() <= before);
    }

    /** Clicks a view of the screen, then settles. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Shows the report with the screen's picks; returns the report screen started with the intent Show sent. */
    static <T extends Activity> T show(Activity options, Class<T> screen) {
        options.findViewById(R.id.getOrderBtn).performClick();
        Intent intent = shadowOf(options).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T report = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return report;
    }

    /** Picks a date in the date picker that the button opens (month counted from 1). */
    static void pickDate(Activity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The names listed in the latest picker dialog, as its adapter draws them. */
    static List<String> listed() {
        ListView list = pickerList();
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.lblproid); // AdapterSearch shows the name there
            names.add((name != null ? name : (TextView) row.findViewById(R.id.lblname)).getText().toString());
        }
        return names;
    }

    /** Taps the row showing name in the latest picker dialog, then settles. */
    static void pick(String name) {
        int i = listed().indexOf(name);
        assertTrue(name + " not in " + listed(), i >= 0);
        ListView list = pickerList();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** Taps a report screen's share button and the PDF option; returns the text of the PDF shared through the FileProvider. */
    static String sharedPdf(Activity activity) throws IOException {
        activity.findViewById(R.id.imgShare).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("normelin.com.valjiRetailer.fileprovider", uri.getAuthority());
        return pdfText(new File(activity.getExternalFilesDir(null), uri.getLastPathSegment()));
    }

    static String pdfText(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        return text.toString();
    }
}
