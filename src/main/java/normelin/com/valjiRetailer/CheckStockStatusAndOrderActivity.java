/*
 * Lets a user pick a quality and design, query stock for a requested quantity, collect the
 * returned rows into a cart and share that cart as plain text. Quality and design lists are
 * downloaded from the SQL server into a local DatabaseHelper cache by QualityFillList followed by
 * DesignFillList. The picker dialogs then read that cache through Quality1FillList and
 * Design1FillList. ShowStockFillList runs a stored procedure and prepends its rows to array_stock,
 * which Adapter_Stock renders; the rows' addtoCart flags drive checkData, the proceed button and
 * the shared message. The pickers, tasks and adapters talk through the activity's fields rather
 * than parameters, so the state one step sets (selected ids, isFirstDesign, selected_design, the
 * current picker's views) decides what the next task queries and where it writes.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Single screen that holds all selection and cart state; the inner task and adapter classes are
 * non-static, so they read and write these fields directly.
 */
public class CheckStockStatusAndOrderActivity extends AppCompatActivity {
    ConnectionClass connectionClass;
    /**
     * Adapter of whichever picker dialog was filled last; the search boxes of both pickers filter
     * through it.
     */
    AdapterSearch ada;
    /**
     * Modal progress dialog opened by QualityFillList and closed only by DesignFillList, so those
     * two tasks have to run as a chain.
     */
    ProgressDialog dialog;

    private Animation blinkAnimation;

    int alertflag = 0;
    /**
     * lv, sv1 and pbar are reassigned each time a picker opens; the picker tasks fill whatever
     * these fields point to when their onPostExecute runs.
     */
    ListView lv = null;
    SearchView sv1 = null;
    ProgressBar pbar;
    String selquality = "";
    Button btnShowStock, btnProceed, btnClose;
    /**
     * Quality id and design id passed to the stock procedure; an empty selected_qid means the
     * design picker applies no quality filter.
     */
    String selected_qid = "";
    String selected_did = "";
    /**
     * rate, incentiveid, Party_Qlty, Party_Design and imageExt come from the last design picked
     * and are copied into every stock row of the next search.
     */
    String rate="";
    /**
     * Comma-separated design ids of every row in array_stock, rebuilt by checkData and used to
     * leave those designs out of the design picker.
     */
    String selected_design = "";
    float quantity = 0;
    /**
     * Design list mode: 0 lists designs without leaving any out, 1 excludes the ids in
     * selected_design. Design1FillList sets it to 1 after each load; the quality picker, the close
     * button or an empty stock list set it back to 0.
     */
    Integer isFirstDesign = 0;
    String incentiveid = "";
    String Party_Qlty = "";
    String Party_Design = "";
    String imageExt = "";
    DatabaseHelper helper;
    /**
     * Rows shown in list_stock; a row counts as in the cart when its addtoCart is "1" and not when
     * it is "0".
     */
    ArrayList<class_stock> array_stock = new ArrayList<class_stock>();
    Adapter_Stock adptStock;
    Adapter_selected_Stock adptSelectedStock;
    ArrayAdapter<String> adapter;
    EditText edtQty;
    Button btnDesign, btnAddmore;
    EditText edtQuality;
    /**
     * Cart rows, rebuilt from array_stock each time proceed is pressed.
     */
    ArrayList<class_stock> array_selected_stock = new ArrayList<class_stock>();
    /**
     * Server settings read from preferences in onCreate; ip gets ":port" appended when a port is
     * stored.
     */
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "", pdfip = "",quality;
    Connection con;
    ProgressBar progress;
    ListView listView;
    LinearLayout layout;
    ListView list_stock, list_selected_stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_stock_status_order);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        connectionClass= new ConnectionClass();
        // Network state is sampled once here; the picker dialogs below are shown only if it was
        // available at creation, whatever happens later.
        boolean netFlag=appconstant.isNetworkAvailable(getApplicationContext());
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        ip = settings.getString("servername", "");
        portnum = settings.getString("portnum", "");
        // For example, servername "host" with portnum "8080" gives "host:8080"; an empty port
        // leaves the name as stored.
        if(!portnum.equals("")){
            ip=ip+":"+portnum;
        }
        uname = settings.getString("dtuser", "");
        dbname = settings.getString("databasename", "");
        dbpassword = settings.getString("dtpsw", "");
        pdfip = settings.getString("pdfip", "");
        list_stock = (ListView) findViewById(R.id.list_stock);
        list_selected_stock = (ListView) findViewById(R.id.list_selected_stock);

        progress = (ProgressBar) findViewById(R.id.progress);
        // Hidden until a download or stock task starts; those tasks show it in onPreExecute and
        // hide it in onPostExecute.
        progress.setVisibility(View.GONE);

        btnProceed = (Button) findViewById(R.id.proceedButton);
        // Stays hidden until checkData counts at least one cart row.
        btnProceed.setVisibility(View.GONE);
        btnAddmore = (Button) findViewById(R.id.btn_Addmore);
        btnClose = (Button) findViewById(R.id.btn_close);
        isFirstDesign = 0;
        edtQuality = (EditText) findViewById(R.id.edtQuality);
        btnDesign = (Button) findViewById(R.id.btnDesign);
        edtQty = (EditText) findViewById(R.id.edtQty);
        helper=new DatabaseHelper(this);
        ImageButton btnupd=(ImageButton) findViewById(R.id.btn_update);
        // Refresh: empties both local cache tables and downloads them again through
        // QualityFillList, which then starts DesignFillList.
        btnupd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.DeleteAllVeluesFromQuality();
                helper.DeleteAllVeluesFromDesign();
                // The field is replaced before the download starts, so the tasks below insert
                // through this new instance.
                helper=new DatabaseHelper(CheckStockStatusAndOrderActivity.this);
                new QualityFillList().execute();
            }
        });
        // Any row in the local quality table counts as a filled cache; the server download starts
        // on its own only when that table is empty.
        boolean inserted=false;
        Cursor res = helper.getDataQuality();

        // move(1) advances one row and returns false once past the end, so inserted ends up true
        // exactly when the cursor held a row.
        while (res.move(1)) {
            inserted = true;
        }
        res.close();
        if(inserted==false)
            new QualityFillList().execute();

        btnShowStock = (Button) findViewById(R.id.showStocksButton);
        btnShowStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are required; the design is judged by the button's text, which
                // the pickers, add more and every finished search reset.
                if ((!edtQuality.getText().toString().equals("")) && !btnDesign.getText().equals("") && !edtQty.getText().toString().trim().equals("")) {
                    quantity = Float.parseFloat(edtQty.getText().toString());

                    // The bounds are inclusive: 1 and 5000 pass, 5000.5 reaches the max-quantity
                    // dialog and 0.5 reaches the range dialog.
                    if (quantity >= 1 && quantity <= 5000) {
                        // Inputs are locked while the stored procedure runs, so the quantity the
                        // task reads cannot change mid-search; ShowStockFillList.onPostExecute
                        // unlocks them.
                        edtQty.setEnabled(false);
                        btnAddmore.setClickable(false);
                        btnDesign.setClickable(false);
                        edtQuality.setEnabled(false);
                        btnShowStock.setClickable(false);
                        new ShowStockFillList().execute();

                    } else if (quantity > 5000) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                        alert.setTitle("Max Quantity!!");
                        alert.setMessage("Max Quantity 5000 allowed");
                        alert.create().show();

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                        alert.setTitle("Enter Quantity!!");
                        alert.setMessage("Quantity should be between 1 & 5000.");
                        alert.create().show();
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                    alert.setTitle("Fill Details");
                    alert.setMessage("Kindly Select the Quality, Design & Quantity");
                    alert.create().show();
                }
            }
        });

        // Proceed collects the flagged rows and opens the share chooser.
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cart list is rebuilt from the flags on every press, so rows added or removed
                // since the last press are reflected.
                array_selected_stock.clear();
                for (int i = 0; i < array_stock.size(); i++) {
                    if (array_stock.get(i).getAddtoCart().equals("1")) {
                        array_selected_stock.add(array_stock.get(i));
                    }
                }
                // GlobleData receives a reference to this same list, so a later clear here also
                // empties what it holds.
                GlobleData.array_cartList = array_selected_stock;

                // Sharing reads the flags from array_stock directly, not from the list just built.
                sendToWhatsApp();
            }
        });

        //QUALITY PICKER STARTS HERE
        edtQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each opening inflates a new dialog and repoints lv, sv1 and pbar at it before
                // Quality1FillList starts, so the task fills this dialog.
                final LayoutInflater li = LayoutInflater.from(CheckStockStatusAndOrderActivity.this);
                final View promptsView = li.inflate(R.layout.pop_list, null);
                lv = (ListView) promptsView.findViewById(R.id.listdesign);
                sv1 = (SearchView) promptsView.findViewById(R.id.searchdesign);
                pbar = (ProgressBar) promptsView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);
                AlertDialog.Builder alb = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                alb.setTitle("Select Quality");
                alb.setView(promptsView);
                // The search box stays hidden and unfocused until the list has loaded;
                // Quality1FillList.onPostExecute reveals and focuses it.
                sv1.setFocusable(false);
                sv1.setVisibility(View.GONE);
                new Quality1FillList().execute("");

                final AlertDialog alert1 = alb.create();
                alert1.getWindow().setBackgroundDrawableResource(R.color.white);
                // When the network was unavailable at creation, the dialog is built but never
                // shown.
                if (netFlag) {
                    alert1.show();
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // The lblproid text is shown in the quality field, while the lblproname
                        // text is kept as selected_qid, the value later used as the quality id in
                        // the design filter and the stored procedure call.
                        String proid = ((TextView) v.findViewById(R.id.lblproid)).getText().toString();
                        String pname = ((TextView) v.findViewById(R.id.lblproname)).getText().toString();
                        String dis = ((TextView) v.findViewById(R.id.lbl_3)).getText().toString();

                        // A "1" in lbl_3 marks a discontinued quality, which cannot be picked.
                        if (dis.equals("1")) {
                            Toast.makeText(CheckStockStatusAndOrderActivity.this, "Quality discontinue", Toast.LENGTH_LONG).show();
                        } else {
                            selected_qid = pname;
                            edtQuality.setText(proid);
                            // Changing quality clears any chosen design, so a design left over
                            // from another quality cannot be submitted.
                            btnDesign.setText("");
                            selected_did = "";
                            alert1.dismiss();

                        }
                    }
                });

                sv1.setQueryHint("Search...");
                sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String arg0) {
                        // ada is the adapter built for the current picker, so typing filters this
                        // dialog's list.
                        ada.getFilter().filter(arg0);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String arg0) {
                        return false;
                    }
                });
            }
        });

        //DESIGN PICKER STARTS HERE
        btnDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater li = LayoutInflater.from(CheckStockStatusAndOrderActivity.this);
                final View promptsView = li.inflate(R.layout.pop_list, null);
                lv = (ListView) promptsView.findViewById(R.id.listdesign);
                sv1 = (SearchView) promptsView.findViewById(R.id.searchdesign);
                pbar = (ProgressBar) promptsView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);
                AlertDialog.Builder alb = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                alb.setTitle("Select Design");
                alb.setView(promptsView);
                sv1.setFocusable(false);
                sv1.setVisibility(View.GONE);
                // Design1FillList reads selected_qid, isFirstDesign and selected_design to choose
                // which cached designs to list.
                new Design1FillList().execute("");

                final AlertDialog alert1 = alb.create();
                alert1.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netFlag) {
                    alert1.show();
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        String proid = ((TextView) v.findViewById(R.id.lblproid)).getText().toString();
                        String pname = ((TextView) v.findViewById(R.id.lblproname)).getText().toString();
                        // Labels lbl_5 through lbl_10 carry the design's discontinued flag,
                        // incentive, party quality, party design, rate and image value.
                        String dis = ((TextView) v.findViewById(R.id.lbl_5)).getText().toString();
                        String incentive = ((TextView) v.findViewById(R.id.lbl_6)).getText().toString();
                        String partyQlty = ((TextView) v.findViewById(R.id.lbl_7)).getText().toString();
                        String partyDesign = ((TextView) v.findViewById(R.id.lbl_8)).getText().toString();
                        String designRate = ((TextView) v.findViewById(R.id.lbl_9)).getText().toString();
                        String imgExt = ((TextView) v.findViewById(R.id.lbl_10)).getText().toString();

                        if (dis.equals("1")) {
                            Toast.makeText(CheckStockStatusAndOrderActivity.this, "Design discontinue", Toast.LENGTH_LONG).show();
                        } else {
                            selected_did = pname;
                            btnDesign.setText(proid);

                            // Picking a design with no quality chosen adopts that design's
                            // quality: its name from lbl_3 goes to the field and its id from lbl_4
                            // to selected_qid.
                            if (selected_qid.equals("")) {
                                String qname = ((TextView) v.findViewById(R.id.lbl_3)).getText().toString();
                                String qid = ((TextView) v.findViewById(R.id.lbl_4)).getText().toString();
                                selected_qid = qid;
                                edtQuality.setText(qname);
                            }
                            // These values are held until the next search, which copies them into
                            // every row it returns.
                            incentiveid = incentive;
                            Party_Qlty = partyQlty;
                            Party_Design = partyDesign;
                            rate = designRate;
                            imageExt = imgExt;
                            alert1.dismiss();

                        }
                    }
                });

                sv1.setQueryHint("Search...");
                sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String arg0) {
                        ada.getFilter().filter(arg0);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String arg0) {
                        return false;
                    }
                });
            }
        });


        //CLOSE BUTTON click listener
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the quality is cleared; resetting isFirstDesign makes the next design list
                // load without leaving out designs already shown.
                edtQuality.setText("");
                selected_qid = "";
                isFirstDesign = 0;

            }
        });
        //BUTTON ADD MORE
        btnAddmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the design text forces a new design pick before the next search, and
                // the red border marks the field to fill.
                btnDesign.setText("");
                Drawable drawable = ContextCompat.getDrawable(CheckStockStatusAndOrderActivity.this, R.drawable.edittext_border_selected);
                drawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                btnDesign.setBackground(drawable);
                // Stops the blink that a finished search starts.
                btnAddmore.clearAnimation();
            }
        });

        Button all = (Button) findViewById(R.id.checkAll);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                alert.setTitle("Alert");
                alert.setMessage("Do you want to add all the items to your cart?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Each row is checked on its own, so several rows that fail the quantity
                        // test each open a separate alert.
                        for (int geti = 0; geti < array_stock.size(); geti++) {
                            Log.d("geti=", String.valueOf(geti));
                            String availability = array_stock.get(geti).getAvailability();
                            // Numeric availability is compared with the requested quantity: with
                            // 10 entered, "12" is added, "8.5" raises the alert, and a negative
                            // value is never added.
                            if (availability.trim().matches("-?\\d+(\\.\\d+)?")) //match a decimal number
                            {
                                double enteredQty = Double.parseDouble(edtQty.getText().toString());
                                double availableQty = Double.parseDouble(array_stock.get(geti).getAvailability());
                                if (!(enteredQty > availableQty) && !(availableQty < 0)) {
                                    //ADD TO CART CODE
                                    array_stock.get(geti).setAddtoCart("1");
                                    array_stock.set(geti, array_stock.get(geti));
                                    // Copying through a LinkedHashSet drops repeated entries by
                                    // class_stock equality while keeping first-seen order; the
                                    // loop re-reads the size on each pass, so a shorter list just
                                    // ends it sooner.
                                    Set<class_stock> s = new LinkedHashSet<class_stock>(array_stock);
                                    array_stock.clear(); array_stock.addAll(s);
                                    // After every row added, the list redraws and checkData
                                    // updates the proceed count.
                                    adptStock.notifyDataSetChanged();
                                    checkData();
                                    btnAddmore.clearAnimation();
                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                                    alert.setTitle("Alert");
                                    alert.setMessage("Please insert quantity less than available quantity");
                                    alert.create().show();
                                }
                            } else {
                                // Text availability other than "Not Available" is added without a
                                // quantity check.
                                if (!availability.equals("Not Available")) {
                                    array_stock.get(geti).setAddtoCart("1");
                                    array_stock.set(geti, array_stock.get(geti));
                                    Set<class_stock> s = new LinkedHashSet<class_stock>(array_stock);
                                    array_stock.clear(); array_stock.addAll(s);
                                    adptStock.notifyDataSetChanged();
                                    checkData();
                                    btnAddmore.clearAnimation();
                                }
                            }
                        }
                    }
                });

                // Cancel only shows a toast and closes the dialog; no rows change.
                alert.setNeutralButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(),
                                        "Cancel button Clicked", Toast.LENGTH_LONG)
                                        .show();
                                dialog.dismiss();
                            }
                        });
                alert.create().show();
            }
        });
    }

    /**
     * Recounts cart rows to show or hide the proceed button, then rebuilds selected_design from
     * all rows, in the cart or not. It runs from every Adapter_Stock.getView call as well as after
     * each cart change.
     */
    public void checkData() {
        int cnt = 0;
        for (int i = 0; i < array_stock.size(); i++) {
            if (array_stock.get(i).getAddtoCart().equals("1")) {
                cnt++;
            }
        }
        // For example, two flagged rows show "TOTAL ITEM(S) : 2"; no flagged rows hide the button.
        if (cnt > 0) {
            btnProceed.setVisibility(View.VISIBLE);
            btnProceed.setText("TOTAL ITEM(S) : " + String.valueOf(cnt));
        } else {
            btnProceed.setVisibility(View.GONE);
        }

        // Ids are joined with a leading space and then commas: design ids 12 and 15 give " 12,15",
        // ready for the picker's "not in" clause; an empty list gives "".
        String incl_Design = "";
        String uid = " ";
        for (int i = 0; i < array_stock.size(); i++) {
            incl_Design = incl_Design + uid + array_stock.get(i).getDesignid();
            uid = ",";
        }
        selected_design = incl_Design;
        // With no rows left, the design picker returns to listing all designs.
        if (array_stock.size() == 0) {
            isFirstDesign = 0;
        }
    }

    /**
     * Downloads every quality from web_quality into the local cache, then always starts
     * DesignFillList, which closes the progress dialog opened here.
     */
    public class QualityFillList extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Holds only the result of the last insert, so it says nothing about earlier rows.
         */
        boolean isInserted = false;

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            dialog = ProgressDialog.show(CheckStockStatusAndOrderActivity.this, "Loading", "Please wait...", true);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            if (isInserted == true) {
                Log.d("Data inserted=", "yes");
            } else {
                Log.d("Data inserted=", "No");
            }
            // Failures are shown as a toast, but the design download still runs, since it is what
            // dismisses the shared dialog.
            if (!r.equals("Success")) {
                Toast.makeText(CheckStockStatusAndOrderActivity.this, r, Toast.LENGTH_LONG).show();
            }
            progress.setVisibility(View.GONE);
            new DesignFillList().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, exceptions included.
            try (Connection con = connectionClass.CONN()) {        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    String stmt = "select * from web_quality order by quality";
                    PreparedStatement ps = con.prepareStatement(stmt);

                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        isInserted=helper.insertDataQuality(rs.getInt("qualityid"), rs.getString("quality"), rs.getString("discontinued"));

                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                // The exception text is appended so that it appears in the toast.
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

    /**
     * Fills the design picker from the local cache; it still opens a server connection first, and
     * without one the list stays empty.
     */
    public class Design1FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        boolean isInserted = false;

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs whatever the result; on failure the dialog simply shows an empty list.
         */
        @Override
        protected void onPostExecute(String r) {
            sv1.setVisibility(View.VISIBLE);
            sv1.setIconifiedByDefault(true);
            sv1.setFocusable(true);
            sv1.setIconified(false);
            sv1.requestFocusFromTouch();
            ada = new AdapterSearch(Datalist, getApplicationContext());
            lv.setAdapter(ada);
            pbar.setVisibility(View.GONE);
            // From now on the design picker leaves out designs already in the stock list, until
            // something resets this to 0.
            isFirstDesign = 1;

            // A blue border marks a loaded design list, and the add-more blink stops.
            Drawable drawable = ContextCompat.getDrawable(CheckStockStatusAndOrderActivity.this, R.drawable.border);
            drawable.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            btnDesign.setBackground(drawable);
            btnAddmore.clearAnimation();
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    String stmt;
                    // Builds the clause tail passed to the cache query. Mode 0 with no quality
                    // gives " order by quality,designname"; with quality 7 it gives "  where
                    // qualityid='7' order by quality,designname".
                    if (isFirstDesign == 0) {

                        if (selected_qid.equals("")) {
                            stmt = " order by quality,designname";
                        } else {
                            stmt = "  where qualityid='" + selected_qid + "' order by quality,designname";
                        }
                    } else {
                        String incl = "";
                        if (!selected_design.equals("")) {
                            incl = " and designid not in (" + selected_design + ")";
                        }
                        // The constant "1=1" lets each optional filter begin with "and": with
                        // selected_design " 12,15" and quality 7 the tail is " where 1=1  and
                        // designid not in ( 12,15)  and qualityid='7'  order by designname".
                        String qual = " where 1=1 " + incl;
                        if (!selected_qid.equals("")) {
                            qual = qual + "  and qualityid='" + selected_qid + "' ";
                        }
                        stmt = qual + " order by designname";
                    }
                    Log.d("Query=",stmt);
                    Cursor rs =helper.getDataDesignFilter(stmt);
                    while (rs.moveToNext()) {
                        // Each cached design becomes one picker entry; the setters below attach
                        // its party quality, party design, rate and path column.
                        ClassSearch fdr = new ClassSearch(rs.getString(rs.getColumnIndex("designname")),
                                rs.getString(rs.getColumnIndex("designid")), rs.getString(rs.getColumnIndex("quality")),
                                rs.getString(rs.getColumnIndex("qualityid")), rs.getString(rs.getColumnIndex("discontinued")), rs.getString(rs.getColumnIndex("incentiveid")));
                        fdr.setCity(rs.getString(rs.getColumnIndex("Party_Qlty")));
                        fdr.setCityid(rs.getString(rs.getColumnIndex("Party_Design")));
                        fdr.setRate(rs.getString(rs.getColumnIndex("rate")));
                        fdr.setImgpath(rs.getString(rs.getColumnIndex("path")));
                        Datalist.add(fdr);
                    }
                    rs.close();
                    z = "Success";
                }
            } catch (Exception ex) {
                // Unlike the quality tasks, this message leaves out the exception text.
                z = "Error retrieving data from table";
            }

            return z;
        }
    }

    /**
     * Second half of the cache download: copies web_design1 into the local design table and closes
     * the progress dialog opened by QualityFillList.
     */
    public class DesignFillList extends AsyncTask<String, String, String> {
        String z = "";
        boolean isInserted = false;

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            // Closes the dialog QualityFillList opened, which is why this task is started only
            // from that task's onPostExecute.
            dialog.dismiss();
            progress.setVisibility(View.GONE);
            if (!r.equals("Success")) {
                Toast.makeText(CheckStockStatusAndOrderActivity.this, r, Toast.LENGTH_LONG).show();
            }
            if (isInserted == true) {
                Log.d("Data inserted=", "yes");
            } else {
                Log.d("Data inserted=", "No");
            }


        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    // IMGURL is read here and passed as the last insert argument.
                    String stmt = "select designname,designid,quality,qualityid,discontinued,incentiveid,Party_Qlty,Party_Design,rate,IMGURL from web_design1  order by quality,design";
                    Log.d("Query=",stmt);
                    PreparedStatement ps = con.prepareStatement(stmt);

                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        isInserted = helper.insertDataDesign(rs.getInt("designid"), rs.getString("designname"), rs.getString("quality"),
                                rs.getString("qualityid"), rs.getString("discontinued"), rs.getString("incentiveid"),
                                rs.getString("Party_Qlty"), rs.getString("Party_Design"), rs.getString("rate"), rs.getString("IMGURL"));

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
     * Fills the quality picker from the local cache; like the design picker task, it opens a
     * server connection first and leaves the list empty when that fails.
     */
    public class Quality1FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        boolean isInserted = false;

        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            sv1.setVisibility(View.VISIBLE);
            sv1.setIconifiedByDefault(true);
            sv1.setFocusable(true);
            sv1.setIconified(false);
            sv1.requestFocusFromTouch();
            // Opening the quality picker resets the design list mode, so the next design list
            // leaves nothing out.
            isFirstDesign = 0;
            ada = new AdapterSearch(Datalist, getApplicationContext());
            lv.setAdapter(ada);
            pbar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    Cursor res=helper.getDataQualityFilter(" order by quality");
                    while (res.moveToNext()) {
                      // Only name, id and discontinued flag are used for a quality; the remaining
                      // constructor arguments are blank.
                      ClassSearch fdr = new ClassSearch(res.getString(res.getColumnIndex("quality")),
                                res.getString(res.getColumnIndex("qualityid")), res.getString(res.getColumnIndex("discontinued")), "", "", "");
                        Datalist.add(fdr);
                    }
                    res.close();
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

    /**
     * Queries stock for the chosen quality, design and quantity, and prepends the rows without a
     * popup message to array_stock.
     */
    public class ShowStockFillList extends AsyncTask<String, String, String> {
        String z = "", designid = "", available = "";
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        List<class_stock> found = new ArrayList<class_stock>(); // rows of this run, shown in onPostExecute
        /**
         * Counts every returned row, including rows held back by a popup message.
         */
        int cnt = 0;

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("Result=", r);
            if (!r.equals("Success")) {
                Toast.makeText(CheckStockStatusAndOrderActivity.this, r, Toast.LENGTH_LONG).show();
            } else if (cnt == 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                alert.setTitle("Not Available!!!");
                alert.create().show();
            }
            edtQty.setEnabled(true);
            btnAddmore.setClickable(true);
            btnDesign.setClickable(true);
            edtQuality.setEnabled(true);
            btnShowStock.setClickable(true);
            // New rows go to the front: if the procedure returns A then B, found is [B, A] and
            // array_stock becomes [B, A, earlier rows].
            array_stock.addAll(0, found);
            // A new adapter is built over the same array_stock list on each search.
            adptStock = new Adapter_Stock(array_stock, getApplicationContext());
            list_stock.setAdapter(adptStock);
            progress.setVisibility(View.GONE);
            list_stock.setTextFilterEnabled(true);
            // The list is sized to show all of its rows at once.
            setListViewHeightBasedOnItems(list_stock);
            if (array_stock.size() > 0) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.relCheck);
                rl.setVisibility(View.VISIBLE);
            }
            // available holds only the popup text of the last returned row; non-empty text opens
            // the exceeds-stock dialog naming the design still shown on the button.
            if (!available.equals("")) {
                TextView tv = new TextView(getApplicationContext());
                tv.setText("Requested quantity exceeds stock," + "Design:" + btnDesign.getText().toString());
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(20, 20, 20, 20);
                tv.setTextSize(20);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                alert.setCustomTitle(tv);
                alert.setMessage(available);
                alert.create().show();
            }
            // The design is cleared after each search, and add more blinks until it is pressed, a
            // design list loads, or check all adds a row.
            btnDesign.setText("");
            Drawable drawable = ContextCompat.getDrawable(CheckStockStatusAndOrderActivity.this, R.drawable.edittext_border_selected);
            drawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            btnDesign.setBackground(drawable);
            blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
            blinkAnimation.setDuration(2000);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation indefinitely
            btnAddmore.startAnimation(blinkAnimation);
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {        // Connect to database
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Quality id, design id and quantity are bound as strings to the procedure's
                    // three parameters.
                    String query = "EXEC All_Stock_Show_Proc ?,?,? ";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, selected_qid);
                    ps.setString(2, selected_did);
                    ps.setString(3, edtQty.getText().toString());
                    ResultSet details = ps.executeQuery();


                    while (details.next()) {
                        cnt++;
                        class_stock c = new class_stock();
                        c.setQuality(details.getString("quality"));
                        c.setDesign(details.getString("design"));
                        c.setQualityid(details.getString("qualityid"));
                        c.setDesignid(details.getString("designid"));
                        // The column name "Availablity" has to match the procedure's result
                        // exactly as spelled.
                        c.setAvailability(details.getString("Availablity"));
                        c.setAddtoCart("0");
                        c.setBrandid(details.getString("brandid"));
                        Log.d("brandid=",details.getString("brandid"));
                        // Every row gets the quantity entered for this search.
                        c.setQty(edtQty.getText().toString());
                        c.setPid(details.getString("imageid"));
                        // Design-level values from the last design pick, not from this result set,
                        // are attached to each row.
                        c.setImgext(imageExt);
                        c.setRate(rate);
                        designid = details.getString("designid");
                        available = details.getString("popup");
                        c.setIncentiveid(incentiveid);
                        c.setParty_Design(Party_Design);
                        c.setParty_Qlty(Party_Qlty);
                        // Rows with popup text are counted but not shown.
                        if (available.equals("")) {
                            found.add(0, c);
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

    /**
     * Renders array_stock rows with availability, requested quantity, an add-to-cart button, a
     * remove button and a tappable image.
     */
    public class Adapter_Stock extends ArrayAdapter<class_stock> {

        private List<class_stock> itemlist;
        private Context mCtx;
        /**
         * Snapshot of the rows taken at construction; later changes to array_stock do not reach
         * it.
         */
        private ArrayList<class_stock> originalList;

        //constructor to initialize values
        public Adapter_Stock(List<class_stock> itemlist, Context mCtx) {
            super(mCtx, R.layout.list_stock_status, itemlist);
            this.itemlist = itemlist;
            this.mCtx = mCtx;
            this.originalList = new ArrayList<class_stock>();
            originalList.addAll(itemlist);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A new row view is inflated on every call, so each row's listeners capture the item
            // and position it was drawn for.
            View listViewItem = LayoutInflater.from(mCtx).inflate(R.layout.list_stock_status, null, true);

            TextView txtQuality = (TextView) listViewItem.findViewById(R.id.txt_quality);
            TextView txtDesign = (TextView) listViewItem.findViewById(R.id.txt_design);
            TextView txtDyeing = (TextView) listViewItem.findViewById(R.id.txt_dyeing);
            TextView txtAvailable = (TextView) listViewItem.findViewById(R.id.txt_available);
            TextView txt_qty = (TextView) listViewItem.findViewById(R.id.txt_qty);
            ImageView img = (ImageView) listViewItem.findViewById(R.id.imgview);
            Button btn = (Button) listViewItem.findViewById(R.id.btnAddtoCart);
            ImageButton btnRemove = (ImageButton) listViewItem.findViewById(R.id.btnremove);

            // US symbols keep the dot as decimal separator whatever the device locale; "#.##"
            // drops trailing zeros, so "7.50" shows as 7.5 and "3" as 3.
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            final DecimalFormat df = new DecimalFormat("#.##", symbols);

            final class_stock hero = itemlist.get(position);

            txtQuality.setText(hero.getQuality());
            txtDesign.setText("D.NO: " + hero.getDesign());

            txtDyeing.setVisibility(View.GONE);
            String availability = hero.getAvailability();
            // Numbers show in colorPrimary; the text "Available" shows in colorAccent, and any
            // other text in colorPrimary.
            if (availability.trim().matches("-?\\d+(\\.\\d+)?")) //match a decimal number
            {
                txtAvailable.setText(df.format(Float.parseFloat(hero.getAvailability().trim())));
                txtAvailable.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else {
                txtAvailable.setText(hero.getAvailability().trim());
                txtAvailable.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                if (!txtAvailable.getText().toString().equals("Available"))
                    txtAvailable.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
            btn.setVisibility(View.VISIBLE);
            // A quantity of "0" hides the selected-quantity label.
            if (hero.getQty().equals("0"))
                txt_qty.setVisibility(View.GONE);
            else {
                txt_qty.setVisibility(View.VISIBLE);
                txt_qty.setText("Selected qty: " + hero.getQty());
            }
            // The add button is hidden once the row is in the cart, and also when it is "Not
            // Available"; the later check wins over the earlier ones.
            if (hero.getAddtoCart().equals("0")) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
            if (availability.equals("Not Available")) {
                btn.setVisibility(View.GONE);
            }
            // Calling checkData on every row draw keeps the proceed count and selected_design
            // current after any list change.
            checkData();


            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String availability = hero.getAvailability();
                    // Same quantity rule as check all, but for one row and behind a confirmation:
                    // the requested quantity must not exceed the stock, and the stock must not be
                    // negative.
                    if (availability.trim().matches("-?\\d+(\\.\\d+)?")) //match a decimal number
                    {
                        double enteredQty = Double.parseDouble(edtQty.getText().toString());
                        double availableQty = Double.parseDouble(hero.getAvailability());

                        if (!(enteredQty > availableQty) && !(availableQty < 0)) {
                            //ADD TO CART CODE
                            AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                            alert.setTitle("Alert");
                            alert.setMessage("Are you sure you want to add this product in cart?");

                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    hero.setAddtoCart("1");
                                    // position is the index this row was drawn at, and it matches
                                    // the item as long as array_stock has not changed between
                                    // drawing and the click.
                                    array_stock.set(position, hero);
                                    adptStock.notifyDataSetChanged();
                                    checkData();
                                }
                            });

                            alert.setNeutralButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Cancel button Clicked", Toast.LENGTH_LONG)
                                                    .show();
                                            dialog.dismiss();
                                        }
                                    });
                            alert.create().show();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                            alert.setTitle("Alert");
                            alert.setMessage("Please insert quantity less than available quantity");
                            alert.create().show();
                        }
                    } else {
                        if (!availability.equals("Not Available")) {
                            //ADD TO CART CODE
                            AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                            alert.setTitle("Alert");
                            alert.setMessage("Are you sure you want to add this product in cart?");

                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    hero.setAddtoCart("1");
                                    array_stock.set(position, hero);
                                    adptStock.notifyDataSetChanged();
                                    checkData();
                                }
                            });

                            alert.setNeutralButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Cancel button Clicked", Toast.LENGTH_LONG)
                                                    .show();
                                            dialog.dismiss();
                                        }
                                    });
                            alert.create().show();
                        }
                    }
                }
            });

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                    alert.setTitle("Alert");
                    alert.setMessage("Are you sure you want to remove this product from cart?");

                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // remove(Object) drops the first equal row; the list shrinks, so it is
                            // resized and checkData rebuilds selected_design, which lets this
                            // design appear in the picker again.
                            array_stock.remove(hero);
                            adptStock.notifyDataSetChanged();
                            setListViewHeightBasedOnItems(list_stock);
                            checkData();
                        }
                    });

                    alert.setNeutralButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(),
                                            "Cancel button Clicked", Toast.LENGTH_LONG)
                                            .show();
                                    dialog.dismiss();
                                }
                            });
                    alert.create().show();
                }
            });
            // The image address is the imageExt value taken from the design pick and copied into
            // the row by the stock search.
            String db_img = hero.getImgext();
            Log.d("img=", db_img);
            // Picasso shows crash_image while loading and when the load fails.
            Picasso.get().load(db_img)
                    .placeholder(R.drawable.crash_image)
                    .error(R.drawable.crash_image)
                    .into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty pid open no preview.
                    if (!hero.getPid().equals("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                        alertDialogBuilder.setTitle(hero.getDesign());

                        // The preview loads the same address in a WebView inside a dialog.
                        WebView myWebView = new WebView(CheckStockStatusAndOrderActivity.this);

                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setWebViewClient(new WebViewClient());
                        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        myWebView.clearCache(true);
                        myWebView.clearHistory();

                        myWebView.getSettings().setAllowContentAccess(true);
                        myWebView.getSettings().setDomStorageEnabled(true);
                        myWebView.getSettings().setJavaScriptEnabled(true);
                        myWebView.getSettings().setBuiltInZoomControls(true);
                        myWebView.getSettings().setSupportZoom(true);
                        myWebView.getSettings().setLoadWithOverviewMode(true);
                        myWebView.getSettings().setUseWideViewPort(true);
                        myWebView.getSettings().setBuiltInZoomControls(true);
                        // Zoom works by pinch only, with the on-screen controls hidden; the wide
                        // viewport with overview mode fits the page to the dialog width.
                        myWebView.getSettings().setDisplayZoomControls(false);
                        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        myWebView.setScrollbarFadingEnabled(false);

                        myWebView.loadUrl(db_img);

                        myWebView.getSettings().setBuiltInZoomControls(true);
                        // This client replaces the one set above; it keeps followed links inside
                        // this WebView and logs when a page finishes or fails to load.
                        myWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                Log.d("Finished loading URL: ", url);
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                Log.d("Error: ", description);
                            }
                        });

                        alertDialogBuilder.setView(myWebView);
                        alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }

                }
            });
            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return listViewItem;
        }
    }

    /**
     * Renders cart rows with a delete button; its remove action takes the row out of both
     * array_selected_stock and the list this adapter was built on.
     */
    public class Adapter_selected_Stock extends ArrayAdapter<class_stock> {

        private List<class_stock> itemlist;
        private Context mCtx;
        private ArrayList<class_stock> originalList;

        //constructor to initialize values
        public Adapter_selected_Stock(List<class_stock> itemlist, Context mCtx) {
            super(mCtx, R.layout.list_stock_status, itemlist);
            this.itemlist = itemlist;
            this.mCtx = mCtx;
            this.originalList = new ArrayList<class_stock>();
            originalList.addAll(itemlist);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View listViewItem = LayoutInflater.from(mCtx).inflate(R.layout.list_stock_status, null, true);

            TextView txtQuality = (TextView) listViewItem.findViewById(R.id.txt_quality);
            TextView txtDesign = (TextView) listViewItem.findViewById(R.id.txt_design);
            TextView txtDyeing = (TextView) listViewItem.findViewById(R.id.txt_dyeing);
            TextView txtAvailable = (TextView) listViewItem.findViewById(R.id.txt_available);
            TextView txt_qty = (TextView) listViewItem.findViewById(R.id.txt_qty);
            txt_qty.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) listViewItem.findViewById(R.id.imgview);
            // The row's add button is reused as the delete button by swapping its background.
            ImageButton btnRemove = (ImageButton) listViewItem.findViewById(R.id.btnAddtoCart);
            btnRemove.setBackgroundResource(R.drawable.ic_delete);

            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            final DecimalFormat df = new DecimalFormat("#.##", symbols);

            final class_stock hero = itemlist.get(position);

            txtQuality.setText(hero.getQuality());
            txtDesign.setText(hero.getDesign());

            // Availability is formatted with the same two-decimal pattern as in the stock list.
            txtAvailable.setText(df.format(Float.parseFloat(hero.getAvailability())));
            txt_qty.setText("Qty: " + hero.getQty());

            txtDyeing.setVisibility(View.GONE);

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                    alert.setTitle("Alert");
                    alert.setMessage("Are you sure you want to remove this product from cart?");

                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The row is removed from array_selected_stock and from the adapter's
                            // own list, after which the list is resized and the cart recounted.
                            hero.setAddtoCart("1");
                            array_selected_stock.remove(hero);
                            itemlist.remove(hero);
                            adptSelectedStock.notifyDataSetChanged();
                            setListViewHeightBasedOnItems(list_selected_stock);
                            checkData();
                        }
                    });
                    alert.setNeutralButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(),
                                            "Cancel button Clicked", Toast.LENGTH_LONG)
                                            .show();
                                    dialog.dismiss();
                                }
                            });
                    alert.create().show();
                }
            });
            // Here the image address is built from the pdfip preference and the row's pid, rather
            // than taken from the row.
            String db_img = "http://" + pdfip + "/images/134" + hero.getPid()+".jpg";

            Picasso.get().load(db_img)
                    .placeholder(R.drawable.crash_image)
                    .error(R.drawable.crash_image)
                    .into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No preview opens for a row with an empty pid.
                    if (!hero.getPid().equals("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckStockStatusAndOrderActivity.this);
                        alertDialogBuilder.setTitle(hero.getDesign());

                        WebView myWebView = new WebView(CheckStockStatusAndOrderActivity.this);


                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setWebViewClient(new WebViewClient());
                        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

                        myWebView.clearCache(true);
                        myWebView.clearHistory();

                        myWebView.getSettings().setAllowContentAccess(true);
                        myWebView.getSettings().setDomStorageEnabled(true);
                        myWebView.getSettings().setJavaScriptEnabled(true);
                        myWebView.getSettings().setBuiltInZoomControls(true);
                        myWebView.getSettings().setSupportZoom(true);
                        myWebView.getSettings().setLoadWithOverviewMode(true);
                        myWebView.getSettings().setUseWideViewPort(true);
                        myWebView.getSettings().setBuiltInZoomControls(true);
                        myWebView.getSettings().setDisplayZoomControls(false);
                        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        myWebView.setScrollbarFadingEnabled(false);

                        // The preview loads the pid-based address built above.
                        myWebView.loadUrl(db_img);

                        myWebView.getSettings().setBuiltInZoomControls(true);
                        myWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });

                        alertDialogBuilder.setView(myWebView);

                        alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }

                }
            });
            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return listViewItem;
        }
    }

    //function to resize listview according to items
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        // Measures every row and fixes the list height to their sum plus dividers and padding, so
        // the list shows every row without scrolling on its own; it returns false and leaves the
        // list alone when there is no adapter.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // getView is called with no view to reuse, so each row is inflated fresh just for
                // measuring; for Adapter_Stock this also runs checkData once per row.
                View item = listAdapter.getView(itemPos, null, listView);
                // Each row is measured at most 500dp wide, which is 1000px at density 2.0; height
                // is left unspecified, so each row reports its full height.
                float px = 500 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Get padding
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For three rows of 120px, 2px dividers and 8px padding at top and bottom: 360 + 4 +
            // 16 = 380px.
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Builds one line per cart row and hands the text to the system share chooser; no particular
     * app is targeted.
     */
    private void sendToWhatsApp() {
        StringBuilder messageBuilder = new StringBuilder();
        for (int i = 0; i < array_stock.size(); i++) {
            if (array_stock.get(i).getAddtoCart().equals("1")) {
                // For quality Q1, design D7, status 12 and qty 10 the line reads "*Quality:* Q1,
                // *Design:* D7, *Status:* 12, *Qty:* 10." followed by a blank line.
                String message = String.format("*Quality:* %s, *Design:* %s, *Status:* %s, *Qty:* %s.\n\n",
                        array_stock.get(i).getQuality(), array_stock.get(i).getDesign(), array_stock.get(i).getAvailability(), array_stock.get(i).getQty());
                messageBuilder.append(message);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
        intent.putExtra(Intent.EXTRA_TITLE, "Share Stock Information");

        // When no app can take plain text, nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * Reports whether the named package is installed: getPackageInfo throws NameNotFoundException
     * when it is not, and that maps to false.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean whatsappInstalled;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            whatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            whatsappInstalled = false;
        }

        return whatsappInstalled;
    }
}
