/*
 * Lets the user pick a quality, then a design limited to that quality, and a quantity, and opens
 * StockGrid with those choices. Each picker is a dialog inflated from pop_list. An AsyncTask fills
 * its list: FillList loads qualities, DesignFillList loads the designs of the chosen quality, and
 * both install an AdapterSearch. The dialogs and tasks share the lv, pbbbar, sv1 and ada fields,
 * while the chosen ids are kept in selected_qid and selected_did. The design picker asks for a
 * quality first, and choosing a new quality clears the design.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockStatus extends AppCompatActivity {
    ProgressBar pbar, pbbbar;
    Connection con;
    ConnectionClass connectionClass;
    ArrayAdapter<String> adapter;
    int alertflag;
    LinearLayout layout;
    String quality;
    ListView lv = null;
    ListView listView;
    SearchView sv = null;
    SearchView sv1 = null;
    /**
     * Hold the ids of the current choices and become the qid and did extras; an empty string means
     * nothing is chosen.
     */
    String selquality = "";
    String selected_qid = "";
    String selected_did = "";
    Integer quantity = 0;
    /**
     * Adapter of the open picker; set to null when a picker opens and replaced when its task
     * finishes.
     */
    AdapterSearch ada;
    /**
     * Read from ServerDetails in the same way as StockGrid; the picker tasks here call CONN()
     * without arguments.
     */
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_stock);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip = settings.getString("servername", "");
        portnum = settings.getString("portnum", "");
        if (!portnum.equals(""))
            ip = ip + ":" + portnum;
        uname = settings.getString("dtuser", "");
        dbname = settings.getString("databasename", "");
        dbpassword = settings.getString("dtpsw", "");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        connectionClass = new ConnectionClass();
        // Checked once when the screen is created. When it is false, isNetworkAvailable has
        // already shown a toast, and the pickers are never shown although their tasks still run.
        boolean haveconn = appconstant.isNetworkAvailable(getApplicationContext());
        final Button qb = (Button) findViewById(R.id.qualityEditText);
        final Button ds = (Button) findViewById(R.id.design);
        final EditText qty = (EditText) findViewById(R.id.qty);
        Button showbtn = (Button) findViewById(R.id.showStocksButton);
        showbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All three fields must have text; a quantity of only spaces counts as empty.
                if (qb.getText().equals("") || ds.getText().equals("") || qty.getText().toString().trim().equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                    builder.setTitle("Fill Details");
                    builder.setMessage("Kindly Select the Quality, Design & Quantity");

                    AlertDialog alert1 = builder.create();
                    alert1.show();
                } else {
                    // parseInt is given the trimmed text; non-digits or a number too large for an
                    // int count as 0 and get the range message below.
                    try {
                        quantity = Integer.parseInt(qty.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    // Only 1 to 1000 opens StockGrid: 1000 passes, 1001 gets the call message, and
                    // 0, negatives or unreadable text get the range message.
                    if (quantity >= 1 && quantity <= 1000) {
                        // Ids and display names are passed separately: StockGrid filters by the
                        // ids and shows the names.
                        Intent intent = new Intent(getBaseContext(), StockGrid.class);
                        intent.putExtra("qid", selected_qid);
                        intent.putExtra("qname", qb.getText().toString());
                        intent.putExtra("did", selected_did);
                        intent.putExtra("dname", ds.getText().toString());
                        intent.putExtra("quantity", quantity);
                        startActivity(intent);
                    } else if (quantity > 1000) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                        builder.setTitle("Max Quantity!!");
                        builder.setMessage("Please Call As Your Quantity Is Higher Than 1000");
                        AlertDialog alert1 = builder.create();
                        alert1.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                        builder.setTitle("Enter Quantity!!");
                        builder.setMessage("Quantity should be between 1 & 1000.");
                        AlertDialog alert1 = builder.create();
                        alert1.show();
                    }
                }
            }
        });
        qb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) StockStatus.this.findViewById(R.id.stockstatuslayout);
                // A fresh pop_list view is inflated on each opening, and the shared fields point
                // at its list, search box and progress bar so that FillList fills this dialog.
                View view = LayoutInflater.from(StockStatus.this).inflate(R.layout.pop_list, null);
                lv = (ListView) view.findViewById(R.id.listdesign);
                sv1 = (SearchView) view.findViewById(R.id.searchdesign);
                pbbbar = (ProgressBar) view.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                // Clearing ada makes the search box ignore typing until the new list arrives,
                // instead of filtering the previous picker's adapter.
                ada = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                builder.setTitle("Select Quality");
                builder.setView(view);
                // The task starts before the dialog is shown. Its onPostExecute sets the adapter
                // on lv, so lv must already point at this dialog's list.
                new StockStatus.FillList().execute("");
                final AlertDialog alert1 = builder.create();
                alert1.getWindow().setBackgroundDrawableResource(R.color.white);
                // Removing and re-adding the button makes it the last child of the RelativeLayout,
                // which draws it above its siblings; its layout params are kept.
                layout.removeView(qb);
                layout.addView(qb);
                if (haveconn)
                    alert1.show();
                // onPostExecute only replaces the adapter, so this listener stays in effect after
                // the list loads.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row's lblproid view gives the display name and lblproname gives the
                        // id.
                        TextView txtquality = (TextView) view.findViewById(R.id.lblproid);
                        String qualityValue = txtquality.getText().toString();
                        TextView txtqualityid = (TextView) view.findViewById(R.id.lblproname);
                        String qid = txtqualityid.getText().toString();
                        // Picking a quality sets selected_qid. DesignFillList reads it to filter
                        // designs. Changing the quality clears the chosen design.
                        selected_qid = qid;
                        qb.setText(qualityValue);
                        selected_did = "";
                        ds.setText("");
                        alert1.dismiss();
                    }
                });
                sv1.setQueryHint("Search...");
                sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // ada is null until the load finishes, so typing before then is ignored.
                        if (ada != null)
                            ada.getFilter().filter(newText);

                        // Returning false leaves the SearchView's default handling in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        return false;
                    }

                });
            }
        });
        ds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The design list depends on selected_qid, so a quality must be shown first.
                if (qb.getText().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                    builder.setTitle("Fill Details");
                    builder.setMessage("Kindly fill the Quality ");

                    AlertDialog alert1 = builder.create();
                    alert1.show();
                } else {
                    RelativeLayout layout = (RelativeLayout) StockStatus.this.findViewById(R.id.stockstatuslayout);
                    View view = LayoutInflater.from(StockStatus.this).inflate(R.layout.pop_list, null);
                    lv = (ListView) view.findViewById(R.id.listdesign);
                    sv1 = (SearchView) view.findViewById(R.id.searchdesign);
                    pbbbar = (ProgressBar) view.findViewById(R.id.pbbar);
                    pbbbar.setVisibility(View.VISIBLE);
                    ada = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockStatus.this);
                    builder.setTitle("Select Design");
                    builder.setView(view);
                    // DesignFillList reads selected_qid when it runs, so the designs listed belong
                    // to the quality chosen now.
                    new StockStatus.DesignFillList().execute("");
                    final AlertDialog alert1 = builder.create();
                    alert1.getWindow().setBackgroundDrawableResource(R.color.white);
                    layout.removeView(ds);
                    layout.addView(ds);
                    if (haveconn)
                        alert1.show();
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            TextView txtdesign = (TextView) view.findViewById(R.id.lblproid);
                            String designvalue = txtdesign.getText().toString();
                            TextView txtdesignid = (TextView) view.findViewById(R.id.lblproname);
                            String did = txtdesignid.getText().toString();
                            // Only the design changes; the quality and selected_qid are kept.
                            selected_did = did;
                            ds.setText(designvalue);
                            alert1.dismiss();
                        }
                    });
                    sv1.setQueryHint("Search...");
                    sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            if (ada != null)
                                ada.getFilter().filter(newText);

                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {

                            return false;
                        }

                    });
                }
            }
        });
    }

    /**
     * Loads every quality into a list owned by this task, so each opening of the picker starts
     * with an empty list.
     */
    public class FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            // A failure shows its message but still installs an adapter over any rows read before
            // it, possibly none, and hides the progress bar, so the picker stays usable.
            if (!r.equals("Success"))
                Toast.makeText(StockStatus.this, r, Toast.LENGTH_LONG).show();
            ada = new AdapterSearch(Datalist, getApplicationContext());
            lv.setAdapter(ada);
            pbbbar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String query = "select * from web_quality order by quality";
            // try-with-resources closes the connection on every path, including exceptions; a null
            // from CONN skips the query.
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement statement = con.prepareStatement(query);
                    ResultSet rs = statement.executeQuery();
                    List<String> stringList = new ArrayList<>();
                    while (rs.next()) {
                        // Each quality becomes a ClassSearch with the name first and qualityid in
                        // the second and third places; the last three are empty.
                        ClassSearch menu = new ClassSearch(rs.getString("quality"), rs.getString("qualityid"), rs.getString("qualityid"), "", "", "");
                        Datalist.add(menu);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

    public class DesignFillList extends AsyncTask<String, String, String> {
        String z = "";
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (!r.equals("Success"))
                Toast.makeText(StockStatus.this, r, Toast.LENGTH_LONG).show();
            ada = new AdapterSearch(Datalist, getApplicationContext());
            lv.setAdapter(ada);
            pbbbar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Only designs whose cntl matches the chosen quality id are listed.
            String query = "select * from web_design1  where cntl=? order by design";
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement statement = con.prepareStatement(query);
                    // selected_qid is read here, on the worker thread, at the time the task runs.
                    statement.setString(1, selected_qid);
                    ResultSet rs = statement.executeQuery();
                    List<String> stringList = new ArrayList<>();
                    while (rs.next()) {
                        // Built like the quality entries: the design name, then designid twice,
                        // then three empty strings.
                        ClassSearch menu = new ClassSearch(rs.getString("design"), rs.getString("designid"), rs.getString("designid"), "", "", "");
                        Datalist.add(menu);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

}
