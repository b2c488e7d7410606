package normelin.com.valjiRetailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
    public void clearPrefs() {
        prefs().edit().clear().commit();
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

    /** The names (lblproid) the latest picker shows. */
    static List<String> pickerNames() {
        ListView list = pickerList();
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblproid)).getText().toString());
        }
        return names;
    }

    /** Taps the row named name in the latest picker. */
    static void pick(String name) {
        ListView list = pickerList();
        int i = pickerNames().indexOf(name);
        if (i < 0) throw new AssertionError(name + " not in " + pickerNames());
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** The first column of the first row of a query on the stand-in's database, or null. */
    static String sql(String query, Object... args) throws Exception {
        try (Connection con = StandIns.h2(); java.sql.PreparedStatement st = con.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
