/*
 * Shows the stock for one quality and design and splits a requested quantity between ready stock
 * and work-in-progress. onCreate reads the server settings and the intent extras, builds a query
 * whose optional filters match the extras that are not empty, and starts FillList. FillList
 * connects on a worker thread, binds the filters, reads the rows and downloads each design's
 * image, keeping the values in its own fields. onPostExecute then shows either a dialog that
 * closes the screen or the figures and image, where tapping the image opens it in a zoomable
 * WebView.
 */
package normelin.com.valjiRetailer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockGrid extends AppCompatActivity {
    ProgressBar pbbar;
    String did;
    String qid = "";
    String designValue = null;
    String qualityValue = null;
    /**
     * Requested quantity from the intent; 0 when the extra is absent.
     */
    Integer quantity = 0;
    ListView lstpro;
    float sumpcs = 0, sumqty = 0;
    /**
     * Set by FillList on its worker thread and closed in its finally block, so it holds the last
     * connection opened.
     */
    Connection con;
    String sql = "";
    String query;
    ConnectionClass connectionClass;
    /**
     * Connection settings read from ServerDetails in onCreate and passed to ConnectionClass.CONN
     * by FillList.
     */
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "";
    SimpleAdapter adapter;
    ImageView bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_stock);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip = settings.getString("servername", "");
        portnum = settings.getString("portnum", "");
        // An empty port leaves the server name unchanged; otherwise a server S with port 1433
        // becomes S:1433.
        if (!portnum.equals(""))
            ip = ip + ":" + portnum;
        uname = settings.getString("dtuser", "");

        dbname = settings.getString("databasename", "");
        dbpassword = settings.getString("dtpsw", "");

        // did and qid are compared with equals below, so they must be present; an empty string
        // means no filter on that column.
        did = getIntent().getStringExtra("did");
        qid = getIntent().getStringExtra("qid");
        qualityValue = getIntent().getStringExtra("qname");
        designValue = getIntent().getStringExtra("dname");
        quantity = getIntent().getIntExtra("quantity", 0);

        TextView toolbarTitle = findViewById(R.id.textView2);
        // A missing or empty quality name shows the default title; a missing view is left alone.
        if (toolbarTitle != null && qualityValue != null && !qualityValue.equals("")) {
            toolbarTitle.setText(qualityValue);
        } else if (toolbarTitle != null) {
            toolbarTitle.setText("Stock Status");
        }
        // The values are bound as statement parameters in doInBackground
        if (!qid.equals("")) {
            sql = sql + " AND qualityid=?";
        }
        if (!did.equals("")) {
            sql = sql + " AND designid=?";
        }
        // The 1=1 lets every optional filter start with AND. With both ids set the query ends in
        // AND qualityid=? AND designid=? ORDER BY design; with neither it selects every row.
        query = "select * from web_stock where 1=1" + sql + " ORDER BY design";
        Log.d("query=", query);
        pbbar = findViewById(R.id.pbbar);
        pbbar.setVisibility(View.GONE);
        bm = findViewById(R.id.stkimg);
        // The task starts after pbbar and bm are found, because its callbacks use both.
        new StockGrid.FillList().execute("");
    }

    /**
     * Loads the stock rows off the main thread and fills the screen; its fields carry the results
     * from doInBackground to onPostExecute.
     */
    public class FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        String qty, wip;
        /**
         * Both are reset to false in doInBackground before any row is read.
         */
        Boolean dbfound = false, imgfound = false;
        Integer pid = 0;
        Bitmap fimg;
        /**
         * Keeps the image address of the last row read; tapping the image opens this address in a
         * WebView.
         */
        String url = "";

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // dbfound stays false when the connection fails, the query throws or no rows come
            // back; a failure shows its error instead of the no-data message. The dialog cannot
            // be cancelled, and OK closes the screen.
            if (!dbfound) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockGrid.this);
                alertDialogBuilder.setTitle("No Data!!!");
                alertDialogBuilder.setMessage(r.equals("Success") ? "Sorry No Data Found. Please check the selected options & try again" : r);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StockGrid.this.finish();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                // Splits the requested quantity between ready stock and work-in-progress. For
                // example, stock 30, wip 50 and 40 requested shows 30 and 10. With 100 requested,
                // the total 80 falls short, so it shows 30 and 50. With 20 requested, it shows 20
                // and "NA". A null Stock or Wip value was read as 0.
                Float q = Float.parseFloat(qty);
                Float w = Float.parseFloat(wip);
                Float t = q + w;
                // quantity goes through its text form to a Float for comparison. Results are shown
                // with Float.toString, so a stock of 30 appears as 30.0.
                Float iquantity = Float.parseFloat(quantity.toString());
                if (iquantity <= q) {
                    qty = iquantity.toString();
                    wip = "NA";
                } else if (t >= iquantity) {
                    qty = q.toString();
                    Float d = iquantity - q;
                    if (d > w) {
                        wip = w.toString();
                    } else {
                        wip = d.toString();
                    }
                } else {
                    qty = q.toString();
                    wip = w.toString();
                }
                TextView dsgntxt = (TextView) findViewById(R.id.dsgntext);
                TextView fqtatxt = (TextView) findViewById(R.id.fqtytext);
                TextView wiptxt = (TextView) findViewById(R.id.wiptext);

                dsgntxt.setText(designValue);
                fqtatxt.setText(qty);
                wiptxt.setText(wip);
                if (imgfound) {
                    // The bitmap is scaled to a fixed 500x500 without filtering, which ignores its
                    // aspect ratio. imgfound is only set when decodeStream returned a bitmap.
                    fimg = Bitmap.createScaledBitmap(fimg, 500, 500, false);
                    bm.setImageBitmap(fimg);

                    // Tapping the image opens a dialog titled with the quality name, showing a
                    // WebView on url, the same address the bitmap came from.
                    bm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(StockGrid.this);
                            builderSingle.setTitle(qualityValue);

                            WebView wv = new WebView(StockGrid.this);
                            wv.loadUrl(url);
                            wv.getSettings().setUseWideViewPort(true);
                            wv.getSettings().setLoadWithOverviewMode(true);
                            wv.getSettings().setBuiltInZoomControls(true);
                            // Scale 1 starts at the smallest zoom. Together with wide viewport and
                            // overview mode, the page fits the dialog, and the built-in controls
                            // let the user zoom in.
                            wv.setInitialScale(1);
                            wv.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Loading the link in this view and returning true keeps
                                    // navigation inside the dialog instead of passing it to
                                    // another app.
                                    view.loadUrl(url);
                                    return true;
                                }
                            });

                            builderSingle.setView(wv);

                            builderSingle.setNegativeButton("Close",  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.show();
                        }
                    });
                } else {
                    bm.setImageResource(R.drawable.noimage);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                ConnectionClass cc = new ConnectionClass();
                // The connection is kept in the con field so that the finally block can close it
                // on every path.
                con = cc.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement statement = con.prepareStatement(query);
                    // Parameters are bound in the order their clauses were appended: qualityid,
                    // then designid. index only advances after qid, so did goes to 1 when alone
                    // and to 2 after a quality.
                    int index = 1;
                    if (!qid.equals("")) {
                        statement.setString(index++, qid);
                    }
                    if (!did.equals("")) {
                        statement.setString(index, did);
                    }
                    ResultSet rs = statement.executeQuery();
                    Map<String, String> datanum;
                    sumpcs = 0;
                    sumqty = 0;
                    dbfound = false;
                    imgfound = false;
                    // Each row overwrites qty, wip, url and pid, so with several rows the screen
                    // shows the last one in design order.
                    while (rs.next()) {
                        datanum = new HashMap<String, String>();
                        Integer pro_id = rs.getInt("designid");
                        String pro_name = rs.getString("Design");
                        // The address joins the pdfip setting, the /images/134 path and the design
                        // id, so design id 7 gives a file named 1347.jpg under /images.
                        url = "http://" + ConnectionClass.setting("pdfip") + "/images/134" + pro_id.toString() + ".jpg";
                        Log.d("url=", url);
                        // The image is downloaded on this worker thread for each row.
                        // try-with-resources closes the stream, and a failure is only logged,
                        // leaving fimg and imgfound as they were.
                        try (InputStream in = new URL(url).openStream()) {
                            fimg = BitmapFactory.decodeStream(in);
                            imgfound = fimg != null;
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                        String pro_qty = rs.getString("Stock");
                        String catid = rs.getString("Quality");
                        wip = rs.getString("Wip");
                        // A null Wip or Stock column counts as 0 (Log.d and parseFloat throw on null).
                        if (wip == null) wip = "0";
                        if (pro_qty == null) pro_qty = "0";
                        Log.d("wip=", wip);
                        Log.d("Qty=", pro_qty);
                        Log.d("Ppid", String.valueOf(pro_id));
                        qty = pro_qty;
                        dbfound = true;
                        pid = pro_id;
                    }
                    // Set even when the loop read no rows; onPostExecute uses dbfound to tell the
                    // no-data case apart.
                    z = "Success";
                }
            } catch (Exception ex) {
                // Any failure is reported through z, which onPostExecute shows when no row was read.
                z = "Error retrieving data from table " + ex;
            } finally {
                // Runs after success and after any exception caught above.
                ConnectionClass.close(con);
            }
            return z;
        }

    }

    /**
     * Fetches one bitmap from its first URL argument off the main thread and sets it, scaled to
     * 500x500, on the ImageView given to the constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // Any network or decode failure is logged and leaves the result null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // result is null when the download or decode failed; the view is then left as it is.
            if (result == null) return;
            result = Bitmap.createScaledBitmap(result, 500, 500, false);
            bmImage.setImageBitmap(result);
        }
    }
}
