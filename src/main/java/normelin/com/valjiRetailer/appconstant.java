/*
 * Holds process-wide static lists and JSON objects that any class can read or replace, together
 * with a connectivity check. The collections are plain ArrayList and JSON types with no
 * synchronisation.
 */
package normelin.com.valjiRetailer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class appconstant {

    public static ArrayList<String> array_allevents = new ArrayList<>();
    public  static JSONArray json_event = new JSONArray();
    public  static ArrayList<HashMap<String, String>> category = new ArrayList<>();
    public static  String organizer_id;

    /**
     * Returns true only when an active network exists and reports itself connected or connecting,
     * available, and connected. Otherwise it shows a long toast before returning false, so callers
     * get a user message as a side effect and must call it where a toast can be shown.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Toast.makeText(context, "Please check your Internet Connection and try again.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static JSONArray array_slider = new JSONArray();

    public static String str_isfrom="";

    public static ArrayList<HashMap<String, String>> arrayCategory1 = new ArrayList<>();

    public static JSONArray jarray = new JSONArray();
    public static JSONObject booking_j_object = new JSONObject();
}
