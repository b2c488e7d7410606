/*
 * Shows a filtered order report and shares it as a PDF. onCreate reads server settings from shared
 * preferences and filter values from the launching intent, builds a parameterized query over
 * web_so limited to a date range, and starts OrderListFillList, which loads rows into ClassOrder
 * objects in arrayOrderList on a background thread. onPostExecute binds that list to the ListView
 * through AdapterListOrder and wires the share button. A tap rebuilds share_list from the loaded
 * orders, and choosing PDF writes an A4 table with iText and hands it to a send chooser.
 * queryParams must stay in the same order as the ? placeholders in query, because doInBackground
 * binds them by position.
 */
package normelin.com.valjiRetailer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import normelin.com.valjiRetailer.ClassFiles.ClassOrder;
import normelin.com.valjiRetailer.helper.TextUtilsHelper;
import normelin.com.valjiRetailer.permission.FileUtils;
import normelin.com.valjiRetailer.permission.PermissionsChecker;

public class OrderListActivity extends AppCompatActivity {
    //UI Variables
    ProgressBar progressBar;
    ListView listOrder;
    ImageButton btnShare;
    PermissionsChecker checker;

    //Selected Filter Variables
    String selected_pid = "", selected_oid = "", selected_qid = "", selected_did = "", selected_sid = "";

    /**
     * Display names passed with the filter ids: partyValue becomes the title, while statusValue
     * and orderValue are compared by value against statusname and ref_ord_no. After onCreate,
     * dateFrom and dateTo hold yyyyMMdd text.
     */
    String partyValue = "",designValue = "",qualityValue = "",statusValue = "",orderValue = "",dateFrom = "",dateTo = "";

    //Other Variables
    Connection con;
    ConnectionClass connectionClass;
    String query;
    /**
     * Values bound in order to the ? placeholders of query; each filter that adds a placeholder
     * adds its value in the same step.
     */
    List<String> queryParams = new ArrayList<>();
    Context mContext;


    float sumpcs = 0, sumqty = 0;
    ArrayList<ClassOrder> arrayOrderList = new ArrayList<>();

    /**
     * Rows of cell text for the PDF; index 0 is the header row and each later row is one order in
     * arrayOrderList order.
     */
    List<ArrayList<String>> share_list = new ArrayList<ArrayList<String>>();
    DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Connection settings passed to ConnectionClass.CONN; after onCreate, ip holds the host plus
     * ":port" when a port is stored.
     */
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        //Retrieving server details from shared preferences
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        ip = prefs.getString("servername", "");
        portnum = prefs.getString("portnum", "");
        // An empty port leaves ip as the bare host; host "srv" with port "1500" becomes
        // "srv:1500".
        if (!portnum.equals(""))
            ip +=":"+portnum;
        uname = prefs.getString("dtuser", "");
        dbname = prefs.getString("databasename", "");
        dbpassword = prefs.getString("dtpsw", "");

        //fetch data from intent
        selected_pid = getIntent().getStringExtra("pid");
        selected_oid = getIntent().getStringExtra("oid");
        selected_qid = getIntent().getStringExtra("qid");
        selected_did = getIntent().getStringExtra("did");
        selected_sid = getIntent().getStringExtra("sid");
        partyValue = getIntent().getStringExtra("pname");
        orderValue = getIntent().getStringExtra("oname");
        designValue = getIntent().getStringExtra("dname");
        statusValue = getIntent().getStringExtra("sname");
        qualityValue = getIntent().getStringExtra("qname");
        dateTo = getIntent().getStringExtra("dateTo");
        // OrdDate is read back as yyyyMMdd text (see parseDateToddMMyyyy), so the bounds are
        // converted to the same form; in that form string order matches date order, which the >=
        // and <= comparisons rely on.
        dateTo = formatDate(dateTo);
        dateFrom = getIntent().getStringExtra("dateFrom");
        dateFrom = formatDate(dateFrom);


        TextView txtTitle = findViewById(R.id.txtTitle);

        // A chosen party names the screen; with no party the generic title is shown.
        if (txtTitle != null && !"".equals(partyValue)) {
            txtTitle.setText(partyValue);
        } else {
            txtTitle.setText("Order Report");
        }

        //Build query filters; values are bound as parameters
        String tempQuery = "";
        queryParams.clear();

        // Each filter appends its clause and its value together, so the Nth ? always lines up with
        // the Nth entry of queryParams.
        if (!selected_qid.equals("")) { tempQuery += " AND qualityid=?"; queryParams.add(selected_qid); }
        if (!statusValue.equals("")) { tempQuery += " AND statusname=?"; queryParams.add(statusValue); }
        if (!orderValue.equals("")) { tempQuery += " AND ref_ord_no=?"; queryParams.add(orderValue); }
        if (!selected_pid.equals("")) { tempQuery += " AND partyid=?"; queryParams.add(selected_pid); }

        // The constant 1=1 condition lets every filter clause start with " AND" whether or not any
        // filter came before it.
        query = "select * from web_so where 1=1" + tempQuery;
        // The design clause goes after the others in both the SQL and queryParams, so positional
        // binding still matches.
        if (!selected_did.equals("")) { query += " AND designid=?"; queryParams.add(selected_did); }

        // Both date bounds are inclusive and always bound last. With only a party filter the query
        // is "select * from web_so where 1=1 AND partyid=? and OrdDate>=? and OrdDate<=? order by
        // OrdDate", with params [pid, dateFrom, dateTo].
        query +=" and " +
                "OrdDate>=? and  OrdDate<=?"+
                " order by OrdDate";
        queryParams.add(dateFrom);
        queryParams.add(dateTo);
        Log.d("query=",query);
        //Linking UI Components
        progressBar = findViewById(R.id.progressBar);
        listOrder = findViewById(R.id.listOrder);
        btnShare = findViewById(R.id.imgShare);

        //Other Instantiations
        connectionClass = new ConnectionClass();
        checker = new PermissionsChecker(this);
        mContext = getApplicationContext();

        //Runs async task
        new OrderListFillList().execute(query);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Called from onPostExecute, so the share button only acts once a load has finished. Each
     * click rebuilds share_list from arrayOrderList before the dialog opens, so the export
     * reflects the rows currently held.
     */
    public void sharePdfFunction() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareFilterData();

                final AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
                builder.setMessage("Please Select Option").setCancelable(true).setPositiveButton("PDF", new

                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Creates the parent directory of a path built from
                                // FileUtils.getAppPath and the "title" extra; requireNonNull
                                // throws if that path has no parent.
                                File parentDir = Objects.requireNonNull(new File(FileUtils.getAppPath(mContext)
                                        + getIntent().getStringExtra("title") + ".pdf").getParentFile());
                                parentDir.mkdirs();

                                try {
                                    createPdfnew();
                                } catch (IOException | DocumentException e) {
                                    // Failures while writing the PDF are shown to the user as a
                                    // long toast and leave the screen as it was.
                                    e.printStackTrace();
                                    Toast.makeText(OrderListActivity.this, "Error- " + e, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
    }

    /**
     * Builds the PDF from share_list and opens a share chooser for it. The file name carries a
     * -yyyyMMdd-HHmmss stamp, so exports made in different seconds get separate files.
     */
    public void createPdfnew() throws IOException, DocumentException {
        // With no orders there is nothing to share, and no file is opened.
        if (share_list.isEmpty()) return;
        String timeStamp = new SimpleDateFormat("-yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "OrderStatus" + timeStamp + ".pdf";
        // getUriForFile below only accepts files under a path configured for the package's
        // ".fileprovider" authority; otherwise it throws IllegalArgumentException, which is not
        // caught here.
        File file = new File(getExternalFilesDir(null), fileName);
        FileOutputStream pdfFile = new FileOutputStream(file);
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, pdfFile);
        document.open();

        // share_list holds the header row at index 0. shareFilterData adds that header only
        // when at least one order exists; with an empty list the method returned above.
        int columnCount = share_list.get(0).size();
        PdfPTable table = new PdfPTable(columnCount);

        // Columns share the page width equally; A4 is 595 points wide, so the ten columns from
        // shareFilterData are 59.5 points each.
        float pageWidth = PageSize.A4.getWidth();
        float[] columnWidths = new float[columnCount];
        Arrays.fill(columnWidths, pageWidth / columnCount);
        table.setWidths(columnWidths);
        table.setTotalWidth(pageWidth);
        table.setLockedWidth(true);

        ArrayList<String> headersl = share_list.get(0);
        for (int i = 0; i < headersl.size(); i++) {
            PdfPCell cell = new PdfPCell(new Phrase(headersl.get(i)));
            if (i >= 0 && i < columnCount) {
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            }
            table.addCell(cell);
        }

        // Marks the first row as a header so iText repeats it at the top of every page the table
        // spans.
        table.setHeaderRows(1);

        // Body rows start at index 1, one PDF row per loaded order, each cell added as plain text.
        for (int i = 0; i < share_list.size() - 1; i++) {
            ArrayList<String> bodyList = share_list.get(i + 1);
            for (int j = 0; j < bodyList.size(); j++) {
                table.addCell(bodyList.get(j));
            }
        }

        document.add(table);
        document.close();
        // The document is closed first so iText writes the remaining content before the stream is
        // closed.
        pdfFile.close();

        Uri path = FileProvider.getUriForFile(OrderListActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        sendIntent.putExtra(Intent.EXTRA_STREAM, path);
        // Lets the app the user picks read the content URI without needing storage permission.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Rebuilds share_list from arrayOrderList. The header is added inside the loop when i is 0, so
     * an empty order list leaves share_list empty and createPdfnew returns without writing a file.
     */
    private void shareFilterData() {
        share_list.clear();
        for (int i = 0; i < arrayOrderList.size(); i++) {
            ArrayList<String> temp = new ArrayList<>();
            if (i == 0) {
                ArrayList<String> head = new ArrayList<>();
                head.add("MsgNo");
                head.add("Date");
                head.add("Quality");
                head.add("Design");
                head.add("Unit");
                head.add("Qty");
                head.add("DspQty");
                head.add("Balance");
                head.add("Status");
                head.add("Verify");

                share_list.add(head);
            }
            temp.add(arrayOrderList.get(i).getMsgNo());
            temp.add(arrayOrderList.get(i).getDate());
            temp.add(arrayOrderList.get(i).getQuality());
            temp.add(arrayOrderList.get(i).getDesign());

            temp.add(arrayOrderList.get(i).getUnit());
            // Qty, DspQty and Balance are numeric text (read with getFloat, null as 0). With
            // "#.##", 12.50 shows as "12.5", 3.0 as "3" and 2.456 as "2.46".
            temp.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getQty())));
            temp.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getDspqty())));
            temp.add(decimalFormat.format(Float.parseFloat(arrayOrderList.get(i).getBalance())));
            temp.add(arrayOrderList.get(i).getStatus());
            temp.add(arrayOrderList.get(i).getVerify());
            share_list.add(temp);
        }
    }

    // Order Status Report Async Task
    public class OrderListFillList extends AsyncTask<String, String, String> {

        //Class Variables
        String resultMessage = "";

        //On Pre Execute Method
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // load.
            progressBar.setVisibility(View.VISIBLE);
        }

        //After Execution Method
        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Any result other than "Success" is one of the error texts from doInBackground and is
            // shown as a toast. The adapter is still set, showing whatever rows were added before
            // a failure, possibly none.
            if (!"Success".equals(result))
                Toast.makeText(OrderListActivity.this, result, Toast.LENGTH_LONG).show();
            AdapterListOrder arrayOrderAdapter = new AdapterListOrder((OrderListActivity.this), arrayOrderList);
            listOrder.setAdapter(arrayOrderAdapter);

            //to get share pdf list for order
            sharePdfFunction();
        }

        //Code to run in background
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread and appends rows to arrayOrderList, which onCreate creates
            // empty and loads once. The same list is read by the adapter and by shareFilterData
            // after onPostExecute.
            String query = strings[0];

            try { //Checking Connection to SQL server
                // con is stored in the activity field so the finally block can close it whether
                // the query succeeds or throws.
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                // A null connection is reported as a connection failure, and the list stays
                // empty; onPostExecute shows the message.
                if (con == null) {
                    resultMessage = "Error in connection with SQL server";
                } else {
                    Log.d("query ===",query);
                    //Fetching list of orders
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    // JDBC parameters are 1-based, so queryParams index i binds to placeholder i +
                    // 1.
                    for (int i = 0; i < queryParams.size(); i++) {
                        preparedStatement.setString(i + 1, queryParams.get(i));
                    }

                    // Any SQL or parsing exception from here on ends the loop; rows already added
                    // stay in arrayOrderList and the result becomes the generic retrieval error.
                    ResultSet rs = preparedStatement.executeQuery();

                    while (rs.next()) {
                        ClassOrder order = new ClassOrder();

                        order.setMsgNo(rs.getString("Ref_Ord_No"));
                        // OrdDate is shown as dd-MM-yyyy; text that does not parse as yyyyMMdd
                        // gives a null date string for that row.
                        order.setDate(parseDateToddMMyyyy(rs.getString("OrdDate")));
                        order.setQuality(rs.getString("Quality"));
                        order.setDesign(rs.getString("Design"));
                        order.setUnit(rs.getString("unit"));
                        // getFloat reads a null value as 0, so every row holds numeric text.
                        order.setQty(String.valueOf(rs.getFloat("qty")));
                        order.setDspqty(String.valueOf(rs.getFloat("dspqty")));
                        order.setBalance(String.valueOf(rs.getFloat("balance")));
                        // The Status shown in the list and the PDF is taken from the statusid
                        // column, not statusname, which the status filter uses.
                        order.setStatus(rs.getString("statusid"));
                        order.setVerify(rs.getString("verify"));

                        arrayOrderList.add(order);
                    }

                    //Returning Success message
                    resultMessage = "Success";
                }
            } catch (Exception ex) {
                //Returning Failure Message
                resultMessage = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }

            return resultMessage;
        }
    }

    //ListView adapter for order rows
    public class AdapterListOrder extends ArrayAdapter<ClassOrder> {
        public Context mContext;
        public ImageView imgremovemember;
        ArrayList<ClassOrder> arraylist = new ArrayList<>();

        public AdapterListOrder(Context context, ArrayList<ClassOrder> array) {
            super(context, R.layout.list_order_status, array);
            this.mContext = context;
            this.arraylist = array;

        }

        @Override
        public void clear() {
            arraylist.clear();
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public ClassOrder getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Inflates a fresh row on every call instead of reusing the recycled view argument, so
            // each call costs a full inflate of list_order_status.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(R.layout.list_order_status, null);

            ClassOrder orderDetails = arraylist.get(position);

            TextView txtMsgNo = listView.findViewById(R.id.txtMsgNo);
            TextView txtDate = listView.findViewById(R.id.txtDate);
            TextView txtQuality = listView.findViewById(R.id.txtQuality);
            TextView txtDesign = listView.findViewById(R.id.txtDesign);
            TextView txtUnit = listView.findViewById(R.id.txtUnit);
            TextView txtQty = listView.findViewById(R.id.txtQty);
            TextView txtDspQty = listView.findViewById(R.id.txtDspQty);
            TextView txtBalance = listView.findViewById(R.id.txtBalance);
            TextView txtStatus = listView.findViewById(R.id.txtStatus);
            TextView txtVerify = listView.findViewById(R.id.txtVerify);

            txtMsgNo.setText("MsgNo: " + orderDetails.getMsgNo());
            txtDate.setText("Date: " + orderDetails.getDate());
            txtQuality.setText("Quality: " + orderDetails.getQuality());
            txtDesign.setText("Design: " + orderDetails.getDesign());
            txtUnit.setText("Unit: " + orderDetails.getUnit());
            // These are the same numeric rules as the PDF export; qty, dspqty and balance were
            // read with getFloat, so a null value shows as 0.
            txtQty.setText("Qty: " + decimalFormat.format(Float.parseFloat(orderDetails.getQty())));
            txtDspQty.setText("DspQty: " + decimalFormat.format(Float.parseFloat(orderDetails.getDspqty())));
            txtBalance.setText("Balance: " + decimalFormat.format(Float.parseFloat(orderDetails.getBalance())));
            txtStatus.setText("Status: " + orderDetails.getStatus());
            txtVerify.setText("Verify: " + orderDetails.getVerify());

            // The same label-and-value strings set above are passed again, with each TextView, to
            // TextUtilsHelper.setBoldTextBeforeColon.
            TextUtilsHelper.setBoldTextBeforeColon(txtMsgNo, "MsgNo: " + orderDetails.getMsgNo());
            TextUtilsHelper.setBoldTextBeforeColon(txtDate, "Date: " + orderDetails.getDate());
            TextUtilsHelper.setBoldTextBeforeColon(txtQuality, "Quality: " + orderDetails.getQuality());
            TextUtilsHelper.setBoldTextBeforeColon(txtDesign, "Design: " + orderDetails.getDesign());

            TextUtilsHelper.setBoldTextBeforeColon(txtUnit, "Unit: " + orderDetails.getUnit());
            TextUtilsHelper.setBoldTextBeforeColon(txtQty, "Qty: " + decimalFormat.format(Float.parseFloat(orderDetails.getQty())));
            TextUtilsHelper.setBoldTextBeforeColon(txtDspQty, "DspQty: " + decimalFormat.format(Float.parseFloat(orderDetails.getDspqty())));
            TextUtilsHelper.setBoldTextBeforeColon(txtBalance, "Balance: " + decimalFormat.format(Float.parseFloat(orderDetails.getBalance())));
            TextUtilsHelper.setBoldTextBeforeColon(txtStatus, "Status: " + orderDetails.getStatus());
            TextUtilsHelper.setBoldTextBeforeColon(txtVerify, "Verify: " + orderDetails.getVerify());

            listView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return listView;

        }
    }

    /**
     * Turns day-month-year text with dashes into yyyyMMdd. Anything up to and including the first
     * space is dropped; with no space, indexOf returns -1 and the whole string is kept. Day and
     * month are left-padded to two digits, so day "5" and month "3" become "05" and "03". The year
     * is whatever follows the second dash, unpadded. Input with fewer than two dashes throws
     * StringIndexOutOfBoundsException.
     */
    public String formatDate(String strDate) {
        String day, month, year, temp;

        temp = strDate.substring(strDate.indexOf(" ") + 1);
        day = temp.substring(0, temp.indexOf("-"));
        if (day.length() < 2) {
            day = "0" + day;
        }

        temp = temp.substring(temp.indexOf("-") + 1);
        month = temp.substring(0, temp.indexOf("-"));
        if (month.length() < 2) {
            month = "0" + month;
        }

        temp = temp.substring(temp.indexOf("-") + 1);
        year = temp;

        return year + month + day;
    }
    /**
     * Turns "d-M-y rest" into "y-M-d". Day and month are kept as written, without padding, and the
     * year must be followed by a space, or substring throws StringIndexOutOfBoundsException.
     */
    public String reFormatDate(String strDate) {
        String day, month, year, temp;

        day = strDate.substring(0, strDate.indexOf("-"));

        temp = strDate.substring(strDate.indexOf("-") + 1);
        month = temp.substring(0, temp.indexOf("-"));

        temp = temp.substring(temp.indexOf("-") + 1);
        year = temp.substring(0,temp.indexOf(" "));
        return year + "-" + month + "-" + day;
    }
    /**
     * Converts yyyyMMdd text to dd-MM-yyyy using default-locale, lenient SimpleDateFormat
     * instances. A ParseException is printed and null is returned. A null argument makes parse
     * throw NullPointerException, which is not caught here; in doInBackground that ends the load
     * with the retrieval error.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyyMMdd";
        String outputPattern = "dd-MM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String outputDateStr = null;

        try {
            date = inputFormat.parse(time);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

}
