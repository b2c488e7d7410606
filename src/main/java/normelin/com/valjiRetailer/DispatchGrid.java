/*
 * Shows a dispatch report screen. It turns the filter values passed in the launching Intent into a
 * parameterised query on web_dsp, runs that query on a background task and shows each row in a
 * ListView. It also keeps each row as a ClassDispatch so the share button can rebuild the rows as
 * a table. The share button lays that table out as an A4 PDF and hands it to a share chooser. The
 * share handler is only attached after loading finishes, so sharing always works on the fetched
 * rows.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import normelin.com.valjiRetailer.ClassFiles.ClassDispatch;
import normelin.com.valjiRetailer.permission.FileUtils;
import normelin.com.valjiRetailer.permission.PermissionsChecker;

public class DispatchGrid  extends AppCompatActivity {
    ImageButton btnShare;
    Context mContext;
    /**
     * Filter values taken from the launching Intent in onCreate. An empty string means the filter
     * is not applied. The two dates are held in the yyyyMMdd form that formatDate produces.
     */
    String selected_pid = "", selected_oid = "", selected_qid = "", selected_did = "",designValue="",qualityValue="",orderValue="",partyValue="",dateFrom="",dateTo="";
    float sumpcs = 0, sumqty = 0;
    PermissionsChecker checker;
    /**
     * Filled once per query in doInBackground, and read by shareFilterData each time the share
     * button is pressed.
     */
    ArrayList<ClassDispatch> arrayDispatchList = new ArrayList<>();
    SimpleAdapter adapter;
    /**
     * Row 0 holds the column titles and every later row holds one dispatch record, all with the
     * same ten columns. createPdfnew depends on this shape.
     */
    List<ArrayList<String>> share_list = new ArrayList<>();
    /**
     * Drops trailing zeros in Pcs and Mtr for the PDF, so 12.50 becomes "12.5" and 3.0 becomes
     * "3".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    // declaring server variables
    Connection con;
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = ""; // Declaring Server ip, username, database name and password

    ConnectionClass connectionClass;
    String query;
    // values bound, in order, to the ? placeholders of query
    List<String> queryParams = new ArrayList<>();
    ListView lstpro;
    ProgressBar pbbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_dispatch);

        // Server Details
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        // When a port is stored, it is appended to the host as "host:port" before the connection
        // is opened.
        ip = sharedpreferences.getString("servername", "");
        portnum = sharedpreferences.getString("portnum", "");
        if(!portnum.equals("")){
            ip = ip+":"+portnum;
        }
        uname = sharedpreferences.getString("dtuser", "");
        dbname = sharedpreferences.getString("databasename", "");
        dbpassword = sharedpreferences.getString("dtpsw", "");

        // getStringExtra returns null for a missing extra, and the equals checks below then throw.
        // Every caller must therefore supply all these extras, using an empty string for "no
        // filter".
        selected_pid = getIntent().getStringExtra("pid");
        selected_oid = getIntent().getStringExtra("oid");
        selected_qid = getIntent().getStringExtra("qid");
        selected_did = getIntent().getStringExtra("did");
        partyValue = getIntent().getStringExtra("pname");
        orderValue = getIntent().getStringExtra("oname");
        designValue = getIntent().getStringExtra("dname");
        dateTo = getIntent().getStringExtra("dateTo");
        // Converts a value such as "Tue 7-9-YYYY" into "YYYY0907" so it can be bound to the
        // Challan_dt range.
        dateTo = formatDate(dateTo);
        dateFrom =  getIntent().getStringExtra("dateFrom");
        dateFrom = formatDate(dateFrom);
        qualityValue = getIntent().getStringExtra("qname");

        TextView textView = findViewById(R.id.textView2);
        textView.setText("Dispatch Report");
        String various="";
        // Each optional filter adds its clause and its value together, so the list order matches
        // the order of the ? marks. For example, a quality and a party give " AND qualityid=? AND
        // partyid=?" with values [qid, pid, dateFrom, dateTo]. The order filter binds the "oname"
        // extra, not "oid".
        queryParams.clear();
        if (!selected_qid.equals("")) {  various=various + " AND qualityid=?"; queryParams.add(selected_qid);  }
        if (!orderValue.equals("")) {  various=various + " AND ref_order_no=?"; queryParams.add(orderValue);  }
        if (!selected_pid.equals("")) {  various=various + " AND partyid=?"; queryParams.add(selected_pid);  }
        if (!selected_did.equals("")) {  various=various + " AND designid=?"; queryParams.add(selected_did);  }

        query = "select * from web_dsp WHERE 1=1 " + various + " and Challan_dt>=? and challan_dt<=? order by challan_dt";
        // The two date values are added last because their placeholders come after all the
        // optional clauses in the query text.
        queryParams.add(dateFrom);
        queryParams.add(dateTo);
        Log.d("query=", query);

        lstpro = findViewById(R.id.outlist);
        pbbar = findViewById(R.id.pbbar);
        pbbar.setVisibility(View.GONE);

        checker = new PermissionsChecker(this);
        mContext = getApplicationContext();
        btnShare = findViewById(R.id.imgShare);

        // Loading starts as soon as the screen is created. The list and the share button are set
        // up only in onPostExecute.
        new FillList().execute("");

    }

    /**
     * Drops everything up to the first space (the whole string is used if there is none), then
     * reads day-month-year split on '-'. Day and month are padded to two digits and the result is
     * joined as year, month, day with no separators. For example, "X 5-3-YYYY" gives "YYYY0305".
     * The input must contain at least two '-' characters, or substring throws.
     */
    public String formatDate(String date){
        String retdate = date.substring(date.indexOf(" ")+1);
        String date_month_year = retdate;
        String date_str = date_month_year.substring(0,date_month_year.indexOf("-"));
        if (date_str.length() < 2) { date_str = "0" + date_str; }
        date_month_year = date_month_year.substring(date_month_year.indexOf("-")+1);
        String month_str =  date_month_year.substring(0,date_month_year.indexOf("-"));
        if (month_str.length() < 2) { month_str = "0" + month_str; }
        date_month_year = date_month_year.substring(date_month_year.indexOf("-")+1);

        retdate = date_month_year +  month_str + date_str;
        return retdate;
    }

    /**
     * Turns "dd-mm-yyyy rest" into "yyyy-mm-dd" with no padding, so "5-3-YYYY 00:00" gives
     * "YYYY-3-5". A space must follow the year, or substring throws. A null input throws too, and
     * doInBackground catches that.
     */
    public String reFormatDate(String date){
        String retdate = date;
        String date_str = retdate.substring(0,retdate.indexOf("-"));
        retdate = retdate.substring(retdate.indexOf("-")+1);

        String month_str = retdate.substring(0,retdate.indexOf("-"));
        retdate = retdate.substring(retdate.indexOf("-")+1);

        String year_str = retdate.substring(0,retdate.indexOf(" "));
        retdate = year_str + "-" + month_str + "-" + date_str;
        return retdate;
    }

    public void sharePdfFunction(){

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The table is rebuilt from arrayDispatchList on every click, so it always
                // reflects the last load.
                shareFilterData();
                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchGrid.this);
                builder.setMessage("Please Select Option").setCancelable(true)
                        .setPositiveButton("PDF", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pdfPath = FileUtils.getAppPath(mContext) + getIntent().getStringExtra("title") + ".pdf";
                                // requireNonNull throws if the computed path has no parent
                                // directory. createPdfnew writes its own file into
                                // getExternalFilesDir, not into this path.
                                Objects.requireNonNull(new File(pdfPath).getParentFile()).mkdirs();
                                try {
                                    createPdfnew();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(DispatchGrid.this, e.toString(), Toast.LENGTH_LONG).show();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                    Toast.makeText(DispatchGrid.this, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                AlertDialog alert = builder.create();

                alert.show();

            }
        });

    }

    public void createPdfnew() throws IOException, DocumentException {

        // The timestamp makes each export a new file rather than overwriting the previous one.
        String timeStamp = new SimpleDateFormat("-yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());

        File getExternalAppStorage = new File(getExternalFilesDir(null), "DispatchReport" + timeStamp  + ".pdf");
        FileOutputStream fos = new FileOutputStream(getExternalAppStorage);
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document,fos);
        document.open();


        // get(0) throws when share_list is empty. That happens when no records were loaded,
        // because the header row is only added along with the first record.
        int numColumns =share_list.get(0).size();
        PdfPTable pdfPTable = new PdfPTable(numColumns);
        // Marks the first row as the header, so iText repeats it at the top of each page.
        pdfPTable.setHeaderRows(1);
        float width = PageSize.A4.getWidth();
        float[] widths = new float[numColumns];
        // Splits the full page width evenly. With ten columns each gets 595 / 10 = 59.5 points,
        // and setLockedWidth keeps the table at exactly that total.
        Arrays.fill(widths, width / numColumns);
        pdfPTable.setWidths(widths);
        pdfPTable.setTotalWidth(width);
        pdfPTable.setLockedWidth(true);

        ArrayList<String> header = share_list.get(0);

        for (int i = 0; i < header.size(); ++i) {

            PdfPCell cell = new PdfPCell(new Phrase(header.get(i)));
            if(i >= 0 && i < numColumns) // Light gray background for the header cells
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            pdfPTable.addCell(cell);
        }

        // Starts from index 1 through k+1 so the header row is not written twice. Cells are added
        // row by row, and PdfPTable wraps them every numColumns cells.
        for (int k = 0; k<share_list.size()-1; k++){

            ArrayList<String> ROW = share_list.get(k+1);
            for (int i = 0; i < ROW.size(); ++i) {

                pdfPTable.addCell(ROW.get(i));
            }

        }

        document.add(pdfPTable);
        document.close();
        fos.close();

        // The authority must match the FileProvider declared for this package. The read-permission
        // flag lets the app the user picks open the file through that Uri.
        Uri path = FileProvider.getUriForFile(DispatchGrid.this, getApplicationContext().getPackageName() + ".fileprovider", getExternalAppStorage);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent,"Share"));

    }


    private void shareFilterData() {

        share_list.clear();
        for(int scount = 0; scount<arrayDispatchList.size();scount++){

            ArrayList<String> SINGLE = new ArrayList<>();

            // The header is inserted just before the first record, which keeps it at index 0.
            if(scount == 0) {
                ArrayList<String> COLUMNS = new ArrayList<>();
                COLUMNS.add("Chl-Invno"); //  A
                COLUMNS.add("Date");  //   B
                COLUMNS.add("MsgNo");  //    C
                COLUMNS.add("Quality");  //    D
                COLUMNS.add("Design");  //   E
                COLUMNS.add("Pcs");  //     H
                COLUMNS.add("Mtr");  //   I
                COLUMNS.add("Trsp");  //     J
                COLUMNS.add("Lrno");  //   K
                COLUMNS.add("LrDate");  //     L
                share_list.add(COLUMNS);
            }
            SINGLE.add(arrayDispatchList.get(scount).getInvoiceno()); //  A
            SINGLE.add(arrayDispatchList.get(scount).getDate());  //   B
            SINGLE.add(arrayDispatchList.get(scount).getMsgNo());  //    C
            SINGLE.add(arrayDispatchList.get(scount).getQuality());  //    D
            SINGLE.add(arrayDispatchList.get(scount).getDesign());  //   E
            // Pcs and Mtr hold the raw column strings, so they are parsed here. A non-numeric
            // value throws NumberFormatException out of the click handler.
            SINGLE.add(decimalFormat.format(Float.parseFloat(arrayDispatchList.get(scount).getPcs())));  //     H
            SINGLE.add(decimalFormat.format(Float.parseFloat(arrayDispatchList.get(scount).getMtr())));  //   I
            SINGLE.add(arrayDispatchList.get(scount).getTrsp());  //     J
            SINGLE.add(arrayDispatchList.get(scount).getLrno());  //   K
            SINGLE.add(arrayDispatchList.get(scount).getLrdate());  //     L
            share_list.add(SINGLE);
        }

    }


    // Called once the rows are loaded; DispatchListActivity shows arrayDispatchList as a list here.
    void showRows() {
    }

    /**
     * Runs the query off the main thread and fills prolist for the adapter. It also fills
     * arrayDispatchList for sharing. count records how many rows were read in full.
     */
    public class FillList extends AsyncTask<String,String,String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<>();
        int count=0;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // When no rows arrived, or an error was caught before the first row, a dialog that
            // cannot be dismissed is shown, with the error text in place of the no-data message,
            // and its OK button closes the screen. An error after some rows is shown as a toast.
            if(count==0){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DispatchGrid.this);
                builder.setTitle("No Data!!!");
                builder.setMessage(r.equals("Success") ? "Sorry No Data Found. Please check the selected options & try again" : r);
                builder.setCancelable(false);
                builder.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                // Remember, create doesn't show the dialog
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            } else if (!r.equals("Success")) {
                Toast.makeText(DispatchGrid.this, r, Toast.LENGTH_LONG).show();
            }

            // lets put values in proper position in list

            final String[] fromwhere = {"A", "B", "C", "D","E","H","I","J","K","L","M"};
            // Each key in fromwhere feeds the view at the same index in viewswhere. The keys must
            // match those put into datanum in doInBackground, so changing one array means changing
            // the other and the map keys too.
            final int[] viewswhere = { R.id.or1, R.id.or2, R.id.or4, R.id.or5, R.id.or8, R.id.or9, R.id.or10, R.id.or11, R.id.or12, R.id.or13, R.id.or14};
            adapter = new SimpleAdapter(DispatchGrid.this, prolist, R.layout.grid_dispatch, fromwhere, viewswhere);
            lstpro.setAdapter(adapter);
            showRows();
            // The share listener is attached only here, after arrayDispatchList has been filled.
            sharePdfFunction();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ConnectionClass cc = new ConnectionClass();
                // Opens the connection with the server details read in onCreate. A null connection
                // is reported through z, and no query is run. The connection is closed in finally.
                con = cc.CONN(ip,dbname,uname,dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    PreparedStatement statement = con.prepareStatement(query);
                    // JDBC parameters are 1-based, so list index p binds placeholder p + 1.
                    for (int p = 0; p < queryParams.size(); p++) {
                        statement.setString(p + 1, queryParams.get(p));
                    }
                    ResultSet rs = statement.executeQuery();
                    ArrayList data1 = new ArrayList();
                    sumpcs=0; sumqty=0;count=0;
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        String col_1 = rs.getString("challan_no");
                        String col_2 = rs.getString("Challan_dt");
                        String col_3 = rs.getString("Ref_Order_No");
                        String col_4 = rs.getString("Quality");
                        String col_5 = rs.getString("Design");
                        // Pieces are shown as an integer. Metres are parsed and shown with two
                        // decimals in the default locale, so 12.5 appears as "12.50".
                        String col_6 = Integer.toString(rs.getInt("piece"));
                        String col_7 = String.format("%.2f",Float.parseFloat(rs.getString("mtr")));
                        String col_8 = rs.getString("transport");
                        String col_9 = rs.getString("lrno");
                        String col_10 = rs.getString("lrdt");
                        String col_11 = rs.getString("invoice_no");

                         // Both dates are shown as yyyy-mm-dd. Any exception here, or anywhere in
                         // the loop, jumps to the catch below, and rows already added are kept;
                         // count only counts rows added in full.
                         String newlrdt = reFormatDate(col_10);
                         col_2 = reFormatDate(col_2);

                        datanum.put("A", col_1);
                        datanum.put("B", col_2);
                        datanum.put("C", col_3);
                        datanum.put("D", col_4);
                        datanum.put("E", col_5);
                        datanum.put("H", col_6);
                        datanum.put("I", col_7);
                        datanum.put("J", col_8);
                        datanum.put("K", col_9);
                        datanum.put("L", newlrdt);
                        datanum.put("M", col_11);
                        prolist.add(datanum);


                        // The same row is also stored as a ClassDispatch. Here the invoice field
                        // gets challan_no and the message number gets Ref_Order_No, and these are
                        // what the PDF shows.
                        ClassDispatch dispatch = new ClassDispatch();
                        dispatch.setInvoiceno(rs.getString("challan_no"));
                        dispatch.setDate(reFormatDate(rs.getString("Challan_dt")));
                        dispatch.setQuality(rs.getString("Quality"));
                        dispatch.setDesign(rs.getString("Design"));
                        dispatch.setPcs(rs.getString("piece"));
                        dispatch.setMtr(rs.getString("mtr"));
                        dispatch.setTrsp(rs.getString("transport"));
                        dispatch.setLrno(rs.getString("lrno"));
                        dispatch.setLrdate(reFormatDate(rs.getString("lrdt")));
                        dispatch.setMsgNo(rs.getString("Ref_Order_No"));
                        arrayDispatchList.add(dispatch);
                        count++;
                    }
                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                // The error text is returned as the task result, and onPostExecute shows it. count
                // still decides whether the dialog appears.
                z = "Error retrieving data from table "+ ex;
            }
            finally {
                ConnectionClass.close(con);
            }
            return z;
        }

    }



}
