/*
 * Runs a phone-number login by one-time code. The send button picks a six-digit code, asks a web
 * endpoint to deliver it and, on success, records it in a table. The submit button compares the
 * typed code with the one held in memory. After a match, one background task logs the verification
 * and then starts another that looks the number up in the login table. A found account has its
 * profile saved in the "UserDetails" preferences and opens MainActivity, while any other outcome
 * either shows an error or opens RegistrationActivity. The otp field and the mobile EditText are
 * read by the click handlers and by the database tasks.
 */
package normelin.com.valjiRetailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithOtpActivity extends AppCompatActivity {
    private static final String TAG = LoginWithOtpActivity.class.getSimpleName();
    Button btnSendOtp,btnSubmitOtp;
    LinearLayout linSendOtp,linSubmitOtp;
    EditText edtMobileno,edtOtp;

    /**
     * Holds the code chosen by the last send click. It stays empty until then, so submit cannot
     * match before a code is chosen, because the six-character check fails on an empty string.
     */
    String otp ="";

    ProgressBar progressBar;

    /**
     * Shared with UserLoginTask, which writes the profile and brokid_key here. onCreate reads
     * brokid_key back on the next launch.
     */
    SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_otp);

        sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        int brok_id = sharedpreferences.getInt("brokid_key",0);

        // UserLoginTask stores the active column as brokid_key, and its query only returns rows
        // with active=1. So after one successful login the value is 1, and later launches go
        // straight to MainActivity.
        if (brok_id > 0) {
            Intent intent=new Intent(LoginWithOtpActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        progressBar=findViewById(R.id.progressBar);
        edtMobileno=findViewById(R.id.edtMobileNo);
        edtOtp=findViewById(R.id.edtOtp);
        btnSendOtp=findViewById(R.id.btnSendOtp);
        btnSubmitOtp=findViewById(R.id.btnSubmitOtp);
        linSendOtp=findViewById(R.id.linSendOtp);
        linSubmitOtp=findViewById(R.id.linSubmitOtp);

        btnSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here, so any ten characters pass on to the request.
                if(edtMobileno.getText().toString().length()!=10){
                    Toast.makeText(LoginWithOtpActivity.this, "Please insert valid mobile no", Toast.LENGTH_LONG).show();
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Fixed OTP for the test account
                    if(edtMobileno.getText().toString().equals("9000000000")) {
                        otp="123456";
                    }
                    else {
                        otp = String.valueOf(generateRandomNumber());
                    }
                    // The host comes from ConnectionClass.setting("webhost"). The phone number, a
                    // fixed sender name and the code travel as query parameters of a GET request.
                    String url = ConnectionClass.setting("webhost") + "/api/sendWAapi.php?phone=" + edtMobileno.getText().toString() + "&fname=example_sender&otp="+otp;
                    // The code is written to the database only after the endpoint answers with
                    // success, in FetchDataAsyncTask.onPostExecute.
                    new FetchDataAsyncTask().execute(url);
                }
            }
        });

        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edtOtp.getText().toString().length()!=6){
                    Toast.makeText(LoginWithOtpActivity.this, "Please insert valid otp", Toast.LENGTH_LONG).show();
                }
                else if(!edtOtp.getText().toString().equals(otp)){
                    Toast.makeText(LoginWithOtpActivity.this, "Please insert valid otp", Toast.LENGTH_LONG).show();
                }
                else {
                    // The string argument is never read by SubmitOtpInDb.doInBackground.
                    new SubmitOtpInDb().execute("");
                }
            }
        });


    }


    /**
     * Looks up the entered mobile number in WEB_LOGINAPP. Its Boolean result and the message left
     * in z decide among three outcomes: MainActivity, an error toast or RegistrationActivity.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {


        private final String mEmail;
        private final String mPassword;

        String mIp;
        String mPort;
        String mDb;
        String mUn;
        String mPw;

        String fullname;
        int brok_id;
        String z = "";
        String mobile,company,personname,address,city,pincode,gstpan,dealername,emailid,categories,one,id;

        UserLoginTask(String lEmail, String lPassword, String Ip, String Port, String Db, String Un, String Pw) {
            mEmail = lEmail;
            mPassword = "1234";
            mIp = Ip;
            mPort = Port;
            mDb = Db;
            mUn = Un;
            mPw = Pw;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A two-second pause comes before the query. An interrupt returns false with z
                // still empty, which onPostExecute sends to registration.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            String query = "select * FROM WEB_LOGINAPP WHERE LOGIN=? and active=1";
            ConnectionClass connectionClass = new ConnectionClass();
            // Connect to database
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "SERVER DOWN PLS CONTACT OFFICE";

                } else {

                    PreparedStatement st = con.prepareStatement(query);
                    st.setString(1, edtMobileno.getText().toString());
                    ResultSet rs = st.executeQuery();

                    // Profile fields are overwritten on every row read. The first row whose
                    // password matches returns true with that row's values still in the fields.
                    while (rs.next()) {

                        String password = rs.getString("password");
                        // This reads the active column, so for any returned row the value is 1.
                        brok_id = rs.getInt("active");
                        mobile= rs.getString("login");
                        company=rs.getString("companyname");
                        personname=rs.getString("personname");
                        address=rs.getString("address");
                        city=rs.getString("city");
                        pincode=rs.getString("pin");
                        gstpan=rs.getString("gst");
                        dealername=rs.getString("pdealername");
                        emailid=rs.getString("email");
                        categories=rs.getString("categories");

                        id="1,5";

                        // String.matches treats mPassword as a regular expression and requires the
                        // whole stored password to match it.
                        if (password.matches(mPassword)) {
                            return true;
                        } else {
                            z = "Userid or Password is wrong";
                        }
                    }

                }
            } catch (Exception ex) {
                // The text carries the exception's toString and is later shown in a toast.
                z = "Please Contact The Administrator: " + ex;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressBar.setVisibility(View.GONE);
            if (success) {

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("username_key", mobile);
                editor.putString("mobile", mobile);
                // The key is spelled "comapny", and readers of these preferences must use the same
                // spelling.
                editor.putString("comapny", company);
                editor.putString("personname", personname);
                editor.putString("address", address);
                editor.putString("city", city);
                editor.putString("pincode", pincode);
                editor.putString("gstpan", gstpan);
                editor.putString("dealername", dealername);
                editor.putString("email", emailid);
                editor.putString("categories", categories);
                editor.putString("id", id);

                // onCreate reads this key to decide whether the login screen is skipped.
                editor.putInt("brokid_key", brok_id);

                // apply() writes in the background, so the values are in memory for MainActivity
                // at once.
                editor.apply();

                Intent intent = new Intent(LoginWithOtpActivity.this,MainActivity.class);
                startActivity(intent);
                finish();

            } else if (!z.equals("") && !z.equals("Userid or Password is wrong")) {
                Toast.makeText(LoginWithOtpActivity.this, z, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(LoginWithOtpActivity.this,RegistrationActivity.class);
                intent.putExtra("isFrom","login");
                intent.putExtra("mobile",edtMobileno.getText().toString());
                startActivity(intent);
                finish();
            }
        }

    }


    /**
     * Records a successful code match in webverification with verified set to 1, then starts the
     * account lookup.
     */
    public class SubmitOtpInDb extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            // The progress bar stays visible here because UserLoginTask.onPostExecute hides it
            // when the lookup ends.
            progressBar.setVisibility(View.VISIBLE);

            // The lookup starts whatever r holds, so it runs even when the insert failed.
            new UserLoginTask("","","","","","","").execute();
        }

        @Override
        protected String doInBackground(String... params) {
            ConnectionClass connectionClass = new ConnectionClass();
            // Connect to database
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    String ts = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).format(new Date());

                    // The timestamp comes from the database server through GETDATE(), not from the
                    // device clock.
                    String query = "insert into webverification (mobileno,otp,timedate,verified) values(?,?,GETDATE(),1)";
                    Log.d("query==", query);
                    PreparedStatement st = con.prepareStatement(query);
                    st.setString(1, edtMobileno.getText().toString());
                    st.setString(2, otp);
                    st.executeUpdate();
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }

            return z;
        }
    }


    /**
     * Stores the code just sent in webotp. FetchDataAsyncTask starts it only after the endpoint
     * reports success.
     */
    public class SetOtpInDb extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            Log.d("Result", r);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            ConnectionClass connectionClass = new ConnectionClass();
            // Connect to database
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    String ts = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).format(new Date());

                    String query = "insert into webotp (mobileno,otp,timedate) values(?,?,GETDATE())";
                    Log.d("query==", query);
                    PreparedStatement st = con.prepareStatement(query);
                    st.setString(1, edtMobileno.getText().toString());
                    st.setString(2, otp);
                    st.executeUpdate();
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            }

            return z;
        }
    }

    /**
     * nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999. The code
     * therefore always has six digits, which matches the submit length check.
     */
    private int generateRandomNumber() {
        Random random = new SecureRandom();
        // Generate a random number between 100000 and 999999 (both inclusive)
        return random.nextInt(900000) + 100000;
    }


    /**
     * Sends the OTP delivery request off the main thread. On the main thread it then either
     * reveals the code-entry panel or shows the endpoint's message.
     */
    private class FetchDataAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Make the HTTP GET request using the provided URL
            String url = strings[0];
            return fetchData(url);
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d(TAG, "API Response: " + response);
            progressBar.setVisibility(View.GONE);

            // A null response means fetchData caught an IOException. The spinner is hidden, but no
            // message is shown and the panels stay as they are.
            if (response == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("response");
                String data = jsonObject.getString("data");

                // getString returns "true" for both a JSON boolean and a string, so either form
                // counts as success. A missing "response" or "data" key throws JSONException,
                // which is only logged.
                if(status.equals("true")){
                    Toast.makeText(LoginWithOtpActivity.this, "OTP WILL BE RECIEVED ON WHATSUP", Toast.LENGTH_LONG).show();
                    new SetOtpInDb().execute("");
                    // Hiding the send panel and showing the submit panel is what lets the user
                    // enter the code.
                    linSendOtp.setVisibility(View.GONE);
                    linSubmitOtp.setVisibility(View.VISIBLE);
                }
                else {
                    Toast.makeText(LoginWithOtpActivity.this, data, Toast.LENGTH_LONG).show();
                }

                Log.d(TAG, "Response: " + status + ", Data: " + data);

            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON: " + e.getMessage());
            }

        }

    }

    /**
     * Reads the whole response body line by line and adds a newline after each line.
     * HttpURLConnection throws IOException from getInputStream on an HTTP error status, so those
     * cases return null just like network failures. The finally block disconnects in both cases.
     */
    private String fetchData(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            return result.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error fetching data: " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
