/*
 * onCreate works out the host, using the ServerDetails preference first, then the pdfip setting.
 * It builds the PDF URL and starts DownloadPdf. That task shows progress in onPreExecute, streams
 * the file in doInBackground, then either opens the saved file through openPdf or shows a dialog
 * whose OK button closes the screen. pdfFile is assigned on the background thread and read in
 * onPostExecute, which AsyncTask runs after doInBackground returns.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import normelin.com.valjiRetailer.permission.FileUtils;

/**
 * Fetches the report PDF that rep_android_pdf made (extra pdfid, e.g. "outs17") from the report
 * host into the app's PDF folder, then opens it through the FileProvider.
 */
public class PrintInvoice extends AppCompatActivity {
    ProgressBar progressBar;
    TextView txtStatus;
    String pdfid = "", pdfip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_invoice);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        pdfip = prefs.getString("pdfip", "");
        // A blank stored host falls back to server.properties. ConnectionClass.setting returns ""
        // for an absent key, in which case the URL has no host.
        if (pdfip.equals("")) {
            pdfip = ConnectionClass.setting("pdfip");
        }
        pdfid = getIntent().getStringExtra("pdfid");

        progressBar = findViewById(R.id.progressBar);
        txtStatus = findViewById(R.id.txtStatus);

        new DownloadPdf().execute("http://" + pdfip + "/pdf/" + pdfid + ".pdf");
    }

    public class DownloadPdf extends AsyncTask<String, String, String> {
        File pdfFile;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            txtStatus.setText("Downloading " + pdfid + ".pdf ...");
        }

        @Override
        protected void onPostExecute(String r) {
            // r is one of three strings: "Success", a non-200 status message, or an IOException
            // message.
            Log.d("Result", r);
            progressBar.setVisibility(View.GONE);
            if (r.equals("Success")) {
                txtStatus.setText("Saved " + pdfFile.getName());
                openPdf(pdfFile);
            } else {
                txtStatus.setText(r);
                AlertDialog.Builder builder = new AlertDialog.Builder(PrintInvoice.this);
                builder.setTitle("PDF not available");
                builder.setMessage("Sorry, the report could not be downloaded. Please try again.\n" + r);
                builder.setCancelable(false);
                builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing was saved, so OK leaves the screen instead of returning to an
                        // empty one.
                        finish();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // getAppPath ends in a separator and creates the folder, so this is
            // ".../pdf/outs17.pdf". An existing file with that name is overwritten.
            pdfFile = new File(FileUtils.getAppPath(getApplicationContext()) + pdfid + ".pdf");
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
                // When either timeout expires it throws a SocketTimeoutException, which is an
                // IOException and is handled in the catch below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(30000);
                // This returns before the output stream is opened, so a non-200 answer creates no
                // file.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server answered " + urlConnection.getResponseCode() + " for " + pdfid + ".pdf";
                }
                // try-with-resources closes both streams even when a read or write fails midway.
                try (InputStream in = urlConnection.getInputStream();
                     FileOutputStream out = new FileOutputStream(pdfFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Only len bytes are written, because the last read usually fills just
                        // part of the buffer.
                        out.write(buffer, 0, len);
                    }
                }
                return "Success";
            } catch (IOException e) {
                // Deletes any partly written file so a failed download does not leave a truncated
                // PDF behind.
                pdfFile.delete();
                return "Error fetching " + pdfid + ".pdf: " + e.getMessage();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    public void openPdf(File file) {
        // The authority must match the FileProvider declared as package name plus ".fileprovider".
        Uri path = FileProvider.getUriForFile(PrintInvoice.this, getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // Without this flag the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser lets the user pick which installed viewer opens the PDF.
        startActivity(Intent.createChooser(intent, "Open PDF"));
    }
}
