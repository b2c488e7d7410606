/*
 * Dashboard screen shown after login: it reads server and user settings from shared preferences,
 * builds a grid of module tiles from a comma-separated rights string, and wires cards and buttons
 * to other screens. In onCreate, an empty rights string shows a blocking dialog that clears the
 * saved user details and opens the OTP login screen; otherwise setGridList fills gridlist and
 * Tablesection binds it through the inner adapter. Two background checks start from onCreate:
 * VersionFillList reads the login row for the stored mobile number and may show update or
 * unavailable dialogs, and the MyApiCallTask callback calls checkStatus("0") when the JSON
 * "response" field reads "false". The ip, dbname, uname and dbpassword fields hold the connection
 * settings that CheckActiveFillList passes to ConnectionClass.CONN.
 */
package normelin.com.valjiRetailer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import normelin.com.valjiRetailer.AsyncTask.MyApiCallTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Broker id from UserDetails "brokid_key", 0 when absent; shown in the welcome toast and used
     * as the lookup value in CheckActiveFillList.
     */
    int brok_id;
    Connection con;
    ConnectionClass connectionClass;
    /**
     * Comma-separated right ids such as "1,3"; empty means the user is treated as inactive, and
     * each id must be 1 to 5 because setGridList indexes its arrays with id - 1.
     */
    String right = "";
    ExpandedGridView gridview;
    listdaptertesti adaptergrid;
    ProgressBar progress;
    String mobile = "";
    /**
     * Tiles for the grid; setGridList appends to it and the adapter keeps this same list instance,
     * so both see the same contents.
     */
    ArrayList<image_model> gridlist = new ArrayList<>();
    /**
     * Server host, with ":" and the port appended when a port is stored, e.g. "srv" and "5000"
     * give "srv:5000".
     */
    String ip = "";
    String portnum = "";
    String uname = "";
    String dbname = "";
    String dbpassword = "";
    /**
     * Request code passed with the storage permission request in checkPermission.
     */
    private static int REQUEST_CODE = 1;
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Connection settings are loaded first so every task started later in onCreate sees filled
        // fields.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        ip = prefs.getString("servername", "");
        portnum = prefs.getString("portnum", "");
        // The port is appended only when one is stored; otherwise ip stays as the bare server
        // name.
        if(!portnum .equals("")){
            ip = ip+":"+portnum;
        }
        uname = prefs.getString("dtuser", "");
        dbname = prefs.getString("databasename", "");
        dbpassword = prefs.getString("dtpsw", "");

        connectionClass = new ConnectionClass();

        SharedPreferences userDetails = getApplicationContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        userDetails.getString("username_key", "");
        String strusername = userDetails.getString("personname", "");
        brok_id = userDetails.getInt("brokid_key", 0);
        // The rights string is stored under the key "id"; "" when missing, which leads to the
        // inactive-user dialog below.
        right = userDetails.getString("id", "");
        mobile = userDetails.getString("mobile", "");
        Toast.makeText(MainActivity.this, " Welcome..! Login Successful for Broker: " + strusername + " (" + brok_id + ")",
                Toast.LENGTH_LONG).show();
        TextView tvuname = findViewById(R.id.u_name);
        tvuname.setText(" " + strusername);

        appconstant.isNetworkAvailable(getApplicationContext());
        progress = findViewById(R.id.progress);

        CardView statuscard = findViewById(R.id.card_status);
        statuscard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, CheckStockStatusAndOrderActivity.class);
                startActivity(intent1);
            }
        });

        Button btnlogout = findViewById(R.id.btnlogout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout clears every UserDetails entry and finishes this activity, so Back from
                // the login screen does not return to the dashboard.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.apply();
                Intent intent1 = new Intent(MainActivity.this, LoginWithOtpActivity.class);
                startActivity(intent1);
                finish();
            }
        });

        Button btnedit = findViewById(R.id.btnEdit);
        btnedit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, RegistrationActivity.class);
                intent1.putExtra("isFrom","dashboard");
                startActivity(intent1);
            }
        });

        CardView Ordercard = findViewById(R.id.card_order);
        Ordercard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, OrderStatus.class);
                startActivity(intent1);
            }
        });

        CardView Dispatchcard = findViewById(R.id.card_dispatch);
        Dispatchcard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, DispatchReport.class);
                startActivity(intent1);
            }
        });

        CardView OutstandingCard = findViewById(R.id.card_outs);
        OutstandingCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, OutsStatus.class);
                startActivity(intent1);
            }
        });

        // The permission request runs before the rights check, so it happens whether or not the
        // user is active.
        checkPermission();
        // The dialog cannot be cancelled, so OK is the only way on; it clears UserDetails and
        // opens the login screen, and here this activity is not finished.
        if (right.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setCancelable(false);
            builder.setMessage("User not active, Please Contact The Administrator.");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences settings = getApplicationContext()
                            .getSharedPreferences( "UserDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.apply();
                    Intent intent1 = new Intent(MainActivity.this, LoginWithOtpActivity.class);
                    startActivity(intent1);
                }
            });
            AlertDialog alrt = builder.create();
            alrt.show();
        } else {
            setGridList();
        }

        // The version and status check starts in both branches, after the grid or the inactive
        // dialog has been set up.
        new VersionFillList().execute("");

        // Runs when MyApiCallTask completes; a null response does nothing. optString turns both
        // {"response":"false"} and {"response":false} into "false", which calls checkStatus("0");
        // since "0" is not "active", the closing dialog appears. A missing key yields "" and no
        // dialog.
        MyApiCallTask.ApiCallback apiCallback = new MyApiCallTask.ApiCallback() {
            @Override
            public void onApiCallComplete(String response) {
                System.out.println("API Response: " + response);

                // Parse the JSON response and extract the "response" value
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseValue = jsonObject.optString("response");

                        if(responseValue.equals("false")){
                            checkStatus("0");
                        }

                        System.out.println("Response Value: " + responseValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        new MyApiCallTask(apiCallback).execute(GlobleData.apiString);

    }


    /**
     * version1 must be a decimal integer string, since Integer.parseInt throws on "" or
     * non-digits. Any value above 1, e.g. "2", shows a non-cancellable update dialog; "1" or less
     * shows nothing.
     */
    private void checkAppVersion( String version1) {
           int version = Integer.parseInt(version1);
            if (version > 1) {
                // Show update dialog
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle("Update Available");
                builder.setMessage("A new version of the app is available. Please update to continue using the app.");
                builder.setPositiveButton("Update", (dialog, which) -> {
                    // Redirect user to app store for update
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish(); // Close the activity after directing the user to the app store
                });
                builder.setCancelable(false); // Make dialog non-cancelable
                builder.show();
            }
        }


    /**
     * Any status other than the exact, case-sensitive "active" shows a non-cancellable dialog,
     * e.g. "" left by a failed query or the "0" passed from the API callback; Close runs
     * finishAffinity and then System.exit(0), ending the process.
     */
    private void checkStatus(String status) {
        if (!status.equals("active")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("App not available");
            builder.setMessage("Sorry, the app is not available temporarily. Please try again later.");
            builder.setCancelable(false);

            // Add a button to close the dialog and exit the app
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishAffinity();
                    System.exit(0);
                }
            });

            // Create and show the dialog
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Splits the rights on commas, sorts them as strings and maps each id to a drawable name and
     * title at index id - 1. Example: "3,1" sorts to ["1","3"], giving Stock Status and Order
     * Status tiles. Limit 0 drops trailing empties, so "1,3," gives the same two; a duplicate id
     * gives a duplicate tile, and " 3" or "6" throws.
     */
    public void setGridList() {
        String items[] = right.split("[,]", 0);
        List<String> sortedRights = new ArrayList<String>(Arrays.asList(items));
        java.util.Collections.sort(sortedRights);

        // path holds drawable resource names resolved in getView; path and name must stay parallel
        // and ordered by right id 1 to 5.
        final String path[] = new String[]{"stock_status","dispatch","order","out_status","catalogue"};
        final String name[] = new String[]{"Stock Status","Dispatch","Order Status","Outstanding", "E-catalogue"};
        for (String rightId : sortedRights) {
            image_model bean = new image_model();
            bean.setId(rightId);
            bean.setPath(path[Integer.parseInt(rightId) - 1]);
            bean.setName(name[Integer.parseInt(rightId) - 1]);
            gridlist.add(bean);
        }
        // Binding happens only after the list is filled, so the adapter starts with every tile.
        Tablesection();
    }

    private void Tablesection() {
        gridview = (ExpandedGridView) findViewById(R.id.gridview);
        gridview.setExpanded(true);

        adaptergrid = new listdaptertesti(MainActivity.this, gridlist);
        gridview.setAdapter(adaptergrid);
    }

    /**
     * Adapter that keeps its own reference to the list given to super and answers count, item and
     * row views from it.
     */
    public class listdaptertesti extends ArrayAdapter<image_model> {
        ArrayList<image_model> arraylist = new ArrayList<>();
        public Context mContext;
        public ImageView imgremovemember;

        public listdaptertesti(Context context, ArrayList<image_model> aFixtures) {
            super(context, R.layout.grid_menu, aFixtures);
            mContext = context;
            arraylist = aFixtures;
        }

        @Override
        public void clear() {
            arraylist.clear();
        }

        public int getCount() {
            return arraylist.size();
        }

        public image_model getItem(int i) {
            return arraylist.get(i);
        }

        /**
         * Every row reports id 0; click handling relies on the item's right id and position
         * instead.
         */
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A fresh grid_menu row is inflated on each call and the passed-in view is replaced, then
         * the title, image and click handler are set from the item at position.
         */
        public View getView(final int position, View m_cvi, ViewGroup viewGroup) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_cvi = vi.inflate(R.layout.grid_menu, null);
            final image_model m = arraylist.get(position);
            final TextView heading = (TextView) m_cvi.findViewById(R.id.txt_heading);
            final ImageView img = (ImageView) m_cvi.findViewById(R.id.img_menu);

            heading.setText(m.getName());
            Resources res = getResources();
            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws
            // Resources.NotFoundException, so every path entry must name an existing drawable.
            img.setImageDrawable(res.getDrawable(res.getIdentifier(m.getPath(), "drawable", getPackageName())));

            m_cvi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.d("tag=",String.valueOf(position));
                    // The target screen is chosen by the right id, but the "id" extra is position
                    // + 1. With rights "2,4", the Outstanding tile sits at position 1, so it opens
                    // OutsStatus with "id" set to "2".
                    if (m.getId().equals("1")) {
                        Intent in = new Intent(mContext, CheckStockStatusAndOrderActivity.class);
                        in.putExtra("id",String.valueOf(position+1));
                        in.putExtra("ModuleName", heading.getText().toString());
                        // The activity is started through mContext with the new-task flag;
                        // mContext is MainActivity, as passed in Tablesection.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    } else if (m.getId().equals("2")) {
                        Intent in = new Intent(mContext, DispatchReport.class);
                        in.putExtra("id",String.valueOf(position+1));
                        in.putExtra("ModuleName", heading.getText().toString());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    } else if (m.getId().equals("3")) {
                        Intent in = new Intent(mContext, OrderStatus.class);
                        in.putExtra("id",String.valueOf(position+1));
                        in.putExtra("ModuleName", heading.getText().toString());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    } else if (m.getId().equals("4")) {
                        Intent in = new Intent(mContext, OutsStatus.class);
                        in.putExtra("id",String.valueOf(position+1));
                        in.putExtra("ModuleName", heading.getText().toString());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    } else if (m.getId().equals("5")) {
                        Intent in = new Intent(mContext, CatalogueActivity.class);
                        in.putExtra("id",String.valueOf(position+1));
                        in.putExtra("ModuleName", heading.getText().toString());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    }

                }
            });
            return m_cvi;
        }
    }

    /**
     * Requests storage write permission only when it is not granted and no rationale should be
     * shown; when a rationale is due, nothing is requested. The answer returns with REQUEST_CODE.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        }
    }

    /**
     * Opens a database connection with the stored settings, reads the active flag for brok_id in
     * the background, and on the UI thread shows the inactive-user dialog unless the flag read is
     * "1".
     */
    public class CheckActiveFillList extends AsyncTask<String, String, String> {
        String z = "";
        String status = "";

        @Override
        protected void onPreExecute() {
            // The progress bar shows while the query runs and is hidden again in onPostExecute.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            progress.setVisibility(View.GONE);
            // status stays "" when the connection fails, the query throws or no row matches, so
            // each of those cases also shows the inactive dialog.
            if (!status.equals("1")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Alert");
                builder.setCancelable(false);
                builder.setMessage("User not active, Please Contact The Administrator.");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getApplicationContext()
                                .getSharedPreferences( "UserDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();
                        Intent intent1 = new Intent(MainActivity.this, LoginWithOtpActivity.class);
                        startActivity(intent1);
                    }
                });
                AlertDialog alrt = builder.create();
                alrt.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The connection is stored in the activity field con, not a local.
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select active from web_sabusers where fullname = " + brok_id;
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    // When several rows match, the last one read decides status.
                    while (rs.next()) {
                        status = rs.getString("active");
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Reads the version and status columns of the active WEB_LOGINAPP row whose LOGIN equals the
     * stored mobile number, then applies both on the UI thread.
     */
    public class VersionFillList extends AsyncTask<String, String, String> {
        String z = "";
        String version = "";
        String status = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            // check if there is new version
            if(status.equals("active")){
                checkAppVersion(version);
            }
            checkStatus(status);
            // s is the z value returned by doInBackground, e.g. "Success" or the error text with
            // the exception appended.
            Log.d("result",s);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ConnectionClass con = new ConnectionClass();        // Connect to database
                // Uses the no-argument CONN, not the ip, dbname, uname and dbpassword fields read
                // in onCreate.
                Connection connect = con.CONN();
                if (connect == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select * FROM WEB_LOGINAPP WHERE LOGIN=? and active=1";
                    Log.d("query=",query);
                    PreparedStatement stmt = connect.prepareStatement(query);
                    // The mobile number is bound as the query parameter; with no stored number it
                    // is "".
                    stmt.setString(1, mobile);
                    ResultSet rs = stmt.executeQuery();
                    // With several matching rows the last one read supplies version and status;
                    // with none both stay "".
                    while (rs.next()) {
                        version = rs.getString("version");
                        status = rs.getString("status");
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                // The exception text is appended so the result logged in onPostExecute shows the
                // cause.
                z = "Error retrieving data from table"+ex;
            }
            return z;
        }
    }
}
