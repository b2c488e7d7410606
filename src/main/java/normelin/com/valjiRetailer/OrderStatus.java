/*
 * Lets the user pick a party, order number, quality, design, status and a date range, then opens
 * an order list or grid filtered by those picks. onCreate reads the database server settings and
 * the user details from shared preferences and wires each picker button to a list dialog. The
 * dialog's rows come from one of the inner AsyncTask classes, which use a JDBC connection from
 * ConnectionClass. A row click stores the chosen value in a selected_* field and its label on the
 * button, and the get-order button packs all of them into Intent extras. Parties must be chosen
 * before order numbers, because OrderFillList filters on selected_pid.
 */
package normelin.com.valjiRetailer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Fields here are shared by the click handlers and the inner tasks: doInBackground runs on a
 * worker thread, while onPostExecute and all listeners run on the UI thread.
 */
public class OrderStatus extends Activity
{
    /**
     * One ConnectionClass serves every task; con is reassigned by each doInBackground and holds
     * whichever connection was opened last.
     */
    ConnectionClass connectionClass;Connection con;
	/**
	 * lv and sv are repointed every time a picker dialog is inflated, so the fill tasks and the
	 * listeners always act on the most recently opened dialog; partyBtn is a field because
	 * PartyFillList also writes its text.
	 */
	ListView lv=null;SearchView sv=null;Button partyBtn;
	/**
	 * ada is replaced by every fill task's onPostExecute and read by the search listeners, so it
	 * always belongs to the latest loaded list.
	 */
	ProgressBar pbbbar;AdapterSearch ada;
	private Button dateView2,dateView1;
	private Calendar calendar;
	/**
	 * After onCreate these hold the date seven days back, not today; onCreateDialog seeds both
	 * date pickers from them.
	 */
	private int year, month, day;
	/**
	 * categories decides which party query runs and whether the party is filled in automatically;
	 * it is compared against three spellings each of party, admin and owner.
	 */
	String username,brokername,categories;
    /**
     * Falls back to 0 when the preference key is missing; used as the login or Agent value in the
     * party query.
     */
    int brok_id;
	int alertflag =0;
	LinearLayout linHideShow;

    /**
     * Each selected_* field receives the lblproname text of the row picked in the matching dialog
     * and is passed on as an extra; selected_sid starts as ALL, the same value the All radio
     * button writes. isFrom is set to party only for the automatic party load.
     */
    String selected_pid="",selected_oid="",selected_qid="",selected_did="",selected_sid="ALL",isFrom="";
    /**
     * Connection settings for ConnectionClass.CONN; ip gets the port appended in onCreate when one
     * is stored.
     */
    String ip = "",  portnum = "", uname = "", dbname = "" ,dbpassword = "";
    /**
     * 0 (the default) opens OrderGrid, 1 opens OrderListActivity; set by radioGroup1.
     */
    int isGrid=0;
    @Override
 	protected void onCreate(Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_order_status);

        // Every setting defaults to an empty string when missing.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("ServerDetails", android.content.Context.MODE_PRIVATE);
        ip = preferences.getString("servername","");
        portnum = preferences.getString("portnum","");
        // The port is appended only when one is stored, e.g. portnum 1433 turns ip into the stored
        // host followed by :1433.
        if (!portnum.equals(""))
        {
            ip = ip + ":" + portnum;
        }
        uname = preferences.getString("dtuser","");
        dbname = preferences.getString("databasename","");
        dbpassword = preferences.getString("dtpsw","");

        // Checked only once here; later the dialogs test this stored value, not the current
        // network state.
        boolean net=appconstant.isNetworkAvailable(getApplicationContext());


        dateView2=(Button)findViewById(R.id.DatePicker);
  		dateView1 = (Button) findViewById(R.id.fromDtBtn);
  		calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added before display: month 0 is shown as 1.
        showDate2(year, month+1, day);

        // default "from" date is one week back
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);
        showDate1(year, month+1, day);

        // brok_id falls back to 0 and the string values to null when the keys are missing.
        SharedPreferences preferencedetail = getApplicationContext().getSharedPreferences("UserDetails", android.content.Context.MODE_PRIVATE);
        username = preferencedetail.getString("username_key", null);
        brokername=preferencedetail.getString("brokername_key", null);
        brok_id=preferencedetail.getInt("brokid_key", 0);
		categories=preferencedetail.getString("categories", null);		
		connectionClass = new ConnectionClass();		
		partyBtn=(Button)findViewById(R.id.partyBtn);
		Button orderBtn=(Button)findViewById(R.id.orderBtn);
		Button qltyBtn=(Button)findViewById(R.id.qltyBtn);
		Button dsgnBtn=(Button)findViewById(R.id.dsgnBtn);
		Button statBtn=(Button)findViewById(R.id.statBtn);
		Button getOrderBtn=(Button)findViewById(R.id.getOrderBtn);
		linHideShow=(LinearLayout)findViewById(R.id.linHideshow);


        getOrderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // Only a non-empty party label lets the search run; party users get this label
                // from the automatic PartyFillList load.
                if(!partyBtn.getText().equals(""))
                {
                    // isGrid picks the target screen, and both branches send the same set of
                    // extras.
                    if(isGrid==1)
                    {
                        Intent order = new Intent(getBaseContext(), OrderListActivity.class);

                        order.putExtra("pid", selected_pid);
                        order.putExtra("pname", partyBtn.getText().toString());
                        order.putExtra("oid", selected_oid);
                        order.putExtra("oname", orderBtn.getText().toString());
                        order.putExtra("qid", selected_qid);
                        order.putExtra("qname", qltyBtn.getText().toString());
                        order.putExtra("did", selected_did);
                        order.putExtra("dname", dsgnBtn.getText().toString());
                        order.putExtra("sid", selected_sid);
                        order.putExtra("sname", selected_sid);
                        // The date extras carry the button text as displayed, including the FROM:
                        // and TO: prefixes written by showDate1 and showDate2.
                        order.putExtra("dateFrom",dateView1.getText().toString());
                        order.putExtra("dateTo",dateView2.getText().toString());
                        startActivity(order);
                    }
                    else
                    {
                        Intent order = new Intent(getBaseContext(), OrderGrid.class);

                        order.putExtra("pid", selected_pid);
                        order.putExtra("pname", partyBtn.getText().toString());
                        order.putExtra("oid", selected_oid);
                        order.putExtra("oname", orderBtn.getText().toString());
                        order.putExtra("qid", selected_qid);
                        order.putExtra("qname", qltyBtn.getText().toString());
                        order.putExtra("did", selected_did);
                        order.putExtra("dname", dsgnBtn.getText().toString());
                        order.putExtra("sid", selected_sid);
                        order.putExtra("sname", selected_sid);
                        order.putExtra("dateFrom",dateView1.getText().toString());
                        order.putExtra("dateTo",dateView2.getText().toString());
                        startActivity(order);
                    }

                }
                else
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
                    alertDialog.setTitle("Fill Details");
                    alertDialog.setMessage("Kindly Select the Party Name or Order Number");
                    alertDialog.create().show();
                }
            }
        });

        // Only the All and Pending buttons change selected_sid; the status dialog below also
        // writes selected_sid, so whichever choice happens last is sent.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupstatus);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonAll) {
                    selected_sid ="ALL";
                }

                else if(checkedId == R.id.radioButtonPen){
                    selected_sid ="PEN";
                }
            }
        });

        final RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup);
        RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);

        RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup1, int checkedId) {

                // Either layout choice makes the get-order button visible and records the target
                // screen in isGrid.
                if (checkedId == R.id.radioButton1) {
                    getOrderBtn.setVisibility(View.VISIBLE);
                    isGrid=1;
                }

                else if(checkedId == R.id.radioButton2){
                    getOrderBtn.setVisibility(View.VISIBLE);
                    isGrid=0;
                }
            }
        });

        // a party user gets its own party filled in directly
        if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party"))
        {
            isFrom="party";
            new PartyFillList().execute();
        }

        ((CheckBox)findViewById(R.id.singleCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if(b)
                {
                    linHideShow.setVisibility(View.VISIBLE);
                }
                else
                {
                    linHideShow.setVisibility(View.GONE);
                }
            }
        });

        partyBtn.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) 
    			{
    				
    				// Each click inflates a fresh pop_list_2 and repoints lv, sv and pbbbar before
    				// the task starts, so that task's onPostExecute fills this dialog.
    				final View addview=LayoutInflater.from(OrderStatus.this).inflate(R.layout.pop_list_2,null);
    				lv=(ListView)addview.findViewById(R.id.listor);
    				sv=(SearchView)addview.findViewById(R.id.searchli);
                    pbbbar=(ProgressBar)addview.findViewById(R.id.pbbar);
                    pbbbar.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
		            alertDialog.setTitle("Select Party");
		            alertDialog.setView(addview);
		            // The search view stays hidden until onPostExecute has set ada, so typing
		            // cannot reach the filter before an adapter exists. The task is started even
		            // when net is false; the empty string argument is not read.
		            sv.setVisibility(View.GONE);new PartyFillList().execute("");    			        	            
		            final AlertDialog alert = alertDialog.create();
		            alert.getWindow().setBackgroundDrawableResource(R.color.white);
		            // The dialog is shown only when the network was available at onCreate.
		            if(net==true)
		            alert.show();
		            lv.setOnItemClickListener(new ListView.OnItemClickListener() 
	    			{
						@Override
						public void onItemClick(AdapterView<?> adpater, View arg1, int index, long arg3) 
						{
							// The lblproid text becomes the button label and the lblproname text
							// becomes selected_pid; which ClassSearch value each label shows is
							// decided by AdapterSearch.
							TextView tv=(TextView)arg1.findViewById(R.id.lblproid);
							String proId=tv.getText().toString();
							TextView tv2=(TextView)arg1.findViewById(R.id.lblproname);
							String proName=tv2.getText().toString();
							selected_pid=proName;
							partyBtn.setText(proId);
							alert.dismiss();
							alertflag=1;
						}
	    			}); 
		            
		            sv.setQueryHint("Search...");sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
	    		    {
	    		     @Override
	    		     public boolean onQueryTextChange(String text) 
	    		     {	    		      
                         // Filters the current adapter as the user types; returning false leaves
                         // the SearchView's default handling in place.
                         ada.getFilter().filter(text);
	    		      return false;
	    		     }
	    		    
	    		     @Override
	    		     public boolean onQueryTextSubmit(String query) 
	    		     {
	    		      return false;
	    		     }
	    		    }); 
    			}
    		});

        orderBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // An order number can only be listed after a party is chosen, since OrderFillList
                // binds selected_pid as its query parameter.
                if(!partyBtn.getText().equals(""))
                {
                    final View addview=LayoutInflater.from(OrderStatus.this).inflate(R.layout.pop_list_2,null);
                    lv=(ListView)addview.findViewById(R.id.listor);
                    sv=(SearchView)addview.findViewById(R.id.searchli);
                    pbbbar=(ProgressBar)addview.findViewById(R.id.pbbar);
                    pbbbar.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
                    alertDialog.setTitle("Select Order No.");
                    alertDialog.setView(addview);
                    // Same order as the party dialog: the views are bound, then the load starts
                    // with the search view hidden.
                    sv.setVisibility(View.GONE);new OrderFillList().execute("");
                    final AlertDialog alert = alertDialog.create();
                    alert.getWindow().setBackgroundDrawableResource(R.color.white);
                    if(net==true)
                        alert.show();
                    lv.setOnItemClickListener(new ListView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adpater, View arg1, int index, long arg3)
                        {
                            TextView tv=(TextView)arg1.findViewById(R.id.lblproid);
                            String proId=tv.getText().toString();
                            TextView tv2=(TextView)arg1.findViewById(R.id.lblproname);
                            String proName=tv2.getText().toString();
                            // The row's lblproname text becomes the order id sent as oid, and
                            // lblproid becomes the label shown.
                            selected_oid=proName;
                            orderBtn.setText(proId);
                            alert.dismiss();
                            alertflag=1;
                        }
                    });

                    sv.setQueryHint("Search...");sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                    {
                        @Override
                        public boolean onQueryTextChange(String text)
                        {
                            ada.getFilter().filter(text);
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query)
                        {
                            return false;
                        }
                    });
                }
                else {
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(OrderStatus.this);
                    alertbuilder.setTitle("Fill Details");
                    alertbuilder.setMessage("Kindly Select the Party Name");
                    alertbuilder.create().show();
                }
            }
        });
        qltyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               
                final View addview=LayoutInflater.from(OrderStatus.this).inflate(R.layout.pop_list_2,null);
                lv=(ListView)addview.findViewById(R.id.listor);
                sv=(SearchView)addview.findViewById(R.id.searchli);
                pbbbar=(ProgressBar)addview.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
                alertDialog.setTitle("Select Quality");
                alertDialog.setView(addview);
                // Unlike the order dialog, quality can be picked without a party.
                sv.setVisibility(View.GONE);new QualityFillList().execute("");
                final AlertDialog alert = alertDialog.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if(net==true)
                    alert.show();
                lv.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adpater, View arg1, int index, long arg3)
                    {
                        TextView tv=(TextView)arg1.findViewById(R.id.lblproid);
                        String proId=tv.getText().toString();
                    TextView tv2=(TextView)arg1.findViewById(R.id.lblproname);
                    String proName=tv2.getText().toString();
                    // The chosen quality's lblproname text becomes qid for the search extras.
                    selected_qid=proName;
                        qltyBtn.setText(proId);
                    alert.dismiss();
                    alertflag=1;
                }
                });

                sv.setQueryHint("Search...");sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextChange(String text)
                    {
                        ada.getFilter().filter(text);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        return false;
                    }
                });
            }
        });

        dsgnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final View addview=LayoutInflater.from(OrderStatus.this).inflate(R.layout.pop_list_2,null);
                lv=(ListView)addview.findViewById(R.id.listor);
                sv=(SearchView)addview.findViewById(R.id.searchli);
                pbbbar=(ProgressBar)addview.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
                alertDialog.setTitle("Select Design");
                alertDialog.setView(addview);
                // Design is also listed without any party or quality filter.
                sv.setVisibility(View.GONE);new DesignFillList().execute("");
                final AlertDialog alert = alertDialog.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if(net==true)
                    alert.show();
                lv.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adpater, View arg1, int index, long arg3)
                    {
                        TextView tv=(TextView)arg1.findViewById(R.id.lblproid);
                        String proId=tv.getText().toString();
                        TextView tv2=(TextView)arg1.findViewById(R.id.lblproname);
                        String proName=tv2.getText().toString();
                        // The chosen design's lblproname text becomes did for the search extras.
                        selected_did=proName;
                        dsgnBtn.setText(proId);
                        alert.dismiss();
                        alertflag=1;
                    }
                });

                sv.setQueryHint("Search...");sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextChange(String text)
                    {
                        ada.getFilter().filter(text);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        return false;
                    }
                });
            }
        });

        statBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final View addview=LayoutInflater.from(OrderStatus.this).inflate(R.layout.pop_list_2,null);
                lv=(ListView)addview.findViewById(R.id.listor);
                sv=(SearchView)addview.findViewById(R.id.searchli);
                pbbbar=(ProgressBar)addview.findViewById(R.id.pbbar);
                pbbbar.setVisibility(View.VISIBLE);

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderStatus.this);
                alertDialog.setTitle("Select Status");
                alertDialog.setView(addview);
                // Status rows come from StatusFillList into the same shared lv and ada.
                sv.setVisibility(View.GONE);new StatusFillList().execute("");
                final AlertDialog alert = alertDialog.create();
                alert.getWindow().setBackgroundDrawableResource(R.color.white);
                if(net==true)
                    alert.show();
                lv.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adpater, View arg1, int index, long arg3)
                    {
                        TextView tv=(TextView)arg1.findViewById(R.id.lblproid);
                        String proId=tv.getText().toString();
                        TextView tv2=(TextView)arg1.findViewById(R.id.lblproname);
                        String proName=tv2.getText().toString();
                        // Overwrites the ALL or PEN value set by the status radio group.
                        selected_sid=proName;
                        statBtn.setText(proId);
                        alert.dismiss();
                        alertflag=1;
                    }
                });

                sv.setQueryHint("Search...");sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextChange(String text)
                    {
                        ada.getFilter().filter(text);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        return false;
                    }
                });
            }
        });
 	}

    /**
     * Asks for dialog id 9991, which onCreateDialog maps to the from-date picker.
     */
    public void setDate1(View v)
    {
        showDialog(9991);
    }

    /**
     * Asks for dialog id 9992, which onCreateDialog maps to the to-date picker.
     */
    public void setDate2(View v)
    {
        showDialog(9992);
    }

    /**
     * The framework calls this only the first time each id is shown and reuses the dialog
     * afterwards. Both pickers open on the year, month and day fields, which hold the week-back
     * date set in onCreate, and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == 9991)
        {
            return new DatePickerDialog(this,myDateListener1, year, month, day);
        }

        else if(id == 9992)
        {
            return new DatePickerDialog(this,myDateListener2, year, month, day);
        }

        else
            return null;
    }

    /**
     * The picker reports a zero-based month, so 1 is added before the label is written; the year,
     * month and day fields are not updated here.
     */
    private DatePickerDialog.OnDateSetListener myDateListener1 = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3)
        {
            showDate1(arg1, arg2 +1, arg3);
        }
    };

    /**
     * Same conversion for the to-date label.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3)
        {
            showDate2(arg1, arg2+1, arg3);
        }
    };

    /**
     * Writes day-month-year with no zero padding: day 5 and month 3 give FROM: 5-3- followed by
     * the year.
     */
    private void showDate1(int year, int month, int day)
    {
        dateView1.setText(new StringBuilder().append("FROM: ").append(day).append("-").append(month).append("-").append(year));

    }

    private void showDate2(int year, int month, int day)
    {
        dateView2.setText(new StringBuilder().append("TO: ").append(day).append("-").append(month).append("-").append(year));
    }


    // Loads the parties; for a party user it fills in the party button directly
    public class PartyFillList extends AsyncTask<String,String,String>
    {
        /**
         * In auto-fill mode partyname and selected_pid end up holding the last row read; count
         * counts the rows in this run.
         */
        String z = "";String partyname="";int count=0;
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void  onPostExecute(String r)
        {
            if (!r.equals("Success"))
                Toast.makeText(OrderStatus.this, r, Toast.LENGTH_LONG).show();
            // The auto-fill path touches only the party button, since no dialog views may exist
            // yet (lv starts as null). Clearing isFrom makes later runs started from the party
            // button fill the dialog list instead.
            if(isFrom.equals("party"))
            {
                partyBtn.setText(partyname);
                isFrom="";
            }
            else {
                // A new adapter is built on each run from this run's Datalist.
                ada=(new AdapterSearch(Datalist, OrderStatus.this.getApplicationContext()));

                lv.setAdapter(ada);

                // Once the data is loaded, the progress bar is hidden and the search view is
                // shown, expanded and focused so typing filters at once.
                pbbbar.setVisibility(View.GONE);
                sv.setVisibility(View.VISIBLE);
                sv.setIconifiedByDefault(true);
                sv.setFocusable(true);
                sv.setIconified(false);
                sv.requestFocusFromTouch();
            }
        }

        @Override
        protected  String doInBackground(String ... params)
        {

            try
            {
                // A new connection is opened on each run with the settings read in onCreate.
                con =connectionClass.CONN(ip,dbname,uname,dbpassword);
                String query;
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Party users get their own rows from web_loginparty for login brok_id; admin
                    // and owner users get every row of web_party1; any other category gets the
                    // rows of WEB_PARTY_DSP whose Agent matches brok_id.
                    if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party"))
                    {
                         query = "select party,partyid from web_loginparty where login="+brok_id+" order by party";
                    }
                    else if(categories.equals("Admin") || categories.equals("admin") || categories.equals("ADMIN") || categories.equals("Owner") || categories.equals("owner") || categories.equals("OWNER"))
                    {
                        query = "select party,partyid from web_party1 order by party";
                    }
                    else
                    {
                        query = "select party,partyid from WEB_PARTY_DSP where Agent='"+brok_id+"' ORDER BY agent";
                    }

                    Log.d("Party query ===",query);
                    // The query has no parameters, so the built string is executed as it is.
                    ResultSet rs=con.prepareStatement(query).executeQuery();

                    // Reset so the count==1 check below refers to this run's rows.
                    count=0;
                    while (rs.next())
                    {
                        // In auto-fill mode each row overwrites the previous one; on the second
                        // row both values are cleared first, then set again from that row, so with
                        // several rows the last row is kept.
                        if(isFrom.equals("party"))
                        {
                            if(count==1)
                            {
                                partyname="";
                                selected_pid="";
                            }
                            partyname=rs.getString("party");
                            selected_pid=rs.getString("partyid");

                        }
                        else
                        {
                            // Both branches build the same entry: party name first, then partyid
                            // twice, then three empty strings.
                            if(categories.equals("party") || categories.equals("PARTY") || categories.equals("Party"))
                            {
                                ClassSearch data = new ClassSearch(rs.getString("party"), rs.getString("partyid"),
                                        rs.getString("partyid"), "", "", "");
                                Datalist.add(data);
                            }
                            else
                            {
                                ClassSearch data = new ClassSearch(rs.getString("party"), rs.getString("partyid"),
                                        rs.getString("partyid"), "", "", "");
                                Datalist.add(data);
                            }
                        }

                        count++;
                    }
                    // Success is set only when every row was read; an exception keeps the rows
                    // added before it, and onPostExecute shows the returned text along with
                    // those rows.
                    z = "Success";
                }
            }

            catch (Exception ex)
            {
                z="Error- "+ex;
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }


    // Loads the qualities into the list dialog
    public class QualityFillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        /**
         * Each task instance starts with an empty list, and an AsyncTask instance can run only
         * once, so every dialog opening needs a new task.
         */
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void  onPostExecute(String r)
        {
            if (!r.equals("Success"))
                Toast.makeText(OrderStatus.this, r, Toast.LENGTH_LONG).show();
            ada=(new AdapterSearch(Datalist, OrderStatus.this.getApplicationContext()));

            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected  String doInBackground(String ... params)
        {

            try
            {
                con =connectionClass.CONN(ip,dbname,uname,dbpassword);
                String query;
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Only the quality and qualityid columns are read from each row; qualityid
                    // fills both id slots of ClassSearch.
                    query = "select * from web_asab15_SO order by quality";

                    ResultSet rs=con.prepareStatement(query).executeQuery();

                    while (rs.next())
                    {

                            ClassSearch data = new ClassSearch(rs.getString("quality"), rs.getString("qualityid"),
                                    rs.getString("qualityid"), "", "", "");
                            Datalist.add(data);
                    }
                    z = "Success";
                }
            }

            catch (Exception ex)
            {
                // The exception detail is dropped; only this fixed message is returned, and
                // onPostExecute shows it.
                z="Error retrieving data from table";
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }



    // Loads the designs into the list dialog
    public class DesignFillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void  onPostExecute(String r)
        {
            if (!r.equals("Success"))
                Toast.makeText(OrderStatus.this, r, Toast.LENGTH_LONG).show();
            // Same binding as QualityFillList: adapter, progress bar and search view of the latest
            // dialog.
            ada=(new AdapterSearch(Datalist, OrderStatus.this.getApplicationContext()));

            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected  String doInBackground(String ... params)
        {

            try
            {
                con =connectionClass.CONN(ip,dbname,uname,dbpassword);
                String query;
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Only the design and designid columns are used from each row.
                    query = "select* from web_asab5_SO order by design";

                    ResultSet rs=con.prepareStatement(query).executeQuery();

                    while (rs.next())
                    {

                        ClassSearch data = new ClassSearch(rs.getString("design"), rs.getString("designid"),
                                rs.getString("designid"), "", "", "");
                        Datalist.add(data);
                    }
                    z = "Success";
                }
            }

            catch (Exception ex)
            {
                // As in QualityFillList, the returned text is shown; the list keeps any rows
                // read before the failure.
                z="Error retrieving data from table";
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    // Loads the order statuses into the list dialog
    public class StatusFillList extends AsyncTask<String,String,String>
    {
        String z = "";

        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void  onPostExecute(String r)
        {
            if (!r.equals("Success"))
                Toast.makeText(OrderStatus.this, r, Toast.LENGTH_LONG).show();
            // Same binding as the other list tasks.
            ada=(new AdapterSearch(Datalist, OrderStatus.this.getApplicationContext()));

            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected  String doInBackground(String ... params)
        {

            try
            {
                con =connectionClass.CONN(ip,dbname,uname,dbpassword);
                String query;
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // The status and statusid columns fill each row, with statusid in both id
                    // slots.
                    query = "select * from web_STATUS_SO order by status";

                    ResultSet rs=con.prepareStatement(query).executeQuery();

                    while (rs.next())
                    {

                        ClassSearch data = new ClassSearch(rs.getString("status"), rs.getString("statusid"),
                                rs.getString("statusid"), "", "", "");
                        Datalist.add(data);
                    }
                    z = "Success";
                }
            }

            catch (Exception ex)
            {
                // Unlike the quality and design tasks, the exception text is kept in z, and
                // onPostExecute shows it.
                z="Error- "+ex;
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }


    // Loads the order numbers of the selected party into the list dialog
    public class OrderFillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        List<ClassSearch> Datalist = new ArrayList<ClassSearch>();

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void  onPostExecute(String r)
        {
            if (!r.equals("Success"))
                Toast.makeText(OrderStatus.this, r, Toast.LENGTH_LONG).show();
            // Same binding as the other list tasks.
            ada=(new AdapterSearch(Datalist, OrderStatus.this.getApplicationContext()));

            lv.setAdapter(ada);

            pbbbar.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            sv.setIconifiedByDefault(true);
            sv.setFocusable(true);
            sv.setIconified(false);
            sv.requestFocusFromTouch();
        }

        @Override
        protected  String doInBackground(String ... params)
        {

            try
            {
                con =connectionClass.CONN(ip,dbname,uname,dbpassword);
                String query;
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Rows without an order number are left out, and the party filter is a bound
                    // parameter rather than text joined into the query.
                    query = "select * from WEB_REFNO_SO where REF_ORDER_NO IS NOT NULL and partyid=?";

                    PreparedStatement ps=con.prepareStatement(query);
                    // selected_pid is read on the worker thread when the task runs, so it is the
                    // party chosen before the order button was pressed.
                    ps.setString(1, selected_pid);
                    ResultSet rs=ps.executeQuery();

                    while (rs.next())
                    {

                        // REF_ORDER_NO fills all three values, so the label shown and the oid
                        // stored are the same order number.
                        ClassSearch data = new ClassSearch(rs.getString("REF_ORDER_NO"), rs.getString("REF_ORDER_NO"),
                                rs.getString("REF_ORDER_NO"), "", "", "");
                        Datalist.add(data);
                    }
                    z = "Success";
                }
            }

            catch (Exception ex)
            {
                // Only this fixed message is returned and shown; any rows read before the failure
                // stay in Datalist and are shown.
                z="Error retrieving data from table";
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

}
