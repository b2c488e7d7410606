/*
 * Loads an order report from the server and lists it on screen, with an option to share it as a
 * PDF table. onCreate reads connection settings from shared preferences and filter values from the
 * launching intent, then builds a parameterized query over web_so. It also fills queryParams in
 * the same order as the placeholders and starts FillList. FillList binds those values, fills both
 * the map list shown through the SimpleAdapter and arrayOrderList, then wires the share button.
 * Pressing share rebuilds share_list from arrayOrderList, and choosing PDF runs createPdfnew,
 * which writes an A4 table and opens a share chooser.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import normelin.com.valjiRetailer.ClassFiles.ClassOrder;
import normelin.com.valjiRetailer.permission.FileUtils;
import normelin.com.valjiRetailer.permission.PermissionsChecker;

public class OrderGrid extends AppCompatActivity {
    ConnectionClass connectionClass;
    Connection con;
    SimpleAdapter adapter;
    ProgressBar pbbar;
    ListView lstpro;
    /**
     * Filter ids and names from the intent; an empty string means that filter is not applied.
     */
    String selected_pid="",selected_oid="", selected_qid="",selected_did="",selected_sid="";
    /**
     * After formatDate, dateFrom and dateTo hold yyyyMMdd strings that are bound as the last two
     * query values.
     */
    String dateFrom="",dateTo="",designValue="",qualityValue="",statusValue="",orderValue="",partyValue="";
    String query;
    // Values bound to the query placeholders, in order
    List<String> queryParams = new ArrayList<>();
    float sumpcs=0,sumqty=0;
    ImageButton btnShare;
    /**
     * ip becomes "host:port" when a port is stored, and is passed to ConnectionClass.CONN together
     * with the database name and credentials.
     */
    String ip = "",portnum="",uname="",dbname="",dbpassword="";
    Context mContext;
    /**
     * One ClassOrder per result row, kept with raw values; it is the source for the PDF export,
     * not the on-screen list.
     */
    ArrayList<ClassOrder> arrayOrderList = new ArrayList<>();
    PermissionsChecker checker;
    /**
     * Row 0 is the header and each later row is one order; createPdfnew takes its column count
     * from row 0.
     */
    List<ArrayList<String>> share_list = new ArrayList<>();
    /**
     * "#.##" rounds to at most two decimals and drops trailing zeros, so 3.456 gives "3.46" and
     * 4.0 gives "4".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_order);

        // Missing keys fall back to "", so an unconfigured server yields empty connection values
        // and the load fails in FillList.
        SharedPreferences shpref = this.getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip=shpref.getString("servername","");
        portnum=shpref.getString("portnum","");
        // A stored port is joined with a colon, e.g. host "server" and port "1433" give
        // "server:1433".
        if (!portnum.equals("")){
            ip=ip+":"+portnum;
        }
        uname=shpref.getString("dtuser","");
        dbname=shpref.getString("databasename","");
        dbpassword=shpref.getString("dtpsw","");

        // Every filter extra is expected to be present, since the checks below call equals on it
        // directly.
        selected_pid=getIntent().getStringExtra("pid");
        selected_oid=getIntent().getStringExtra("oid");
        selected_qid=getIntent().getStringExtra("qid");
        selected_did=getIntent().getStringExtra("did");
        selected_sid=getIntent().getStringExtra("sid");
        partyValue=getIntent().getStringExtra("pname");
        orderValue=getIntent().getStringExtra("oname");
        designValue=getIntent().getStringExtra("dname");
        statusValue=getIntent().getStringExtra("sname");
        qualityValue=getIntent().getStringExtra("qname");
        dateTo=getIntent().getStringExtra("dateTo");
        // formatDate turns the passed "... d-M-y" text into yyyyMMdd, padding day and month to two
        // digits.
        dateTo=formatDate(dateTo);
        dateFrom=getIntent().getStringExtra("dateFrom");
        dateFrom=formatDate(dateFrom);

        TextView header = (TextView) findViewById(R.id.textView2);
        // Only the party branch is guarded by the null test; if the view is missing, the else
        // branch still calls setText on null.
        if (header!=null && !"".equals(partyValue)){
            header.setText(partyValue);
        }else {
            header.setText("Order Report");
        }

        // Each chosen filter appends one placeholder and adds its value to queryParams right away,
        // so value i matches placeholder i+1. For example, choosing only quality and party gives
        // [qid, pid, dateFrom, dateTo].
        String moreWhereQuery ="";

        if (!selected_qid.equals("")){
            moreWhereQuery+=" AND qualityid=?";
            queryParams.add(selected_qid);
        }

        if (!statusValue.equals("")){
            moreWhereQuery+=" AND statusname=?";
            queryParams.add(statusValue);
        }

        if (!orderValue.equals("")){
            moreWhereQuery+=" AND ref_ord_no=?";
            queryParams.add(orderValue);
        }

        if (!selected_pid.equals("")){
            moreWhereQuery+=" AND partyid=?";
            queryParams.add(selected_pid);
        }

        if (!selected_did.equals("")){
            moreWhereQuery+=" AND designid=?";
            queryParams.add(selected_did);
        }

        // "1=1" lets every optional filter start with AND; the two date placeholders come last,
        // matching the date values added after this line.
        query=("select * from web_so where 1=1" + moreWhereQuery +
                " and OrdDate>=? and  OrdDate<=? order by OrdDate");
        queryParams.add(dateFrom);
        queryParams.add(dateTo);
        Log.d("query=",query);
        lstpro = (ListView)findViewById(R.id.outlist);
        pbbar = (ProgressBar)findViewById(R.id.pbbar);
        pbbar.setVisibility(View.GONE);
        btnShare = (ImageButton)findViewById(R.id.imgShare);
        connectionClass = new ConnectionClass();
        checker = new PermissionsChecker(this);
        mContext=getApplicationContext();
        // Started only after query, queryParams, lstpro and pbbar are set, because the task's
        // methods read all of them.
        new FillList().execute("");

    }

    /**
     * Called from onPostExecute, so the share button responds only after a load attempt has
     * finished.
     */
    public void sharePdfFunction(){
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // share_list is rebuilt from arrayOrderList on each press, before the option
                // dialog appears.
                shareFilterData();
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderGrid.this);
                builder.setMessage("Please Select Option")
                        .setCancelable(true)
                        .setPositiveButton("PDF", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requireNonNull throws if the built path has no parent directory;
                                // mkdirs then creates that directory if needed.
                                File pdfFile = Objects.requireNonNull(new File(FileUtils.getAppPath(mContext)
                                        + getIntent().getStringExtra("title")+".pdf").getParentFile());
                                pdfFile.mkdirs();
                                // An I/O or iText failure is reported in a toast instead of ending
                                // the activity.
                                try {
                                    createPdfnew();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(OrderGrid.this, "Error- " + e, Toast.LENGTH_LONG).show();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                    Toast.makeText(OrderGrid.this, "Error- " + e, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    public void createPdfnew() throws IOException, DocumentException {
        // With no orders (a failed load stays open) there is nothing to share.
        if (share_list.isEmpty()) return;
        //Create time stamp
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("-yyyyMMdd-HHmmss", Locale.getDefault() );
        Date date = new Date();
        // The timestamp gives each export its own name down to the second, in the form
        // "OrderStatus-yyyyMMdd-HHmmss.pdf".
        String timeStamp = timeStampFormat.format(date);
        // The file goes into the app's external files directory, which the FileProvider below must
        // expose for the share to work.
        File myFile = new File(getExternalFilesDir(null),"OrderStatus"+timeStamp+".pdf");
        FileOutputStream fileOutputStream = new FileOutputStream(myFile);
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, fileOutputStream);
        document.open();
        //Create table
        int number_of_column = share_list.get(0).size();
        PdfPTable table = new PdfPTable(number_of_column);
        float pageWidth = PageSize.A4.getWidth();
        float[] spread_width = new float[number_of_column];
        // Columns share the page width equally; an A4 page is 595 points wide, so each of ten
        // columns is 59.5 points.
        Arrays.fill(spread_width, pageWidth/number_of_column);
        table.setWidths(spread_width);
        table.setTotalWidth(pageWidth);
        // Locking the width makes iText use the absolute total width set above rather than a
        // percentage of the page.
        table.setLockedWidth(true);

        ArrayList<String> header_list = share_list.get(0);
        for (int i=0;i<header_list.size();i++){
            PdfPCell cell = new PdfPCell(new Phrase(header_list.get(i)));
            int header_cell = 0;
            // With header_cell at 0, the test holds for every index below the column count, so all
            // header cells get a grey background.
            if (i >= header_cell && i < number_of_column) {
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            }
            table.addCell(cell);
        }
        // Marking the first row as a header makes iText repeat it at the top of each page the
        // table spans.
        table.setHeaderRows(1);

        // Indexing with i+1 skips row 0, which was already added as the header.
        for (int i=0;i<share_list.size()-1;i++){
            ArrayList<String> shareList = share_list.get(i+1);
            for (int j=0;j<shareList.size();j++){
                table.addCell(shareList.get(j));
            }
        }
        //Table Work finished
        document.add(table);
        document.close();
        fileOutputStream.close();
        // The authority must match the FileProvider declared for the package; the read grant lets
        // the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".fileprovider",myFile);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    private void shareFilterData() {
        share_list.clear();
        for (int i = 0; i < arrayOrderList.size(); i++) {
            ArrayList<String> dataList = new ArrayList<>();
            // The header is added only while reading the first order, so an empty arrayOrderList
            // leaves share_list empty.
            if (i == 0) {
                ArrayList<String> header = new ArrayList<>();
                header.add("MsgNo");
                header.add("Date");
                header.add("Quality");
                header.add("Design");
                header.add("Unit");
                header.add("Qty");
                header.add("DspQty");
                header.add("Balance");
                header.add("Status");
                header.add("Verify");
                share_list.add(header);

            }
            dataList.add(arrayOrderList.get(i).getMsgNo());
            dataList.add(arrayOrderList.get(i).getDate());
            dataList.add(arrayOrderList.get(i).getQuality());
            dataList.add(arrayOrderList.get(i).getDesign());
            dataList.add(arrayOrderList.get(i).getUnit());
            // Qty, dispatched qty and balance are kept as strings in ClassOrder and reformatted
            // here to at most two decimals, e.g. "12.500" gives "12.5". They were read with
            // getFloat, so a null value in the database arrives as "0.0".
            dataList.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getQty())));
            dataList.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getDspqty())));
            dataList.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getBalance())));
            dataList.add(arrayOrderList.get(i).getStatus());
            dataList.add(arrayOrderList.get(i).getVerify());
            share_list.add(dataList);
        }
    }


    /**
     * Expects "y-M-d time" text, such as a timestamp with a space after the day, and returns
     * "d-M-y" without padding.
     */
    public String reFormatDate(String date){
        String year = date.substring(0,date.indexOf("-"));
        String temp = date.substring(date.indexOf("-")+1);
        String month = temp.substring(0,temp.indexOf("-"));
        temp = temp.substring(temp.indexOf("-")+1);
        String day = temp.substring(0,temp.indexOf(" "));
        return day+"-"+month+"-"+year;
    }

    public String formatDate(String date){
        // Drops everything up to the first space; with no space, indexOf returns -1 and the whole
        // string is kept.
        date = date.substring((date.indexOf(" "))+1);
        String day = date.substring(0,date.indexOf("-"));
        if(day.length() < 2)
            day = "0"+day;
        date = date.substring(date.indexOf("-")+1);
        String month = date.substring(0,date.indexOf("-"));
        if(month.length() < 2)
            month = "0"+month;
        date = date.substring(date.indexOf("-")+1);
        String year = date;
        return year+month+day;
    }
    /**
     * doInBackground runs the query off the UI thread; onPreExecute and onPostExecute run on the
     * UI thread and touch the views.
     */
    public class FillList extends AsyncTask<String,String,String>
    {
        /**
         * Result passed to onPostExecute: "Success", or an error message that is shown in a toast.
         */
        String z="";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        /**
         * Number of rows read; zero after a successful query triggers the no-data dialog.
         */
        int count = 0;
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            // A failed connection or query shows its error; otherwise no matching rows show this
            // dialog and close the activity when OK is pressed.
            if (!"Success".equals(r)){
                Toast.makeText(OrderGrid.this, r, Toast.LENGTH_LONG).show();
            }
            else if (count == 0){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(OrderGrid.this);
                builder.setTitle("No Data!!!");
                builder.setMessage("Sorry No Data Found. Please check the selected options & try again");
                builder.setCancelable(false);
                builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
            Log.d("result=",r);
            pbbar.setVisibility(View.GONE);
            // Each key maps to the view id at the same position; the keys must match those put
            // into each row map in doInBackground.
            String[] Layout_Columns = new String[]{"A","B","D","E","H","I","J","K","L","M"};
            adapter = new SimpleAdapter(OrderGrid.this, prolist, R.layout.grid_order_status,
                    Layout_Columns,new int[] {R.id.or1,R.id.or2,R.id.or4,R.id.or5,R.id.or8,R.id.or9,R.id.or10,R.id.or11,R.id.or12,R.id.or13});
            lstpro.setAdapter(adapter);
            // The adapter is set even after an error, so any rows read before the failure still
            // appear.
            sharePdfFunction();

        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null)
                {
                    // CONN returning null is reported as a connection error without running the
                    // query.
                    z = "Error in connection with SQL server";
                }
                else
                {
                    PreparedStatement ps = con.prepareStatement(query);
                    for (int i = 0; i < queryParams.size(); i++) {
                        // JDBC parameters are 1-based, so list index i binds placeholder i+1.
                        ps.setString(i + 1, queryParams.get(i));
                    }
                    ResultSet rs = ps.executeQuery();
                    ArrayList data1 = new ArrayList();
                    sumpcs=0;
                    sumqty=0;
                    count = 0;
                    while (rs.next())
                    {
                        count++;
                        Map<String, String> datanum = new HashMap<String, String>();
                        String p1,p2,p4,p5,p8,p9,p10,p11,p12,p13;
                        p1=rs.getString("Ref_Ord_No");
                        p2=rs.getString("quality");
                        p4=rs.getString("design");
                        p5=rs.getString("unit");
                        // Formatted with the default locale, so the decimal separator can change
                        // with the device language; the PDF export reads the values set on
                        // ClassOrder below instead.
                        p8=String.format("%.2f",rs.getFloat("qty"));
                        p9=String.format("%.2f",rs.getFloat("dspqty"));
                        p10=String.format("%.2f",rs.getFloat("balance"));
                        p11=rs.getString("statusid");
                        p12=rs.getString("verify");
                        String date = rs.getString("OrdDate");
                        // OrdDate must be yyyyMMdd text; parseDateToddMMyyyy returns null when it
                        // cannot be parsed.
                        date = parseDateToddMMyyyy(date);
                        p13=date;
                        datanum.put("A", p1);
                        datanum.put("B", p13);
                        datanum.put("D", p2);
                        datanum.put("E", p4);
                        datanum.put("H", p5);
                        datanum.put("I", p8);
                        datanum.put("J", p9);
                        datanum.put("K", p10);
                        datanum.put("L", p11);
                        datanum.put("M", p12);
                        prolist.add(datanum);

                        ClassOrder classOrder = new ClassOrder();
                        classOrder.setMsgNo(rs.getString("Ref_Ord_No"));
                        classOrder.setDate(parseDateToddMMyyyy(rs.getString("OrdDate")));
                        classOrder.setQuality(rs.getString("Quality"));
                        classOrder.setDesign(rs.getString("Design"));
                        classOrder.setUnit(rs.getString("unit"));
                        // String.valueOf keeps the raw float text, e.g. 12.5 becomes "12.5";
                        // shareFilterData parses and reformats it.
                        classOrder.setQty(String.valueOf(rs.getFloat("qty")));
                        classOrder.setDspqty(String.valueOf(rs.getFloat("dspqty")));
                        classOrder.setBalance(String.valueOf(rs.getFloat("balance")));
                        classOrder.setStatus(rs.getString("statusid"));
                        classOrder.setVerify(rs.getString("verify"));
                        arrayOrderList.add(classOrder);
                    }
                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                // Any failure, such as a missing date or column, stops the loop and leaves the rows
                // read so far in place.
                z = "Error- " + ex;
            }
            finally
            {
                // Runs on success, on error and when the connection was null.
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Converts yyyyMMdd text to dd-MM-yyyy, e.g. year y, month 03 and day 05 give "05-03-y". On a
     * ParseException it prints the trace and returns null.
     */
    public String parseDateToddMMyyyy(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        String outputDateStr = null;
        try {
            Date date = inputFormat.parse(time);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
}
