/*
 * onCreate reads isFrom. In dashboard mode it fills the form from UserDetails; otherwise it takes
 * the mobile from the intent. Save accepts the form only when all eight fields are non-blank, then
 * runs SaveDetails. On a background thread SaveDetails branches on the same isFrom to update or
 * insert. onPostExecute then shows the error, stores the new values and closes, or sends a newly
 * registered user to LoginWithOtpActivity. The order of the fields array is what ties each input
 * to its SQL column.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The login row's details in WEB_LOGINAPP. isFrom "login" (with the mobile that has no active
 * login) registers a new, inactive row; isFrom "dashboard" edits the user's own row and UserDetails.
 */
public class RegistrationActivity extends AppCompatActivity {
    EditText edtCompany, edtPersonName, edtAddress, edtCity, edtPin, edtGst, edtDealer, edtEmail;
    /**
     * The order must stay companyname, personname, address, city, pin, gst, pdealername, email.
     * Both queries bind parameters by position from this array, so reordering it writes values
     * into the wrong columns.
     */
    EditText[] fields;
    TextView txtMobile;
    Button btnSave;
    ProgressBar progressBar;

    SharedPreferences sharedpreferences;
    /**
     * isFrom is null when the extra is absent. The literal-first equals checks below treat that as
     * the registration path.
     */
    String isFrom = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        isFrom = getIntent().getStringExtra("isFrom");

        progressBar = findViewById(R.id.progressBar);
        txtMobile = findViewById(R.id.txtMobile);
        edtCompany = findViewById(R.id.edtCompany);
        edtPersonName = findViewById(R.id.edtPersonName);
        edtAddress = findViewById(R.id.edtAddress);
        edtCity = findViewById(R.id.edtCity);
        edtPin = findViewById(R.id.edtPin);
        edtGst = findViewById(R.id.edtGst);
        edtDealer = findViewById(R.id.edtDealer);
        edtEmail = findViewById(R.id.edtEmail);
        btnSave = findViewById(R.id.btnSave);
        fields = new EditText[]{edtCompany, edtPersonName, edtAddress, edtCity, edtPin, edtGst, edtDealer, edtEmail};

        if ("dashboard".equals(isFrom)) {
            // The keys UserLoginTask saved at login ("comapny" is spelled as it writes it)
            mobile = sharedpreferences.getString("mobile", "");
            edtCompany.setText(sharedpreferences.getString("comapny", ""));
            edtPersonName.setText(sharedpreferences.getString("personname", ""));
            edtAddress.setText(sharedpreferences.getString("address", ""));
            edtCity.setText(sharedpreferences.getString("city", ""));
            edtPin.setText(sharedpreferences.getString("pincode", ""));
            edtGst.setText(sharedpreferences.getString("gstpan", ""));
            edtDealer.setText(sharedpreferences.getString("dealername", ""));
            edtEmail.setText(sharedpreferences.getString("email", ""));
        } else {
            mobile = getIntent().getStringExtra("mobile");
        }
        txtMobile.setText(mobile);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in array order and the check stops at the first blank one,
                // naming it by its hint. For example, a hint of "City" gives "Kindly fill the
                // City". Whitespace-only input counts as blank because of trim.
                for (EditText field : fields) {
                    if (field.getText().toString().trim().equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                        builder.setTitle("Fill Details");
                        builder.setMessage("Kindly fill the " + field.getHint());
                        builder.create().show();
                        return;
                    }
                }
                // The argument is ignored; doInBackground reads the form fields directly.
                new SaveDetails().execute("");
            }
        });
    }

    private String text(EditText field) {
        // The same trimming is applied to both the check and the saved values, so stored text has
        // no surrounding spaces.
        return field.getText().toString().trim();
    }

    public class SaveDetails extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the button stops a second tap from starting another save while this one
            // runs. It is re-enabled in onPostExecute whatever the outcome.
            btnSave.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            progressBar.setVisibility(View.GONE);
            btnSave.setEnabled(true);
            // Any result other than "Success" is a server-down or exception message, and it is
            // shown as is.
            if (!r.equals("Success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setTitle("Alert");
                builder.setMessage(r);
                builder.create().show();
            } else if ("dashboard".equals(isFrom)) {
                // Preferences change only after the database write succeeded. They use the same
                // keys onCreate reads, so reopening the screen shows the new values.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("comapny", text(edtCompany));
                editor.putString("personname", text(edtPersonName));
                editor.putString("address", text(edtAddress));
                editor.putString("city", text(edtCity));
                editor.putString("pincode", text(edtPin));
                editor.putString("gstpan", text(edtGst));
                editor.putString("dealername", text(edtDealer));
                editor.putString("email", text(edtEmail));
                editor.apply();
                Toast.makeText(RegistrationActivity.this, "Details updated", Toast.LENGTH_LONG).show();
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setTitle("Registration");
                builder.setMessage("Registration saved. Login will be active once the office activates it.");
                builder.setCancelable(false);
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish removes this screen, so Back from the login screen does not
                        // return to the filled form.
                        startActivity(new Intent(RegistrationActivity.this, LoginWithOtpActivity.class));
                        finish();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                // CONN() passes blanks, so this connection always uses the server.properties
                // values, not the ServerDetails preferences.
                Connection con = connectionClass.CONN();
                if (con == null) {
                    z = "SERVER DOWN PLS CONTACT OFFICE";
                } else if ("dashboard".equals(isFrom)) {
                    String query = "update WEB_LOGINAPP set companyname=?,personname=?,address=?,city=?,pin=?,gst=?,pdealername=?,email=? where login=?";
                    PreparedStatement st = con.prepareStatement(query);
                    // JDBC parameters count from 1, so the eight fields take parameters 1 to 8,
                    // and the mobile goes into parameter 9 for the WHERE clause.
                    for (int i = 0; i < fields.length; i++) {
                        st.setString(i + 1, text(fields[i]));
                    }
                    st.setString(fields.length + 1, mobile);
                    st.executeUpdate();
                    z = "Success";
                } else {
                    // Inactive until the office activates it; the password is the one UserLoginTask checks
                    String query = "insert into WEB_LOGINAPP (login,password,active,companyname,personname,address,city,pin,gst,pdealername,email) values (?,?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement st = con.prepareStatement(query);
                    st.setString(1, mobile);
                    st.setString(2, "1234");
                    // Active is 0 so the new login stays unusable until the office changes it.
                    st.setInt(3, 0);
                    for (int i = 0; i < fields.length; i++) {
                        // Parameters 1 to 3 are login, password and active, so the fields take 4
                        // to 11: edtCompany is 4 and edtEmail is 11.
                        st.setString(i + 4, text(fields[i]));
                    }
                    st.executeUpdate();
                    z = "Success";
                }
            } catch (Exception ex) {
                // Every failure, including SQL errors, becomes the text shown in the alert dialog.
                z = "Please Contact The Administrator: " + ex;
            }
            return z;
        }
    }
}
