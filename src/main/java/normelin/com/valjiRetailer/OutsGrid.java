/*
 * Shows one party's outstanding invoices, fetched from a SQL server. onCreate reads the server and
 * login settings from shared preferences and the party id and name from the launching intent, then
 * starts FillList. FillList's background step connects and runs the party-id query. It turns each
 * row into a map of formatted strings keyed "B" to "H" and adds up four amount columns. Back on
 * the UI thread, it binds those maps to list rows and the totals to four text views, or shows a
 * dialog or toast. The settings fields and query must be set before the task starts, because the
 * task reads them as outer-class state.
 */
package normelin.com.valjiRetailer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutsGrid extends AppCompatActivity {

    public static String partyname;
    public static String pid;
    String partyValue = null;
    ProgressBar pbbar;
    Connection con;
    float sum_part = 0, sum_bal = 0, sum_billamt = 0, sum_onacc = 0;
    String st1 = "", st2 = "", st3 = "", st4 = "";
    String uname, dbname, dbpassword, ip,portnum;
    String query;
    ConnectionClass connectionClass;
    SimpleAdapter adapter;
    ListView lstpro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_outs);
        ip = "";
        portnum="";
        uname = "";
        dbname = "";
        dbpassword = "";
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip = settings.getString("servername", "");
        portnum=settings.getString("portnum","");
        if(!portnum.equals("")){
            ip=ip+":"+portnum;
        }
        uname = settings.getString("dtuser", "");
        dbname = settings.getString("databasename", "");
        dbpassword = settings.getString("dtpsw", "");
        // partyname and pid are static, so they are shared by every instance of this activity and
        // keep the values from the latest launch.
        partyname = getIntent().getStringExtra("partyValue");
        pid = getIntent().getStringExtra("pid");
        TextView signView = (TextView) findViewById(R.id.textViewOut);

        if (signView != null) {
            signView.setText(partyname);
        } else {
            signView.setText("Outstanding");
        }
        pid = getIntent().getStringExtra("pid");
        partyValue = getIntent().getStringExtra("partyValue");
        // the party id is bound as a parameter when the query runs
        query = "select * from web_outs where partyid=?";
        lstpro = (ListView) findViewById(R.id.outlist);
        pbbar = (ProgressBar) findViewById(R.id.pbbar);
        // The bar stays hidden until onPreExecute shows it for the duration of the query.
        pbbar.setVisibility(View.GONE);
        FillList fl = new FillList();
        // The single string argument is never read by doInBackground.
        fl.execute("");
    }

    /**
     * doInBackground writes z, prolist, count and the totals off the main thread. AsyncTask then
     * runs onPostExecute on the UI thread, which reads them.
     */
    public class FillList extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Holds one map per result row, in result order. The adapter shows each map as one list
         * row.
         */
        List<Map<String, String>> prolist = new ArrayList();
        int qid = getIntent().getIntExtra("qid", -1);
        int count = 0;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // count stays 0 on a connection failure and on an empty result, so both show this
            // dialog, a failure with its error text as the message. Its only button closes the
            // activity, and it cannot be cancelled. A failure after some rows shows a toast.
            if (count==0){
                AlertDialog.Builder builder = new AlertDialog.Builder(OutsGrid.this);

                builder.setTitle("No Data!!!");
                builder.setMessage(r.equals("Success") ? "Sorry No Data Found. Please check the selected options & try again" : r);

                builder.setCancelable(false);
                builder.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (!r.equals("Success")) {
                Toast.makeText(OutsGrid.this, r, Toast.LENGTH_LONG).show();
            }
            // Each key in fromwhere fills the view at the same index in viewswhere, so "B"
            // (invoice number) goes to out1 and "H" (bill days) to out7. The two arrays must keep
            // the same length and order.
            String[] fromwhere = {"B", "C", "D", "E", "F", "G","H"};
            int[] viewswhere = {R.id.out1, R.id.out2, R.id.out3, R.id.out4, R.id.out5, R.id.out6,R.id.out7};
            adapter = new SimpleAdapter(OutsGrid.this, prolist, R.layout.grid_outs, fromwhere, viewswhere);
            lstpro.setAdapter(adapter);
            TextView amt = (TextView) findViewById(R.id.textAmt);
            TextView ppay = (TextView) findViewById(R.id.textPartPay);
            TextView bal = (TextView) findViewById(R.id.textBal);
            TextView onacc = (TextView) findViewById(R.id.textOnacc);
            // st1 to st4 are only set after the whole result is read, so after a failure these
            // totals stay blank.
            amt.setText(st1);
            ppay.setText(st2);
            bal.setText(st3);
            onacc.setText(st4);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                // con is an outer field, and the finally block passes it to ConnectionClass.close
                // whatever the outcome.
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, pid);
                    ResultSet rs = stmt.executeQuery();
                    // Sums and count are zeroed here so the totals cover only this query's rows.
                    sum_billamt = 0;
                    sum_part = 0;
                    sum_bal = 0;
                    sum_onacc = 0;
                    count = 0;
                    while (rs.next()) {
                        count++;
                        Map<String, String> datanum = new HashMap<String, String>();
                        String invno = rs.getString("INVOICE_NO");
                        String date = rs.getString("INVOICE_DATE");
                        date = reFormatDate(date);
                        // JDBC getFloat returns 0 for a SQL NULL. "%,.2f" groups thousands and
                        // keeps two decimals, so 1234.5 becomes "1,234.50", with separators taken
                        // from the default locale.
                        Float invoice = rs.getFloat("INVOICE_AMT");
                        String amount = String.format("%,.2f", invoice);

                        Float partpay = rs.getFloat("PART_AMT");
                        String part_pay = String.format("%,.2f", partpay);
                        Float bal = rs.getFloat("BALANCE_AMT");
                        String bal1 = String.format("%,.2f", bal);
                        Float onacc = rs.getFloat("ONACCOUNT_AMT");
                        String onacc1 = String.format("%,.2f", onacc);
                        String bildays = Integer.toString(rs.getInt("BILDAYS"));
                        // The totals re-read the columns as raw floats, not the rounded strings.
                        sum_billamt = sum_billamt + rs.getFloat("INVOICE_AMT");
                        sum_part = sum_part + rs.getFloat("PART_AMT");
                        sum_bal = sum_bal + rs.getFloat("BALANCE_AMT");
                        sum_onacc = sum_onacc + rs.getFloat("ONACCOUNT_AMT");
                        datanum.put("B", invno);
                        datanum.put("C", date);
                        datanum.put("D", amount);
                        datanum.put("E", part_pay);
                        datanum.put("F", bal1);
                        datanum.put("G", onacc1);
                        datanum.put("H", bildays);
                        prolist.add(datanum);
                    }
                    // "Success" is set only after every row has been read, and onPostExecute
                    // checks for this exact text.
                    z = "Success";
                    st1 = String.format("%,.2f", sum_billamt);
                    st2 = String.format("%,.2f", sum_part);
                    st3 = String.format("%,.2f", sum_bal);
                    st4 = String.format("%,.2f", sum_onacc);
                }
            } catch (Exception ex) {
                // Any exception, including one thrown by reFormatDate, replaces the result with
                // this message. Rows already added to prolist stay there and are still displayed.
                z = "Error retrieving data from table " + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }

    }

    // Turns "yyyy-MM-dd hh:mm..." into "dd-MM-yyyy"
    public String reFormatDate(String date){
        // The year is the text before the first hyphen and the month the text before the second.
        // The day runs up to the first space after that, so "YYYY-MM-DD hh:mm" becomes
        // "DD-MM-YYYY".
        String yr = date.substring(0, date.indexOf("-"));
        String dt = date.substring(date.indexOf("-") + 1);
        String m = dt.substring(0, dt.indexOf("-"));
        dt = dt.substring(dt.indexOf("-") + 1);
        // An input with fewer than two hyphens or no space after the day makes indexOf return -1,
        // and substring then throws StringIndexOutOfBoundsException.
        String d = dt.substring(0, dt.indexOf(" "));
        d = d + "-" + m + "-" + yr;

        return d;
    }

}
