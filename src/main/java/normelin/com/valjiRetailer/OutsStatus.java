/*
 * Screen that lets a user choose a broker and one or more parties, then records an
 * outstanding-report request in the database and opens the printed result. onCreate reads the
 * server and user details from shared preferences. The broker and party buttons each open a
 * searchable list dialog whose rows are loaded by BrokerFillList or PartyFillList, and the picks
 * are kept in the shared fields selected_bid, selected_pid and multiselects. Pressing the show
 * button starts a fixed chain: GetSequenceForPdf fetches a sequence number, InsertPdfData stores
 * the filter under that number, GeneratePdf_file runs the report procedure, and then PrintInvoice
 * starts. Each step starts the next only when its result string is exactly Success.
 */
package normelin.com.valjiRetailer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutsStatus extends Activity {

    AdapterSearch ada;
    AdapterMultiSelect adapterMulti;
    Button btn_party, btn_broker;
    ProgressBar progressBar, pbbbar;
    /**
     * Holds whichever connection a background task opened last; every task assigns it at the start
     * of doInBackground and closes it in its finally block.
     */
    Connection con;
    ConnectionClass connectionClass;
    /**
     * Set to 1 whenever a broker or party row is clicked in a dialog.
     */
    int alertflag = 0;

    public static int did = -1;
    public static int qid = -1;
    ListView lv1 = null;
    SearchView sv1 = null;
    /**
     * Broker id and comma-joined party ids chosen so far; an empty string means nothing is chosen,
     * and InsertPdfData turns each non-empty value into an IN filter.
     */
    String selected_bid = "", selected_pid = "";
    String username, brokername, categories, party;
    int brok_id;
    String pdf_sequence_no = "";
    int returnCode = 3;
    /**
     * Party rows with their selection flags, shared by PartyFillList (which clears and refills
     * it), the party list adapter and getPartyData (which toggles flags and rebuilds selected_pid
     * from it).
     */
    List<ClassMultiselect> multiselects = new ArrayList<>();

    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_outs);

        //server details.
        SharedPreferences pref1 = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip = pref1.getString("servername", "");
        portnum = pref1.getString("portnum", "");
        // The port is appended only when one is stored, so servername "host" with portnum "1433"
        // gives "host:1433", while an empty portnum leaves "host" unchanged.
        if (!portnum.equals("")) {
            ip = ip + ":" + portnum;
        }
        uname = pref1.getString("dtuser", "");
        dbname = pref1.getString("databasename", "");
        dbpassword = pref1.getString("dtpsw", "");

        // Checked once at creation; later the dialogs are shown only if this was true, but their
        // loading tasks are started either way.
        boolean netFlag = appconstant.isNetworkAvailable(getApplicationContext());
        SharedPreferences pre = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
        username = pre.getString("username_key", null);
        brokername = pre.getString("brokername_key", null);
        categories = pre.getString("categories", null);
        brok_id = pre.getInt("brokid_key", 0);
        connectionClass = new ConnectionClass();
        btn_party = (Button) findViewById(R.id.btn_party);
        btn_broker = (Button) findViewById(R.id.btn_broker);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        Button btn_selectDate = (Button) findViewById(R.id.showOutStandingButton);
        btn_selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report needs at least one party, so an empty selected_pid shows a prompt
                // instead of starting the task chain.
                if (!selected_pid.equals("")) {
                    new GetSequenceForPdf().execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OutsStatus.this);
                    builder.setTitle("Fill Details");
                    builder.setMessage("Kindly Select the party Name");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // Opens a broker picker; BrokerFillList fills lv1 in the background and sets the search
        // adapter ada, which the search box then filters.
        btn_broker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.oustandingLayout);
                LayoutInflater inflate = LayoutInflater.from(OutsStatus.this);
                final View view = inflate.inflate(R.layout.pop_list_2, null);
                lv1 = (ListView) view.findViewById(R.id.listor);
                sv1 = (SearchView) view.findViewById(R.id.searchli);
                pbbbar = (ProgressBar) view.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(OutsStatus.this);
                builder.setTitle("Select broker");
                builder.setView(view);
                BrokerFillList bcs = new BrokerFillList();
                bcs.execute("");
                final AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                // Removing and re-adding the button makes it the last child of the layout, so it
                // is drawn above its siblings.
                layout.removeView(btn_broker);
                layout.addView(btn_broker);
                if (netFlag) {
                    alert.show();
                }
                // The broker name is read from lblproid and the id from lblproname, and that id
                // becomes selected_bid used by the party queries and the report filter.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String brokerName = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String brokerId = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        selected_bid = brokerId;
                        btn_broker.setText(brokerName);
                        // Only party and admin categories, in these three spellings each, load a
                        // party automatically for the picked broker; other users still choose
                        // parties with the party button.
                        if (categories.equals("party") || categories.equals("PARTY") || categories.equals("Party") || categories.equals("Admin") || categories.equals("admin") || categories.equals("ADMIN")) {
                            PartyAutoFillList pcs = new PartyAutoFillList();
                            pcs.execute();
                        }

                        // A broker pick is a single choice, so the dialog closes right away,
                        // unlike the party dialog.
                        alert.dismiss();
                        alertflag = 1;
                    }
                });
                sv1.setQueryHint("Search...");
                sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // ada is null until BrokerFillList finishes, so typing before the list
                        // loads does nothing.
                        if (ada != null) ada.getFilter().filter(newText);
                        return false;
                    }

                });
            }
        });

        // Opens a party picker whose rows come from PartyFillList; since that task clears
        // multiselects first, each opening starts with no party selected.
        btn_party.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.oustandingLayout);
                LayoutInflater inflate = LayoutInflater.from(OutsStatus.this);
                final View view = inflate.inflate(R.layout.pop_list_2, null);
                lv1 = (ListView) view.findViewById(R.id.listor);
                sv1 = (SearchView) view.findViewById(R.id.searchli);
                pbbbar = (ProgressBar) view.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(OutsStatus.this);
                builder.setTitle("Select Party");
                builder.setView(view);
                PartyFillList pcs = new PartyFillList();
                pcs.execute("");
                final AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                layout.removeView(btn_party);
                layout.addView(btn_party);
                if (netFlag) {
                    alert.show();
                }

                // The dialog stays open after a click, so several parties can be toggled on or off
                // in one visit.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String bname = ((TextView) view.findViewById(R.id.lblname)).getText().toString();
                        String bid = ((TextView) view.findViewById(R.id.lblid)).getText().toString();
                        getPartyData(bid);
                        alertflag = 1;
                    }
                });
                sv1.setQueryHint("Search...");
                sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // adapterMulti is null until PartyFillList has finished for the first
                        // time.
                        if (adapterMulti != null) adapterMulti.getFilter().filter(newText);
                        return false;
                    }

                });
            }
        });
    }

    /**
     * Toggles the selection flag of every row whose id equals bid, then rebuilds selected_pid and
     * the button text from all selected rows in list order. For example, with rows 5 and 9
     * selected, selected_pid becomes "5,9" and the button shows their names joined the same way;
     * with none selected, both are empty strings.
     */
    public void getPartyData(String bid) {
        String nameData = "" ;
        selected_pid = "";
        // Each matching row is toggled, so a repeated id flips every copy, and the adapter is told
        // to redraw after each change.
        for (int j = 0; j < multiselects.size(); j++) {
            if (bid.equals(multiselects.get(j).getId())) {
                ClassMultiselect classMultiselect = multiselects.get(j);
                if (multiselects.get(j).getSelected()) {
                    classMultiselect.setSelected(false);
                } else {
                    classMultiselect.setSelected(true);
                }
                multiselects.set(j, classMultiselect);
                adapterMulti.notifyDataSetChanged();
            }
        }
        String delim = "";
        // The delimiter stays empty until the first selected row is appended, so the result never
        // starts with a comma.
        for (int i = 0; i < multiselects.size(); i++) {
            if (multiselects.get(i).getSelected()){
                selected_pid = selected_pid+delim+multiselects.get(i).getId();
                nameData = nameData+delim+multiselects.get(i).getName();
                delim = ",";
            }
        }
        btn_party.setText(nameData);
    }

    /**
     * Binds each argument with setObject at 1-based positions in the order given; an empty args
     * array binds nothing, which suits queries with no placeholders.
     */
    private static PreparedStatement prepare(Connection con, String query, Object... args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }
    /**
     * Loads the party list for the picker into multiselects, choosing the query by the user's
     * category, and on completion binds a new AdapterMultiSelect to the dialog's list.
     */
    public class PartyFillList extends AsyncTask<String, String, String> {
        String result = "";
        final List<KeyPairBoolData> listArray0 = new ArrayList<KeyPairBoolData>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Clearing here discards rows and selections from any earlier load before new rows are
            // added.
            multiselects.clear();
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            pbbbar.setVisibility(View.GONE);
            // The adapter is still built on failure, so the list shows whatever rows were added
            // before the error.
            if (!result.equals("Success")) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            // A new adapter is created on each load, and this reference is what getPartyData and
            // the search box use.
            adapterMulti = new AdapterMultiSelect(OutsStatus.this, multiselects);
            lv1.setAdapter(adapterMulti);
        }

        @Override
        protected String doInBackground(String... params) {
            String query;
            Object[] args = new Object[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    // Party and agent users see only parties linked to their own login id, admins
                    // see every party, and owners see all parties or only those of the chosen
                    // broker.
                    if (categories.equals("party") || categories.equals("PARTY") || categories.equals("Party")) {
                        query = "select party,partyid from web_loginparty where login=? order by party";
                        args = new Object[]{brok_id};
                    } else if (categories.equals("Agent") || categories.equals("AGENT") || categories.equals("agent")) {
                        query = "select party,partyid from web_loginparty  where login=? order by party";
                        args = new Object[]{brok_id};
                    } else if (categories.equals("Admin") || categories.equals("admin") || categories.equals("ADMIN")) {
                        query = "select party,partyid from web_party1  order by party ";
                    } else if (categories.equals("Owner") || categories.equals("OWNER") || categories.equals("owner")) {
                        // If the owner has not picked a broker yet, the list is unfiltered.
                        if (selected_bid.equals("")) {
                            query = "select party,partyid from web_party1  order by party ";
                        } else {
                            query = "select party,partyid from web_party1  where brokerid=? order by party ";
                            args = new Object[]{selected_bid};
                        }
                    } else{
                        // Categories not matched above leave the query empty; any exception while
                        // preparing or running it is reported as the generic error message.
                        query = "";
                    }
                    Log.d("Party query ===", query);
                    PreparedStatement ps = prepare(con, query, args);
                    ResultSet rs = ps.executeQuery();
                    // Each row becomes an unselected entry holding the party name and id.
                    while (rs.next()) {
                        ClassMultiselect classMultiselect = new ClassMultiselect();
                        classMultiselect.setName(rs.getString("party"));
                        classMultiselect.setId(rs.getString("partyid"));
                        classMultiselect.setSelected(false);
                        multiselects.add(classMultiselect);
                    }
                    result = "Success";
                }
            } catch (Exception ex) {
                result = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }

    /**
     * Loads broker names and ids for the broker picker into Datalist, then binds them to lv1
     * through a new AdapterSearch.
     */
    public class BrokerFillList extends AsyncTask<String, String, String> {
        String result = "";
        List<ClassSearch> Datalist = new ArrayList<>();
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result",result);
            // On failure, the error text, including the exception, is shown, and the list is still
            // bound with any rows read before the error.
            if (!result.equals("Success")) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            ada = new AdapterSearch(Datalist,getApplicationContext());
            lv1.setAdapter(ada);
            pbbbar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String query="";
            Object[] args = new Object[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    // Party users see brokers linked to their login id; agent and owner users see
                    // each distinct broker from the party table. Other categories leave the query
                    // as an empty string.
                    if (categories.equals("party") || categories.equals("PARTY") || categories.equals("Party")) {
                        query = "select broker,brokerid from web_loginparty where login=? order by broker ";
                        args = new Object[]{brok_id};
                    } else if (categories.equals("Agent") || categories.equals("AGENT") || categories.equals("agent")) {
                        query = "select broker,brokerid from web_party1 group by broker,brokerid order by broker";
                    } else if (categories.equals("Owner") || categories.equals("OWNER") || categories.equals("owner")) {
                        query = "select broker,brokerid from web_party1  group by broker,brokerid order by broker ";
                    }
                    Log.d("Party query ===", query);
                    PreparedStatement ps = prepare(con, query, args);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        ClassSearch classSearch = new ClassSearch(rs.getString("broker"), rs.getString("brokerid"), "", "", "", "");
                        Datalist.add(classSearch);
                    }
                    result = "Success";
                }
            } catch (Exception ex) {
                // Unlike the party tasks, the message here includes the exception text.
                result = "Error retrieving data from table" +ex;
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }

    /**
     * After a broker is picked, looks up a party for it and fills selected_pid and the party
     * button from the result.
     */
    public class PartyAutoFillList extends AsyncTask<String, String, String> {
        String result = "";
        String party = "";
        String query;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("Success")) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            // Shows the last party read, or an empty string when no row came back.
            btn_party.setText(party);
        }

        @Override
        protected String doInBackground(String... params) {
            Object[] args = new Object[0];

            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    if (categories.equals("party") || categories.equals("PARTY") || categories.equals("Party")) {
                        // With no broker chosen, every column is selected for the login, so the
                        // broker and brokerid columns read in the loop below are present.
                        if (selected_bid.equals("")) {
                            query = "select * from web_loginparty where login=? order by party";
                            args = new Object[]{brok_id};
                        } else {
                            query = "select party,partyid from web_loginparty where brokerid=? order by broker ";
                            args = new Object[]{selected_bid};
                        }
                    } else if (categories.equals("Admin") || categories.equals("admin") || categories.equals("ADMIN")) {
                        // Admins get the parties of the chosen broker, ordered by party name.
                        query = "select party,partyid from web_party1 where brokerid=? order by party";
                        args = new Object[]{selected_bid};
                    } else{
                        query = "";
                    }
                    Log.d("Party query ===", query);
                    PreparedStatement ps = prepare(con, query, args);

                    ResultSet rs = ps.executeQuery();
                    // Each row overwrites selected_pid and party, so only the last row's single
                    // party id remains, replacing any earlier comma-joined selection.
                    while (rs.next()) {
                        selected_pid = rs.getString("partyid");
                        party = rs.getString("party");
                        // Once selected_bid has been set from a row, later rows no longer change
                        // the broker unless that id was empty.
                        if (selected_bid.equals("")){
                            btn_broker.setText(rs.getString("broker"));
                            selected_bid = rs.getString("brokerid");
                        }
                    }
                    result = "Success";
                }
            } catch (Exception ex) {
                result = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }

    /**
     * Last step of the report chain: runs the rep_android_pdf procedure for pdf_sequence_no and,
     * on success, opens PrintInvoice.
     */
    public class GeneratePdf_file extends AsyncTask<String, String, String> {
        String result = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("String from =", r);
            if (!r.equals("Success")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Data insert successfully!", Toast.LENGTH_LONG).show();
            // The document id is the prefix outs plus the sequence number, so sequence "42" gives
            // "outs42".
            String pdf_path = "outs" + pdf_sequence_no;

            Intent goPrint = new Intent(OutsStatus.this, PrintInvoice.class);
            goPrint.putExtra("pdfid", pdf_path);
            goPrint.putExtra("isfrom", "sales");
            startActivity(goPrint);
            // The screen closes once the print screen starts; on failure it stays open and the
            // progress bar is hidden.
            finish();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    // Run the report procedure for this sequence number
                    String query_for_next_sequence = "exec rep_android_pdf ?";
                    Log.d("Query==", query_for_next_sequence + " " + pdf_sequence_no);
                    PreparedStatement preparedStatement_allDataentry = prepare(con, query_for_next_sequence, pdf_sequence_no);
                    // The rows are read through and ignored; only finishing without an exception
                    // matters for the result.
                    ResultSet rs4 = preparedStatement_allDataentry.executeQuery();
                    while (rs4.next()) {
                    }
                    result = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", ex + "");
                result = "Error retrieving data from table" + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }

    /**
     * First step of the report chain: takes the next value from a database sequence into
     * pdf_sequence_no, then starts InsertPdfData.
     */
    public class GetSequenceForPdf extends AsyncTask<String, String, String> {
        String result = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("String from responce===", r);
            if (!r.equals("Success")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_LONG).show();
                return;
            }
            // InsertPdfData must run only after this step, because it stores its row under the
            // sequence number set here.
            InsertPdfData insertPdfData = new InsertPdfData();
            insertPdfData.execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    String query_for_next_sequence = "select next value for SabAndroid_sequence";
                    PreparedStatement preparedStatement_allDataentry = con.prepareStatement(query_for_next_sequence);
                    ResultSet rs4 = preparedStatement_allDataentry.executeQuery();
                    // The value is read as a string from column 1; if no row comes back,
                    // pdf_sequence_no keeps its earlier value and the result is still Success.
                    while (rs4.next()) {
                        pdf_sequence_no = rs4.getString(1);
                        Log.d("pdf_sequence_no==", pdf_sequence_no + "");
                    }
                    result = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", ex + "");
                result = "Error retrieving data from table " + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }

    /**
     * Second step of the report chain: stores a row in SabAndroid holding the sequence number and
     * a filter clause built from the selections, then starts GeneratePdf_file.
     */
    public class InsertPdfData extends AsyncTask<String, String, String> {
        String result = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("SabAndroid:", r + "");
            if (!r.equals("Success")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_LONG).show();
                return;
            }

            GeneratePdf_file generatePdf_file = new GeneratePdf_file();
            generatePdf_file.execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            // Bound to the username column below, as the third argument.
            final int pid = 999;
            String filterClause = "";
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword); //Connection Object
                if (con == null) {
                    result = "Error in connection with SQL server";
                } else {
                    // Insert query
                    if (!selected_pid.equals("")) {
                        // The ids are inserted as written, so selected_pid "5,9" and selected_bid
                        // "3" give " and a.party in (5,9)  and a.brok in (3) ".
                        filterClause = filterClause + " and a.party in (" + selected_pid + ") ";
                    }
                    if (!selected_bid.equals("")) {
                        filterClause = filterClause + " and a.brok in (" + selected_bid + ") ";
                    }
                    // repmenu is fixed to outs in the statement, while the other three columns are
                    // bound as parameters.
                    String query_for_next_sequence = "insert into SabAndroid (pid,qry,username,repmenu) values (?,?,?,'outs')";
                    Log.d("insert pdfpathid==", query_for_next_sequence + " " + pdf_sequence_no + " " + filterClause);

                    // Arguments bind in order, so the sequence number fills pid, the filter clause
                    // padded with a space on each side fills qry, and 999 fills username.
                    PreparedStatement preparedStatement_allDataentry = prepare(con, query_for_next_sequence, pdf_sequence_no, " " + filterClause + " ", pid);
                    preparedStatement_allDataentry.executeUpdate();
                    result = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", ex + "");
                result = "Error retrieving data from table " + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return result;
        }
    }
}
