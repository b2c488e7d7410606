/*
 * Collects order lines for the party passed in from PlaceOrder and shows them in a list. The
 * quality field opens a popup filled by FillList. Choosing a quality stores its id in
 * selected_qid, which DesignFillList later binds as its query parameter, so the design list
 * depends on picking a quality first. The add button checks the fields in a fixed order, appends
 * one map per line to prolist, refreshes the adapter and clears the text fields. process asks for
 * confirmation before placing the order.
 */
package normelin.com.valjiRetailer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class PlaceOrderForm extends AppCompatActivity {

	EditText edit3, edit4, edit, edit1, edit2;
	Spinner spin;
	Button bt, btn;
	ListView addlist;
	SimpleAdapter adapter, ada, desada;
	/**
	 * Order lines shown in addlist, one map per line, keyed "A" to "F". FillList and
	 * DesignFillList each declare their own field with this name, which hides this one inside
	 * those classes.
	 */
	List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
	ArrayList<String> list = new ArrayList<String>();
	int alertflag = 0;
	String[] players = {"Lalu", "kalu", "bandya", "googi"};
	String[] des = {"iinu", "minu", "pinu", "chinu"};
	ListView lv = null;
	ListView lv1 = null;
	SearchView sv = null;
	SearchView sv1 = null;
	/**
	 * Written by the quality popup on the UI thread and read by DesignFillList on a background
	 * thread.
	 */
	String selected_qid = null;
	String selected_did = null;
	ProgressBar pbar;
	ProgressBar pbbbar;
	Connection con;
	ConnectionClass connectionClass;

	String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "";

	public static String partyname;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_place_order);

		SharedPreferences prefss = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
		ip = prefss.getString("servername", "");
		portnum = prefss.getString("portnum", "");

		// if portnumber exists concate to ip address... if not ignore it
		if (!portnum.equals("")) {
			ip = ip + ":" + portnum;
		}


		uname = prefss.getString("dtuser", "");
		dbname = prefss.getString("databasename", "");
		dbpassword = prefss.getString("dtpsw", "");


		// This local bt hides the field of the same name, so the field stays unset.
		Button bt = (Button) findViewById(R.id.button);
		addlist = (ListView) findViewById(R.id.orderEntryListView);
		edit1 = (EditText) findViewById(R.id.quality_edit);
		edit2 = (EditText) findViewById(R.id.design_edit);

		connectionClass = new ConnectionClass();


		partyname = getIntent().getStringExtra("partyValue");


		// Keys map in order onto out1 to out6; for example "E" (units) is shown in out5, and the
		// add button writes the same keys.
		final String QUALITY = "A";
		final String DESIGN = "B";
		final String QUANTITY = "C";
		final String REFERENCE = "D";
		final String units = "E";
		final String REMARKS = "F";


		String[] players = {QUALITY, DESIGN, QUANTITY, REFERENCE, units, REMARKS};

		adapter = new SimpleAdapter(this, prolist, R.layout.grid_place_order, players,
				new int[]{R.id.out1, R.id.out2, R.id.out3, R.id.out4, R.id.out5, R.id.out6});

		addlist.setAdapter(adapter);

		// Add partyName on Title Place ORDER
		TextView title = (TextView) findViewById(R.id.OrderEntryTitle);
		if(title != null)
		{
			// Shows the party name passed by PlaceOrder.
			title.setText(partyname);
		}
		else
		{
			title.setText("Order");
		}

		edit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				final RelativeLayout rly = (RelativeLayout) findViewById(R.id.formRelativeLayout);
				LayoutInflater inflater = LayoutInflater.from(PlaceOrderForm.this);
				@SuppressLint("ResourceType")
				View add_menu_layout = inflater.inflate(R.layout.pop_list_2, null);
				lv = (ListView) add_menu_layout.findViewById(R.id.listor);
				sv = (SearchView) add_menu_layout.findViewById(R.id.searchli);
				pbar = (ProgressBar) add_menu_layout.findViewById(R.id.pbbar);
				pbar.setVisibility(View.VISIBLE);

				AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrderForm.this);
				builder.setTitle("Select Quality");
				builder.setView(add_menu_layout);
				// A new task runs on every tap, so the quality list is reloaded from the database
				// each time the popup opens.
				FillList list = new FillList();
				list.execute("");

				final AlertDialog alert = builder.create();

				rly.removeView(edit1);
				rly.addView(edit1);
				alert.show();


				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// argument position gives the index of item which is clicked
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {

						// lblproid shows key "A" (the name) and lblproname shows key "B" (the id).
						String qualityName = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();

						String qualityId = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();

						// DesignFillList uses this id as its query parameter.
						selected_qid = qualityId;

						Toast.makeText(PlaceOrderForm.this, "You selected : " + qualityName + " ID : " + qualityId, Toast.LENGTH_SHORT).show();
						edit1.setText(qualityName);
						alert.hide();
						alertflag = 1;
					}
				});
				sv.setQueryHint("Search...");
				sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					//  filter the list
					@Override
					public boolean onQueryTextSubmit(String query) {

						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {


						// ada is null until FillList completes, so typing before then filters
						// nothing.
						if (ada != null)
							ada.getFilter().filter(newText);

						return false;
					}
				});


			}
		});


		edit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				final RelativeLayout rly = (RelativeLayout) findViewById(R.id.formRelativeLayout);
				LayoutInflater inflater = LayoutInflater.from(PlaceOrderForm.this);
				@SuppressLint("ResourceType")
				View add_menu_layout = inflater.inflate(R.layout.pop_list, null);
				lv1 = (ListView) add_menu_layout.findViewById(R.id.listdesign);
				sv1 = (SearchView) add_menu_layout.findViewById(R.id.searchdesign);
				pbbbar = (ProgressBar) add_menu_layout.findViewById(R.id.pbbar);
				pbbbar.setVisibility(View.VISIBLE);

				AlertDialog.Builder builder = new AlertDialog.Builder(PlaceOrderForm.this);
				builder.setTitle("Select Design");
				builder.setView(add_menu_layout);
				// The task binds whatever selected_qid holds when doInBackground runs; before any
				// quality is picked that is null.
				DesignFillList list = new DesignFillList();
				list.execute("");
				final AlertDialog alert = builder.create();

				rly.removeView(edit2);
				rly.addView(edit2);
				alert.show();


				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// argument position gives the index of item which is clicked
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {

						String designName = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();

						String designId = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();

						selected_did = designId;

						Toast.makeText(PlaceOrderForm.this, "You selected : " + designName + " ID : " + designId, Toast.LENGTH_SHORT).show();
						edit2.setText(designName);
						alert.dismiss();
					}
				});
				sv1.setQueryHint("Search...");
				sv1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					//  filter the list
					@Override
					public boolean onQueryTextSubmit(String query) {

						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {


						if (desada != null)
							desada.getFilter().filter(newText);

						return false;
					}
				});

			}
		});


		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> datanum1 = new HashMap<String, String>();


				// Views are looked up again on each click and stored in the shared fields.
				edit = (EditText) findViewById(R.id.reference_no_edit);
				edit1 = (EditText) findViewById(R.id.quality_edit);
				edit2 = (EditText) findViewById(R.id.design_edit);
				edit3 = (EditText) findViewById(R.id.quantity_edit);
				spin = (Spinner) findViewById(R.id.units_edit);
				edit4 = (EditText) findViewById(R.id.remarks_edit);


				String quality = edit1.getText().toString();

				String design = edit2.getText().toString();

				String quantity = edit3.getText().toString();


				String reference = edit.getText().toString();

				String remarks = edit4.getText().toString();


				spin.getSelectedItem().toString();


				// Fields are checked in order: quality, design, quantity, reference, remarks.
				// Empty means length 0 or exactly one space. The first empty field raises its
				// alert and stops; for example, quality "Q1" with an empty design shows "Kindly
				// fill the Design". datanum1 is added to prolist only when all checks pass, so a
				// partly filled map is dropped.
				if (quality.equals(null) || quality.length() <= 0 || quality.equals(" ")) {

					AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
					a_builder.setTitle("Fill Details");
					a_builder.setMessage("Kindly fill the Quality ");
					AlertDialog alert = a_builder.create();
					alert.show();
				} else {
					datanum1.put("A", edit1.getText().toString());

					if (design.equals(null) || design.length() <= 0 || design.equals(" ")) {
						AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
						a_builder.setTitle("Fill Details");
						a_builder.setMessage("Kindly fill the Design ");
						AlertDialog alert = a_builder.create();
						alert.show();
					} else {
						datanum1.put("B", edit2.getText().toString());

						if (quantity.equals(null) || quantity.length() <= 0 || quantity.equals(" ")) {

							AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
							a_builder.setTitle("Fill Details");
							a_builder.setMessage("Kindly fill the Quantity ");
							AlertDialog alert = a_builder.create();
							alert.show();
						} else {
							datanum1.put("C", edit3.getText().toString());

							if (reference.equals(null) || reference.length() <= 0 || reference.equals(" ")) {


								AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
								a_builder.setTitle("Fill Details");
								a_builder.setMessage("Kindly fill the Reference ");
								AlertDialog alert = a_builder.create();
								alert.show();
							} else {
								datanum1.put("D", edit.getText().toString());

								if (remarks.equals(null) || remarks.length() <= 0 || remarks.equals(" ")) {

									AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
									a_builder.setTitle("Fill Details");
									a_builder.setMessage("Kindly fill the Remark ");
									AlertDialog alert = a_builder.create();
									alert.show();

								} else {
									datanum1.put("F", edit4.getText().toString());

									// The unit comes from the spinner, which is not reset
									// afterwards, so the next line keeps the same unit.
									datanum1.put("E", spin.getSelectedItem().toString());

									prolist.add(datanum1);
									// Needed so the list view redraws with the new row.
									adapter.notifyDataSetChanged();

									// Only the text fields are cleared; selected_qid and
									// selected_did keep their last values.
									edit.setText(null);
									edit1.setText(null);
									edit2.setText(null);
									edit3.setText(null);
									edit4.setText(null);
								}


							}
						}
					}

				}


			}
		});

	}
	/**
	 * Loads every quality row with a non-null name, sorted by name, for the quality popup; results
	 * are bound in onPostExecute.
	 */
	public class FillList extends AsyncTask<String, String, String> {
		String z = "";
		/**
		 * Hides the activity's order-line list; this list holds only popup rows.
		 */
		List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("Success"))
				Toast.makeText(PlaceOrderForm.this, result, Toast.LENGTH_LONG).show();
			String PName = "A";
			String PId = "B";
			String order_pic = "C";


			final String[] players = {PName, PId, order_pic};
			// Stored in the activity field so the quality search box can filter it.
			ada = new SimpleAdapter(PlaceOrderForm.this, prolist, R.layout.pop_list_label, players,
					new int[]{R.id.lblproid, R.id.lblproname});

			lv.setAdapter(ada);
			pbar.setVisibility(View.GONE);

		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				con = connectionClass.CONN(ip, dbname, uname, dbpassword);
				if (con == null) {
					z = "Error in connection with SQL server";
				} else {
					String order_table = "web_asab15";

					// Each row's bname becomes key "A" and pid becomes key "B".
					String query = "select * from " + order_table + " where bname IS NOT NULL Order By bname ASC";
					PreparedStatement preparedStatement = con.prepareStatement(query);
					ResultSet rs = preparedStatement.executeQuery();
					ArrayList data1 = new ArrayList();

					while (rs.next()) {

						Map<String, String> datanum = new HashMap<String, String>();

						String name = rs.getString("bname");

						String proname = rs.getString("pid");


						datanum.put("A", name);
						datanum.put("B", proname);

						prolist.add(datanum);

					}
					z = "Success";
				}
			} catch (Exception e) {
				z = "Error retrieving data from table";
			} finally {
				ConnectionClass.close(con);
			}




			return z;
		}


	}

	/**
	 * Loads the designs whose cntl matches selected_qid for the design popup, following the same
	 * fill-then-bind steps as FillList.
	 */
	public class DesignFillList extends AsyncTask<String, String, String> {
		String z = "";
		List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("Success"))
				Toast.makeText(PlaceOrderForm.this, result, Toast.LENGTH_LONG).show();
			String PName = "A";
			String PId = "B";
			String order_pic = "C";


			final String[] players = {PName, PId, order_pic};
			desada = new SimpleAdapter(PlaceOrderForm.this, prolist, R.layout.pop_list_label, players,
					new int[]{R.id.lblproid, R.id.lblproname});

			lv1.setAdapter(desada);
			pbbbar.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... strings) {

			try {

				con = connectionClass.CONN(ip, dbname, uname, dbpassword);
				if (con == null) {
					z = "Error in connection with SQL server";
				} else {
					String order_table = "web_asab5";

					// The single placeholder is bound to selected_qid below; only rows with a
					// non-null name are returned, sorted by name.
					String query = " select pid,bname,cntl  from " + order_table + " where cntl = ? AND bname IS NOT NULL order by bname";

					PreparedStatement preparedStatement = con.prepareStatement(query);
					preparedStatement.setString(1, selected_qid);
					ResultSet rs = preparedStatement.executeQuery();


					ArrayList data1 = new ArrayList();

					while (rs.next()) {

						Map<String, String> datanum = new HashMap<String, String>();
						String name = rs.getString("bname");

						String productCode = rs.getString("pid");

						datanum.put("A", name);
						datanum.put("B", productCode);

						prolist.add(datanum);

					}
					z = "Success";
				}
			} catch (Exception e) {
				z = "Error retrieving data from table";
			} finally {
				ConnectionClass.close(con);
			}

			return z;
		}



	}

	/**
	 * Takes a View, the form used for layout onClick handlers. Yes shows a success toast and No
	 * dismisses the dialog.
	 */
	public void process(View v) {
		AlertDialog.Builder a_builder = new AlertDialog.Builder(PlaceOrderForm.this);
		a_builder.setTitle("Place Order");
		a_builder.setMessage("Do you want to place order ?");



		a_builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getBaseContext(), "Congratulations! Your order has been successfully placed", Toast.LENGTH_SHORT).show();

			}
		});
		a_builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog alert = a_builder.create();
		alert.show();
	}
}
