/*
 * Collects dispatch-report filters (party, order number, quality, design, from/to dates) and opens
 * DispatchListActivity or DispatchGrid, passing them as extras. Server details come from the
 * "ServerDetails" preferences and the user's category and id from "UserDetails". Each picker
 * button inflates a pop_list_2 dialog, points the shared lv, sv and pbbbar fields at it and starts
 * an AsyncTask that queries in the background, then attaches an AdapterSearch, kept in ada, to
 * that list. A picked row sets a selected_* id and the button label; orders need a party first.
 * Party-category users also get a start-up lookup that can prefill the party button.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchReport extends AppCompatActivity {
    Button partyBtn;
    /**
     * All four tasks share this field: each one assigns its new connection here in doInBackground,
     * so tasks that overlap write to the same field.
     */
    Connection con;
    ConnectionClass connectionClass;
    String username;
    String categories;
    String brokername;
    /**
     * Defaults to 0 when no id is stored; it goes into the party queries as the login or agent
     * value.
     */
    int brok_id;
    int alertflag = 0;
    ProgressBar pbbbar;
    /**
     * lv, sv and pbbbar are re-pointed at the newest dialog on every picker click, and each task's
     * onPostExecute fills whatever dialog they point at when it runs.
     */
    ListView lv=null;
    SearchView sv=null;
    /**
     * Replaced by each list task's onPostExecute; every search box filters this adapter, so the
     * filter acts on the most recently loaded list.
     */
    AdapterSearch ada;
    /**
     * An empty string means nothing has been picked; the values travel unchanged as the pid, oid,
     * qid and did extras.
     */
    String selected_pid="", selected_oid="",selected_qid="",selected_did="";
    String dateFrom="", dateTo="";

    private DatePicker datePicker;
    private Button dateView1;
    private Button dateView2;
    private Calendar calendar;
    /**
     * Calendar-style fields with a 0-based month; after onCreate they hold the date seven days
     * back, which becomes the starting date of both date-picker dialogs.
     */
    private int year, month, day;
    LinearLayout linHideShow;
    /**
     * Set to "party" to run PartyFillList1 in auto-fill mode instead of list mode; its
     * onPostExecute resets it to "".
     */
    String isFrom ="";

    /**
     * Filled in onCreate from the "ServerDetails" preferences and passed to every connection
     * attempt.
     */
    String ip ="", portnum = "", uname = "", dbname = "", dbpassword = "";
    /**
     * 1 opens DispatchListActivity and 0 opens DispatchGrid; it starts at 0, so the grid screen
     * opens when no radio button has been chosen.
     */
    int isGrid =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_report);

        // Keys that are not stored read back as empty strings.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip = sp.getString("servername", "");
        portnum = sp.getString("portnum", "");
        // The port is appended only when it is set, e.g. servername "dbhost" with portnum "5000"
        // gives "dbhost:5000", while an empty portnum leaves "dbhost".
        if(!portnum.equals("")){ ip= ip+":"+portnum; }
        uname =  sp.getString("dtuser", "");
        dbname =  sp.getString("databasename", "");
        dbpassword =  sp.getString("dtpsw", "");

        final Button orderBtn = (Button) findViewById(R.id.orderBtn);
        final Button qltyBtn = (Button) findViewById(R.id.qltyBtn);
        final Button dsgnBtn= (Button) findViewById(R.id.dsgnBtn);
        dateView2 = (Button) findViewById(R.id.DatePicker);
        dateView1 = (Button) findViewById(R.id.statBtn);

        // Today's date fills the To button first; month+1 turns the 0-based Calendar.MONTH into 1
        // to 12, so January (0) shows as 1.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        showDate2(year, month+1, day);

        // Checked once here and captured by every picker listener; a dialog is shown only if this
        // was true at creation, though the query task still starts either way.
        final boolean netFlag = appconstant.isNetworkAvailable(getApplicationContext());
        // Calendar.add rolls the month and year back as needed, so day 3 of a month gives a day
        // near the end of the month before. These values also overwrite year, month and day, where
        // the date pickers later open.
        Calendar now = GregorianCalendar.getInstance();
        now.add(Calendar.DATE,-7);
        year =  now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day =  now.get(Calendar.DAY_OF_MONTH);
        now.getTime();
        showDate1(year, month+1, day);

        //getting shared preferences of the logged in user
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
        // Missing keys give null for the strings and 0 for the id; categories needs a value, since
        // the string comparisons below call equals on it.
        username = sharedpreferences.getString("username_key", null);
        categories = sharedpreferences.getString("categories", null);
        brokername = sharedpreferences.getString("brokername_key", null);
        brok_id = sharedpreferences.getInt("brokid_key", 0);
        Log.d("Brokid==", String.valueOf(brok_id));
        Log.d("Category name==", categories);

        connectionClass = new ConnectionClass();

        partyBtn = (Button) findViewById(R.id.partyBtn);
        final Button dateF = (Button) findViewById(R.id.statBtn);
        final Button dateT= (Button) findViewById(R.id.DatePicker);
        final Button getOrderBtn= (Button) findViewById(R.id.getOrderBtn);
        linHideShow = (LinearLayout) findViewById(R.id.linHideshow);

        getOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a party or an order number is required; quality, design and dates are
                // optional and go through as whatever the buttons show.
                if(partyBtn.getText().equals("") && orderBtn.getText().equals("")){
                    final AlertDialog.Builder alert = new AlertDialog.Builder(DispatchReport.this);
                    alert.setTitle("Fill Details");
                    alert.setMessage("Kindly Select the Party Name or Order Number");
                    AlertDialog ad = alert.create();
                    ad.show();
                }
                else {

                    if(isGrid ==1)
                    {
                        Intent DispatchListIntent = new Intent(getBaseContext(), DispatchListActivity.class);
                        DispatchListIntent.putExtra("pid",selected_pid);
                        DispatchListIntent.putExtra("pname",partyBtn.getText().toString());
                        DispatchListIntent.putExtra("oid",selected_oid);
                        DispatchListIntent.putExtra("oname",orderBtn.getText().toString());
                        DispatchListIntent.putExtra("qid",selected_qid);
                        DispatchListIntent.putExtra("qname",qltyBtn.getText().toString());
                        DispatchListIntent.putExtra("did",selected_did);
                        DispatchListIntent.putExtra("dname",dsgnBtn.getText().toString());
                        // The button labels are sent as they are, prefix included, so dateFrom
                        // holds text such as "FROM: 5-3-" followed by the year, with no zero
                        // padding.
                        DispatchListIntent.putExtra("dateFrom",dateF.getText().toString());
                        DispatchListIntent.putExtra("dateTo",dateT.getText().toString());
                        startActivity(DispatchListIntent);
                    }
                    else {
                        // isGrid 0, the default, opens DispatchGrid with the same ten extras as
                        // the list screen.
                        Intent DispatchListIntent = new Intent(getBaseContext(), DispatchGrid.class);
                        DispatchListIntent.putExtra("pid",selected_pid);
                        DispatchListIntent.putExtra("pname",partyBtn.getText().toString());
                        DispatchListIntent.putExtra("oid",selected_oid);
                        DispatchListIntent.putExtra("oname",orderBtn.getText().toString());
                        DispatchListIntent.putExtra("qid",selected_qid);
                        DispatchListIntent.putExtra("qname",qltyBtn.getText().toString());
                        DispatchListIntent.putExtra("did",selected_did);
                        DispatchListIntent.putExtra("dname",dsgnBtn.getText().toString());
                        DispatchListIntent.putExtra("dateFrom",dateF.getText().toString());
                        DispatchListIntent.putExtra("dateTo",dateT.getText().toString());
                        startActivity(DispatchListIntent);
                    }
                }
            }
        });

        // Only toggles the visibility of linHideShow; its starting visibility comes from the
        // layout.
        CheckBox singleCheckBox = (CheckBox) findViewById(R.id.singleCheckBox);
        singleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linHideShow.setVisibility(View.VISIBLE);
                }
                else {
                    linHideShow.setVisibility(View.GONE);

                }
            }
        });

        // getOrderBtn is set visible only in this listener, for either option; the option itself
        // only changes isGrid.
        RadioGroup rg=(RadioGroup) findViewById(R.id.radioGroup);
        RadioButton rb1=(RadioButton) findViewById(R.id.radioButton1);
        RadioButton rb2=(RadioButton) findViewById(R.id.radioButton2);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButton1){
                    getOrderBtn.setVisibility(View.VISIBLE);
                    isGrid =1;
                }
                else if(checkedId == R.id.radioButton2){
                    getOrderBtn.setVisibility(View.VISIBLE);
                    isGrid =0;
                }
            }
        });

        // The category matches only these three spellings. In that case PartyFillList1 runs in
        // auto-fill mode, which fills the party button only when exactly one party row comes back.
        if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party"))
        {
            isFrom="party";
            DispatchReport.PartyFillList1 L1 = new DispatchReport.PartyFillList1();
            L1.execute();
        }

        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order query filters on selected_pid, so a party must be chosen first.
                if(!partyBtn.getText().equals("")){

                    AlertDialog alert;
                    // A fresh dialog layout is inflated on every click, and the shared lv, sv and
                    // pbbbar fields move to it before the task starts.
                    View dialogLayout = LayoutInflater.from(DispatchReport.this).inflate(R.layout.pop_list_2, null);
                    lv = (ListView)dialogLayout.findViewById(R.id.listor);
                    sv=(SearchView) dialogLayout.findViewById(R.id.searchli);
                    pbbbar= (ProgressBar) dialogLayout.findViewById(R.id.pbbar);
                    pbbbar.setVisibility(View.VISIBLE);
                    //set up dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(DispatchReport.this);
                    builder.setTitle("Select Order No.");
                    builder.setView(dialogLayout);

                    // The search box stays hidden until the task's onPostExecute has attached the
                    // new list, so no typing can reach an older adapter in the meantime.
                    sv.setVisibility(View.GONE);
                    DispatchReport.OrderFillList L1 = new DispatchReport.OrderFillList();
                    // The task starts before the dialog is built; its onPostExecute also runs on
                    // the UI thread, so it cannot run until this click handler returns and the
                    // fields above are set.
                    L1.execute("");

                    alert = builder.create();
                    alert.getWindow().setBackgroundDrawableResource(R.color.white);
                    // With no network at start-up the dialog stays hidden, but the task has
                    // already been started.
                    if (netFlag == true) {
                        alert.show();
                    }
                    // The report button's check reads orderBtn's text, so setting the label here
                    // is what satisfies that check.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView txtview = (TextView) view.findViewById(R.id.lblproid);
                            String proid = txtview.getText().toString();

                            TextView txtview1 = (TextView) view.findViewById(R.id.lblproname);
                            String proname = txtview1.getText().toString();

                            selected_oid=proname;
                            orderBtn.setText(proid);
                            alert.dismiss();

                            alertflag = 1;
                        }
                    });

                    //search
                    sv.setQueryHint("Search...");
                    // Both callbacks return false, which leaves SearchView's default handling in
                    // place; each keystroke filters ada, the adapter of the latest loaded list.
                    sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            ada.getFilter().filter(newText);
                            return false;
                        }
                    });
                }
                else{
                    // Shown when no party is chosen; no order list is loaded.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(DispatchReport.this);
                    alert.setTitle("Fill Details");
                    alert.setMessage("Kindly Select the Party Name");
                    AlertDialog ad = alert.create();
                    ad.show();
                }

            }
        });

        // Unlike orders, qualities do not depend on any earlier choice, so this picker has no
        // precondition.
        qltyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alert;
                View dialogLayout = LayoutInflater.from(DispatchReport.this).inflate(R.layout.pop_list_2, null);
                lv = (ListView)dialogLayout.findViewById(R.id.listor);
                sv=(SearchView) dialogLayout.findViewById(R.id.searchli);
                pbbbar= (ProgressBar) dialogLayout.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                //set up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchReport.this);
                builder.setTitle("Select Quality");
                builder.setView(dialogLayout);
                sv.setVisibility(View.GONE);
                DispatchReport.QualityFillList L1 = new DispatchReport.QualityFillList();
                L1.execute("");

                alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netFlag == true) {
                    alert.show();
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtview = (TextView) view.findViewById(R.id.lblproid);
                        String proid = txtview.getText().toString();

                        TextView txtview1 = (TextView) view.findViewById(R.id.lblproname);
                        String proname = txtview1.getText().toString();

                        // Same row handling as the order picker, stored in selected_qid and sent
                        // as the qid extra.
                        selected_qid=proname;
                        qltyBtn.setText(proid);
                        alert.dismiss();

                        alertflag = 1;
                    }
                });

                //search
                sv.setQueryHint("Search...");
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ada.getFilter().filter(newText);
                        return false;
                    }
                });

            }
        });

        // Designs are loaded unfiltered, so this picker also works without a party.
        dsgnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alert;
                View dialogLayout = LayoutInflater.from(DispatchReport.this).inflate(R.layout.pop_list_2, null);
                lv = (ListView)dialogLayout.findViewById(R.id.listor);
                sv=(SearchView) dialogLayout.findViewById(R.id.searchli);
                pbbbar= (ProgressBar) dialogLayout.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                //set up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchReport.this);
                builder.setTitle("Select Design");
                builder.setView(dialogLayout);

                sv.setVisibility(View.GONE);
                DispatchReport.DesignFillList L1 = new DispatchReport.DesignFillList();
                L1.execute("");

                alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netFlag == true) {
                    alert.show();
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtview = (TextView) view.findViewById(R.id.lblproid);
                        String proid = txtview.getText().toString();

                        TextView txtview1 = (TextView) view.findViewById(R.id.lblproname);
                        String proname = txtview1.getText().toString();

                        // The row's lblproname text goes into selected_did, which is sent as the
                        // did extra.
                        selected_did=proname;
                        dsgnBtn.setText(proid);
                        alert.dismiss();

                        alertflag = 1;
                    }
                });

                //search
                sv.setQueryHint("Search...");
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ada.getFilter().filter(newText);
                        return false;
                    }
                });

            }
        });
        // The party listener is set up last, in its own method, with the same netFlag snapshot.
        onPartybtn(netFlag);

    }

    /**
     * Sets up the party picker; a pick sets selected_pid, which the order picker and OrderFillList
     * then depend on.
     */
    public void onPartybtn(final boolean netFlag) {
        partyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alert;
                View dialogLayout = LayoutInflater.from(DispatchReport.this).inflate(R.layout.pop_list_2, null);
                lv = (ListView)dialogLayout.findViewById(R.id.listor);
                sv=(SearchView) dialogLayout.findViewById(R.id.searchli);
                pbbbar= (ProgressBar) dialogLayout.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                //set up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchReport.this);
                builder.setTitle("Select Party");
                builder.setView(dialogLayout);
                Log.d("PartyClicked","yes");

                sv.setVisibility(View.GONE);
                // Runs in list mode as long as isFrom is "" when the task runs; in that mode the
                // rows go into this dialog instead of onto the button.
                DispatchReport.PartyFillList1 L1 = new DispatchReport.PartyFillList1();
                L1.execute("");

                alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netFlag == true) {
                    alert.show();
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtview = (TextView) view.findViewById(R.id.lblproid);
                        String proid = txtview.getText().toString();

                        TextView txtview1 = (TextView) view.findViewById(R.id.lblproname);
                        String proname = txtview1.getText().toString();

                        // Only the party fields change here; an order picked earlier keeps its
                        // button text and selected_oid.
                        selected_pid=proname;
                        partyBtn.setText(proid);
                        alert.dismiss();

                        alertflag = 1;
                    }
                });

                //search
                sv.setQueryHint("Search...");
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ada.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });
    }

    //datepicker calendar
    public void setDate1(View view) {
        // onCreateDialog matches the ids 9991 and 9992; the Activity keeps the dialog it built for
        // each id, so later clicks reuse the picker made the first time.
        showDialog(9991);
    }

    public void setDate2(View view) {
        showDialog(9992);
    }

    /**
     * DatePicker months are 0-based, so arg2 gets +1 before display; picking March (arg2 = 2)
     * shows month 3.
     */
    private DatePickerDialog.OnDateSetListener myDateListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate1(arg1, arg2+1, arg3);
        }
    };

    /**
     * Same as the From listener, but it writes the To button.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate2(arg1, arg2+1, arg3);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both pickers start from year, month and day, which onCreate left at the date seven days
        // back, so the To picker also opens there rather than at today.
        if (id == 9991) {
            return new DatePickerDialog(this, myDateListener1, year, month, day);
        }
        else if(id == 9992)
        {
            return new DatePickerDialog(this, myDateListener2, year, month, day);
        }

        // Any other id gets no dialog.
        return null;
    }

    /**
     * Builds "FROM: day-month-year" with no zero padding, e.g. day 5 and month 3 give "FROM: 5-3-"
     * and the year; the report button sends this text as dateFrom.
     */
    private void showDate1(int year, int month, int day) {
        dateView1.setText(new StringBuilder().append("FROM: ")
                .append(day).append("-").append(month).append("-").append(year));
    }

    /**
     * Same format with a "TO: " prefix; the report button sends this text as dateTo.
     */
    private void showDate2(int year, int month, int day) {
        dateView2.setText(new StringBuilder().append("TO: ")
                .append(day).append("-").append(month).append("-").append(year));
    }

    /**
     * Loads party names in one of two modes chosen by isFrom: auto-fill mode writes a single party
     * to partyBtn and selected_pid, and list mode fills the picker dialog's list. The query
     * depends on the user's category and brok_id.
     */
    public class PartyFillList1 extends AsyncTask<String, String, String> {
        String z = "";
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        /**
         * Holds the auto-fill result: the only party's name, or "" when no rows or several rows
         * came back.
         */
        String partyname = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            // On failure Datalist stays empty, so the dialog shows an empty list, and the status
            // string is shown as a toast.
            Log.d("reult", r);
            if (!r.equals("Success")) Toast.makeText(DispatchReport.this, r, Toast.LENGTH_LONG).show();

            // In auto-fill mode no list or dialog is touched; partyBtn gets the single name or "",
            // and isFrom is cleared so later party clicks use list mode.
            if (isFrom.equals("party")) {
                partyBtn.setText(partyname);
                isFrom = "";
            }
            else {
                // In list mode the adapter goes into the dialog lv points at now, and it replaces
                // the shared ada used by the search box.
                ada = new AdapterSearch(Datalist,
                        getApplicationContext());
                lv.setAdapter(ada);

                pbbbar.setVisibility(View.GONE);
                sv.setVisibility(View.VISIBLE);

                // Expanding the search view and requesting focus lets the user start typing a
                // filter as soon as the list appears.
                sv.setIconifiedByDefault(true);
                sv.setFocusable(true);
                sv.setIconified(false);
                sv.requestFocusFromTouch();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The connection is stored in the shared con field and is closed in finally.
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                // A null connection is reported through z rather than thrown, so Datalist stays
                // empty.
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "";

                    // Party users see parties linked to their login, admin and owner users see all
                    // parties, and any other category sees parties for its agent id; each match
                    // checks only three spellings.
                    if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party")) {
                        // brok_id is an int, so it goes in unquoted here, while the agent query
                        // below wraps it in quotes.
                        query = "select party,partyid from web_loginparty where login="+brok_id+" order by party";
                    }
                    else if (categories.equals("Admin") || categories.equals("admin") || categories.equals("ADMIN")
                            || categories.equals("Owner") || categories.equals("owner") || categories.equals("OWNER")){
                        query = "select party,partyid from web_party1 order by party";
                    } else{
                        query = "select party,partyid from WEB_PARTY_DSP where Agent='"+brok_id+"' ORDER BY agent";
                    }

                    Log.d("Party query ===", query);

                    // The query text already holds every value, so no parameters are bound.
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    int loopCount = 0;

                    while (rs.next()) {
                        // In auto-fill mode, row one sets the party name and id. The second and
                        // every later row clear both. So the button is filled only when exactly
                        // one party comes back. selected_pid is written here on the background
                        // thread.
                        if (isFrom.equals("party")) {
                            partyname = rs.getString("party");
                            selected_pid = rs.getString("partyid");

                            if (loopCount >= 1) {
                                partyname = "";
                                selected_pid = "";
                            }
                        }
                        else {
                            if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party")) {
                                // The party name goes in first and the partyid in both following
                                // slots, with empty strings for the rest.
                                ClassSearch item = new ClassSearch(rs.getString("party"),rs.getString("partyid"),rs.getString("partyid"),"", "","");
                                Datalist.add(item);
                            }
                            else {
                                ClassSearch item = new ClassSearch(rs.getString("party"),rs.getString("partyid"),rs.getString("partyid"),"", "","");
                                Datalist.add(item);
                            }
                        }
                        // loopCount counts rows so the check above can tell the first row apart.
                        loopCount++;
                    }
                    // onPostExecute compares against this exact text; any other value is shown as
                    // a toast.
                    z = "Success";
                }
            } catch (Exception ex) {
                // Any exception is reported through the returned string. Partial rows already
                // added stay in Datalist.
                z = "Error- " + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Loads every quality for the quality picker and hands the rows to the dialog lv points at,
     * with no filter on other choices.
     */
    public class QualityFillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {
            // A failure still builds an adapter, so the dialog shows whatever rows were read
            // before the error, or none.
            if (!r.equals("Success")) Toast.makeText(DispatchReport.this, r, Toast.LENGTH_LONG).show();
            ada = new AdapterSearch(Datalist,
                    getApplicationContext());
            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);

            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // isnull is SQL Server's null replacement, so a quality with no bname is
                    // listed as "0"; rows are sorted by that label.
                    String query = "select pid as qualityid,isnull(bname,0) as quality from asab15 order by quality";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    List<Map<String, String>> datanum = new ArrayList<Map<String, String>>();

                    while (rs.next()) {
                        // Name first, then the id in both following slots, as in the party list.
                        ClassSearch item = new ClassSearch(rs.getString("quality"),rs.getString("qualityid"),rs.getString("qualityid"),"", "","");
                        Datalist.add(item);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table " + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Loads the order numbers of the chosen party for the order picker.
     */
    public class OrderFillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (!r.equals("Success")) Toast.makeText(DispatchReport.this, r, Toast.LENGTH_LONG).show();

            ada = new AdapterSearch(Datalist,
                    getApplicationContext());
            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);

            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();

            Log.d("result",r);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // selected_pid is bound as a parameter at the moment the task runs; rows
                    // without an order number are left out.
                    String query = "select * from WEB_REFNO_DSP WHERE REF_ORDER_NO IS NOT NULL and partyid=? ORDER BY REF_ORDER_NO";
                    Log.d("query=",query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, selected_pid);
                    ResultSet rs = stmt.executeQuery();

                    while (rs.next()) {
                        HashMap<String, String> item1 = new HashMap<String, String>();

                        // The order number fills all three leading fields; the row carries no
                        // separate id.
                        ClassSearch item = new ClassSearch(rs.getString("REF_ORDER_NO"),rs.getString("REF_ORDER_NO"),rs.getString("REF_ORDER_NO"),"", "","");
                        Datalist.add(item);
                    }

                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table"+ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Loads every design for the design picker, independent of party or quality.
     */
    public class DesignFillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {
            if (!r.equals("Success")) Toast.makeText(DispatchReport.this, r, Toast.LENGTH_LONG).show();
            ada = new AdapterSearch(Datalist,
                    getApplicationContext());
            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);

            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Only the design and designid columns are read; JDBC matches column labels
                    // without regard to case, so "design" finds the Design column.
                    String query = "select * from web_asab5_DSP ORDER BY Design";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    List<Map<String, String>> datanum = new ArrayList<Map<String, String>>();

                    while (rs.next()) {
                        ClassSearch item = new ClassSearch(rs.getString("design"),rs.getString("designid"),rs.getString("designid"),"", "","");
                        Datalist.add(item);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table " + ex;
            } finally {
                ConnectionClass.close(con);
            }

            // z is "Success", the connection message or the caught error; onPostExecute shows any
            // value other than "Success" as a toast.
            return z;
        }
    }
}
