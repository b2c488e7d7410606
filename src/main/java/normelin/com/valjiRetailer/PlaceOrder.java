/*
 * Lets the user pick a party from a database-loaded popup and then opens PlaceOrderForm for that
 * party. onCreate reads the server settings and broker id from SharedPreferences, and takes an
 * optional party id and name from the launching intent. Tapping the party button inflates a popup
 * with a list, a search box and a progress bar, then starts PartyFillList. That task queries rows
 * for the broker on a background thread, then binds them to the popup list on the UI thread.
 * Picking a row stores its id in selected_pid and shows its name on the button, and the submit
 * button forwards both to the form.
 */
package normelin.com.valjiRetailer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceOrder extends AppCompatActivity {
	SimpleAdapter ada;
	SimpleAdapter desada;
	/**
	 * Static, so a value set here is shared by every instance of the activity and stays set after
	 * it closes; qid takes the "pid" extra.
	 */
	public static int did = -1;
	public static int qid = -1;
	int alertflag=0;
	ListView lv=null;
	ListView lv1=null;
	SearchView sv=null;
	SearchView sv1=null;
	Connection con;
	ConnectionClass connectionClass;
	String selected_qid = null;
	String selected_pid = null;
	int returnCode = 3;
	String ip="",portnum="",uname="",dbname="",dbpassword="";

	String username, brokername,party;
	int brok_id;
	ProgressBar pbar;
	ProgressBar pbbbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options_place_order);
		appconstant.isNetworkAvailable(getApplicationContext());

		SharedPreferences prefss = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
		// Missing preference keys default to empty strings, so an unset server gives an empty
		// host.
		ip = prefss.getString("servername", "");
		portnum = prefss.getString("portnum","");

		// if portnumber exists concate to ip address... if not ignore it
		if (!portnum.equals("")) {
			// For example, host "srv" with port "1433" becomes "srv:1433"; with an empty port the
			// host is used alone.
			ip = ip+":"+portnum;
		}


		uname = prefss.getString("dtuser","");
		dbname = prefss.getString("databasename","");
		dbpassword = prefss.getString("dtpsw","");

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
		username = prefs.getString("username_key", null);
		brokername = prefs.getString("brokername_key",null);
		// Defaults to 0 when absent; this value filters the party query in PartyFillList.
		brok_id = prefs.getInt("brokid_key",0);

		connectionClass = new ConnectionClass();


		Button b3 = (Button) findViewById(R.id.button3);
		// retrieve the sent party id
		String retrievedpid = getIntent().getStringExtra("pid");
		// keep the received id in qid
		if (retrievedpid != null) {
			// parseInt throws NumberFormatException if the extra is not a plain integer.
			qid = Integer.parseInt(retrievedpid);
		}
		// retrieve the party name and set it on the button
		String partyName = getIntent().getStringExtra("partyValue");
		if (partyName != null) {
			b3.setText(partyName);
		}

		Button submitButton = (Button) findViewById(R.id.placeOrder);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!b3.getText().equals("")) {
					// CALL THE PLACE ORDER PAGE
					Intent intent2 = new Intent(PlaceOrder.this.getBaseContext(),PlaceOrderForm.class);
					// The id chosen in the popup, the name shown on the button and selected_qid
					// travel to the form as extras.
					intent2.putExtra("pid",selected_pid);
					intent2.putExtra("partyValue",b3.getText().toString());
					intent2.putExtra("qid",selected_qid);
					startActivity(intent2);
				}
				else
				{
					AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrder.this);
					a_builder.setTitle("Fill Details");
					a_builder.setMessage("Kindly Select the Party Name ");
					AlertDialog alert = a_builder.create();
					alert.show();
				}
			}

		});



		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final RelativeLayout rly= (RelativeLayout) findViewById(R.id.orderlayout);
				LayoutInflater inflater= LayoutInflater.from(PlaceOrder.this);
				View add_menu_layout= inflater.inflate(R.layout.pop_list_2,null);
				lv1= (ListView)add_menu_layout.findViewById(R.id.listor);
				sv1=(SearchView)add_menu_layout.findViewById(R.id.searchli);
				pbbbar=(ProgressBar)add_menu_layout.findViewById(R.id.pbbar);
				pbbbar.setVisibility(View.VISIBLE);

				AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrder.this);
				builder.setTitle("Select Party");
				builder.setView(add_menu_layout);

				// Runs before the dialog is shown; onPostExecute later writes into lv1 and pbbbar,
				// so those fields must already point at this popup's views.
				PartyFillList list=new PartyFillList();
				list.execute("");
				final AlertDialog alert = builder.create();

				// Removing and re-adding the button makes it the last child of the layout, so it
				// is drawn above its siblings.
				rly.removeView(b3);
				rly.addView(b3);
				alert.show();


				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// argument position gives the index of item which is clicked
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Per the adapter mapping, lblproid holds key "A" (party name) and
						// lblproname holds key "B" (party id).
						String pickedParty=((TextView)view.findViewById(R.id.lblproid)).getText().toString();
						String pickedPartyId=((TextView)view.findViewById(R.id.lblproname)).getText().toString();

						selected_pid = pickedPartyId;

						Toast.makeText(PlaceOrder.this, "You selected : "+pickedParty+" ID : "+pickedPartyId, Toast.LENGTH_SHORT).show();
						b3.setText(pickedParty);
						alert.hide();
						alertflag=1;
					}
				});
				sv1.setQueryHint("Search...");
				sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					//  filter the list
					@Override
					public boolean onQueryTextSubmit(String query) {

						return  false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// refresh the list based on text change if any is there
						if (desada != null)
							desada.getFilter().filter(newText);
						return false;
					}
				});


			}
		});


	}


	/**
	 * Background loader for the party popup: doInBackground fills prolist from the database, and
	 * onPostExecute builds desada from it on the UI thread.
	 */
	public class PartyFillList extends AsyncTask<String, String, String> {
		String z = "";


		/**
		 * Each task instance starts with a fresh list, so reopening the popup reloads every row.
		 */
		List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result ) {
			// Any result other than "Success" is shown as a toast, but the adapter is still built,
			// possibly over an empty or partly filled list.
			if (!result.equals("Success"))
				Toast.makeText(PlaceOrder.this, result, Toast.LENGTH_LONG).show();
			String PName = "A";
			String PId = "B";
			String order_pic = "C";


			// SimpleAdapter binds only as many keys as there are view ids, so "A" and "B" are
			// shown and "C" is not.
			final String[] players = {PName, PId, order_pic};
			desada = new SimpleAdapter(PlaceOrder.this, prolist,R.layout.pop_list_label,players,
					new int[] {R.id.lblproid, R.id.lblproname});

			lv1.setAdapter(desada);
			pbbbar.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... strings) {

			String party = "";



			try
			{
				con=connectionClass.CONN(ip,dbname,uname,dbpassword);
				if (con == null) {
					z = "Error in connection with SQL server";
				} else {
					String order_table = "web_sabuser_view";

					// Limits rows to the broker id read from preferences in onCreate.
					String query = "select * from " + order_table + " where brok = " + brok_id;
					PreparedStatement preparedStatement = con.prepareStatement(query);
					ResultSet rs = preparedStatement.executeQuery();
					ArrayList data1 = new ArrayList();

					while (rs.next()) {

						Map<String, String> datanum = new HashMap<String, String>();
						party = rs.getString("party");
						String proname = rs.getString("partyid");


						datanum.put("A", party);
						datanum.put("B", proname);

						prolist.add(datanum);

					}
					z = "Success";
				}
			} catch (Exception e) {
				// Rows added before the exception remain in prolist and are still shown.
				z = "Error retrieving data from table";
			} finally {
				// Runs on success and on failure alike, so the connection is handed to close on
				// every path.
				ConnectionClass.close(con);
			}

			return z;
		}
	}


}
