/*
 * Checkout screen for a stock cart. It binds the cart from GlobleData and lets the user pick
 * party, broker, transport, hastey and delivery from database-backed popups. On Proceed it writes
 * the orders to SQL Server. Each cart line is first classed 'Finish' or 'Pcs' by comparing its
 * quantity with stock metres. A chain of AsyncTasks then inserts one BSAB52 header (type 165) plus
 * Bsab50 lines per finish group, then one pcs header (type 406) with its lines, then calls stored
 * procedures that generate entry numbers. Steps pass sequence values, SabIds, the group index and
 * orderError through shared activity fields, so each must finish before the next reads them.
 */
package normelin.com.valjiRetailer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockEntry extends AppCompatActivity {
    ConnectionClass connectionClass;
    Button btnParty, btnBroker, btnTransport, btnDelivery, btnClose, btnProceed;
    EditText edtRemark;
    /**
     * Server settings come from the ServerDetails preferences, and ip gets ':port' appended when a
     * port is stored. category is the user's role and decides which rows the party and broker
     * lookups return.
     */
    String ip = "", portnum = "", uname = "", dbname = "", dbpassword = "", category;
    ListView popupList = null;
    ProgressBar progress, pbar;
    SearchView popupSearch = null;
    Adapter_Stock adptStock;
    AdapterSearch searchAdapter;
    /**
     * Ids chosen in the popups or by party autofill, bound as strings into the header inserts.
     * selected_delat is set from the party's city or from the chosen hastey row. The Delivery
     * popup changes only selected_cityid.
     */
    String selquality = "", selected_pid = "", selected_bid = "", selected_tid = "", selected_hid = "", selected_cityid = "", selected_delat = "";
    /**
     * Shared by every AsyncTask: each assigns its own connection here and closes it in its finally
     * block. The field therefore holds only the most recently opened connection.
     */
    Connection con;
    Integer quantity = 0;
    int brok_id;
    ListView listView;
    /**
     * entno1 is the pcs order's entry number, filled by getEntryNoPcs and shown in the final
     * message. sequence_bsab52 and sequence_bsab50 hold the latest finish header and line sequence
     * values. The _1 variants serve the pcs order.
     */
    String brokername = "", username = "", entno = "", entno1 = "",sequence_bsab50 = "",sequence_bsab52 = "",sequence_bsab50_1 = "",sequence_bsab52_1 = "";
    /**
     * Used as a clickable field: tapping it opens the hastey popup, and btnClose empties it.
     */
    EditText btnHastey;
    LinearLayout layout;
    String quality;
    int alertflag = 0;
    /**
     * finsihSabId keeps the SabId of the most recent finish header. pcsSabId holds that of the pcs
     * header and stays empty until that insert returns a row.
     */
    String finsihSabId = "",pcsSabId = "";
    ArrayList<String> finishSabIds = new ArrayList<>(); // SabId of each finish header, one per group
    String orderError = ""; // error of a failed header or line insert; no success message then
    /**
     * array_finish and array_pcs receive the cart items split by stock status in InsertDataQuery.
     * array_stock is the cart itself.
     */
    ArrayList<class_stock> array_finish = new ArrayList<>();
    ArrayList<class_stock> array_pcs = new ArrayList<>();
    ArrayList<class_stock> array_stock = new ArrayList<>();
    /**
     * When this is 'party', PartyFillList fills the form from the query result instead of feeding
     * a popup list. It is cleared once used and before each party popup.
     */
    String isFrom = "";
    ListView list_stock;
    /**
     * Rows returned by GetqtySelection, keyed pid, stat, design, group and rate. Rows whose stat
     * is exactly 'Finish' go to stateFinish; every other status goes to statePcs.
     */
    List<Map<String, String>> statePcs = new ArrayList<>();
    List<Map<String, String>> stateFinish = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * Distinct group names of Finish rows, in the order the query returns them (sorted by
     * groupname). One finish header is inserted per entry, and its position travels through the
     * header chain as a string index.
     */
    ArrayList<String> myGrouplist = new ArrayList<>();
     /**
      * Entry numbers collected for the final message; getEntryNoFinish adds one value per returned
      * row for each finish header.
      */
     ArrayList<String> allEntryNo = new ArrayList<>();
    /**
     * ispcs and isstock become 1 once at least one cart item lands in array_pcs or array_finish.
     * countPcs and countFinish end as the number of items looped over when lines are queued.
     */
    int ispcs = 0, isstock = 0, countPcs = 0, countFinish = 0;
    /**
     * Financial-year code such as '2425'. It names the bsab52 and Bsab50 sequences and is passed
     * to every insert and stored procedure.
     */
    String yearcode = "";

    /**
     * Sizes a ListView to show all its rows without scrolling of its own. Each row is measured at
     * most 500dp wide with unbounded height; dividers between rows and the top and bottom padding
     * are then added. For 3 rows of 120px, a 2px divider and 10px padding on each side, the height
     * is 360 + 2×2 + 20 = 384px. Returns false and changes nothing when no adapter is set. Every
     * row view is built anew, so the cost grows with the item count.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Dividers sit only between rows, hence one fewer than the item count.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads server and user settings, works out the financial-year code, wires every picker button
     * to its popup loader and binds the cart list. When the user's category is party, the form is
     * prefilled by PartyFillList straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_entry);

        SharedPreferences sharedpreferences =  getApplicationContext().getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
        ip = sharedpreferences.getString("servername", "");
        portnum = sharedpreferences.getString("portnum", "");
        // A non-empty port is joined as host:port, so host 'server' and port '1433' give
        // 'server:1433'.
        if(!portnum.equals("")) {
            ip = ip+":"+portnum;
        }
        uname = sharedpreferences.getString("dtuser", "");
        dbname = sharedpreferences.getString("databasename", "");
        dbpassword = sharedpreferences.getString("dtpsw", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        connectionClass = new ConnectionClass();
        // Network availability is checked once here. The popups below are shown only if it was
        // true at this moment, though their loader tasks start either way.
        boolean netflag = appconstant.isNetworkAvailable(getApplicationContext());

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        username = preferences.getString("username_key", "");
        brokername = preferences.getString("brokername_key", "");
        // Login id used to filter the party and broker queries; it is 0 when none is stored.
        brok_id = preferences.getInt("brokid_key", 0);
        category = preferences.getString("categories", "");

        btnParty = findViewById(R.id.btnParty);
        btnBroker = findViewById(R.id.btnBroker);
        btnTransport = findViewById(R.id.btnTransport);
        btnDelivery = findViewById(R.id.btnDelivery);
        btnClose = findViewById(R.id.btn_close);
        btnHastey = findViewById(R.id.btnHastey);
        edtRemark = findViewById(R.id.edtRemark);
        list_stock = (ListView) findViewById(R.id.list_stock);
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMdd", Locale.getDefault());
        SimpleDateFormat sdfYear = new SimpleDateFormat("yy", Locale.getDefault());
        String strMonth = sdfMonth.format(new Date());
        String strYear = sdfYear.format(new Date());

        // MMdd read as an int orders the days within a year. Month-day 415 with yy 24 gives
        // yearcode '2425'. Month-day 110 with yy 24 gives '2324', because it falls before the 331
        // cut-off.
        int intMonth = Integer.parseInt(strMonth);
        int intYear = Integer.parseInt(strYear);
        // Financial year code: the year changes after 31 March
        if (intMonth > 331){
            yearcode = ""+intYear+""+(intYear + 1);
        } else {
            yearcode = ""+(intYear - 1)+""+intYear;
        }

        Log.d("Yearcode= ",yearcode);



        btnProceed = findViewById(R.id.proceedButton);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Party, broker and transport must all show text; the delivery and hastey fields
                // are optional.
                if (btnParty.getText().equals("")|| btnBroker.getText().equals("")
                        || btnTransport.getText().toString().trim().equals("") ){

                    AlertDialog.Builder builder = new AlertDialog.Builder(StockEntry.this);
                    builder.setTitle("Fill Details");
                    builder.setMessage("Kindly Select the Party, Broker & Transport");
                    builder.create().show();

                } else {
                    // Proceed stays disabled while the order chain runs, so a second tap cannot
                    // start another set of inserts. It is re-enabled only when the stock status
                    // query fails.
                    if (array_stock.size() > 0) {
                        progress.setVisibility(View.VISIBLE);
                        btnProceed.setEnabled(false);
                        btnProceed.setClickable(false);
                        getMethodForQtySelection();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockEntry.this);
                        builder.setTitle("Fill Details");
                        builder.setMessage("Your cart is empty!");
                        builder.create().show();
                    }

                }
            }
        });

        // Each category name is accepted in three spellings. A party user gets their own party,
        // broker, transport and city filled in without opening a popup.
        if (category.equals("party") || category.equals("PARTY") || category.equals("Party")) {
            isFrom = "party";
            new PartyFillList().execute();
        }

        // Clearing the hastey also clears its id, so headers get order type 1 again. The transport
        // and delat picked along with the hastey stay as set.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnHastey.setText("");
                selected_hid = "";
            }
        });

        // array_stock becomes the same list object as GlobleData.array_cartList, not a copy.
        // Removing a row here therefore also removes it from the global cart.
        array_stock = GlobleData.array_cartList;
        adptStock = new Adapter_Stock(array_stock, getApplicationContext());
        list_stock.setAdapter(adptStock);
        list_stock.setTextFilterEnabled(true);
        // The height is fixed to fit every row, so the cart shows in full inside the page's own
        // scrolling.
        setListViewHeightBasedOnItems(list_stock);

        btnParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(StockEntry.this);
                View promptView = inflater.inflate(R.layout.pop_list, null);

                // Each picker popup inflates its own pop_list view and stores its list, search box
                // and progress bar in the shared fields. The loader task started next fills
                // whichever popup was opened last.
                popupList = promptView.findViewById(R.id.listdesign);
                popupSearch = promptView.findViewById(R.id.searchdesign);
                pbar = promptView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                alertDialogBuilder.setTitle("Select Party");
                alertDialogBuilder.setView(promptView);

                // Clearing isFrom makes PartyFillList fill the popup list rather than the form
                // fields.
                isFrom = "";
                popupSearch.setVisibility(View.GONE);
                new PartyFillList().execute("");

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netflag) {
                    alertD.show();
                }
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // In these rows lblproid carries the shown name and lblproname the id.
                        // Picking a party also sets its broker, transport and delivery city,
                        // overwriting earlier picks.
                        String select_pname = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String select_pid = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        selected_pid = select_pid;
                        btnParty.setText(select_pname);

                        String select_bname = ((TextView) view.findViewById(R.id.lbl_3)).getText().toString();
                        String select_bid = ((TextView) view.findViewById(R.id.lbl_4)).getText().toString();
                        String select_tname = ((TextView) view.findViewById(R.id.lbl_5)).getText().toString();
                        String select_tid = ((TextView) view.findViewById(R.id.lbl_6)).getText().toString();
                        selected_tid = select_tid;
                        btnTransport.setText(select_tname);
                        String select_dname = ((TextView) view.findViewById(R.id.lbl_7)).getText().toString();
                        String select_did = ((TextView) view.findViewById(R.id.lbl_8)).getText().toString();
                        selected_bid = select_bid;
                        btnBroker.setText(select_bname);
                        btnDelivery.setText(select_dname);
                        // Both delivery ids start from the party's city; a later hastey or
                        // Delivery pick changes one of them.
                        selected_cityid = select_did;
                        selected_delat = select_did;
                        alertD.dismiss();
                    }
                });
                popupSearch.setQueryHint("Search...");
                popupSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The search box becomes visible only after the loader has set
                        // searchAdapter. Each keystroke filters that adapter's rows.
                        searchAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });

        btnBroker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(StockEntry.this);
                View promptView = inflater.inflate(R.layout.pop_list, null);

                popupList = promptView.findViewById(R.id.listdesign);
                popupSearch = promptView.findViewById(R.id.searchdesign);
                pbar = promptView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                alertDialogBuilder.setTitle("Select Broker");
                alertDialogBuilder.setView(promptView);

                popupSearch.setVisibility(View.GONE);
                // The broker list is built in list mode; choosing a broker replaces only the
                // broker name and id.
                new BrokerFillList().execute("");

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netflag) {
                    alertD.show();
                }
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String select_pname = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String select_pid = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        // Only the broker changes; the party, transport and delivery picks are
                        // kept.
                        selected_bid = select_pid;
                        btnBroker.setText(select_pname);
                        alertD.dismiss();
                    }
                });
                popupSearch.setQueryHint("Search...");
                popupSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });

        btnTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(StockEntry.this);
                View promptView = inflater.inflate(R.layout.pop_list, null);

                popupList = promptView.findViewById(R.id.listdesign);
                popupSearch = promptView.findViewById(R.id.searchdesign);
                pbar = promptView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                alertDialogBuilder.setTitle("Select Transport");
                alertDialogBuilder.setView(promptView);

                popupSearch.setVisibility(View.GONE);
                // TransportFillList lists every transport, whatever party is chosen.
                new TransportFillList().execute("");

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netflag) {
                    alertD.show();
                }
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String select_pname = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String select_pid = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        selected_tid = select_pid;
                        btnTransport.setText(select_pname);
                        alertD.dismiss();
                    }
                });
                popupSearch.setQueryHint("Search...");
                popupSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });

        btnHastey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(StockEntry.this);
                View promptView = inflater.inflate(R.layout.pop_list, null);

                popupList = promptView.findViewById(R.id.listdesign);
                popupSearch = promptView.findViewById(R.id.searchdesign);
                pbar = promptView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                alertDialogBuilder.setTitle("Select Hastey");
                alertDialogBuilder.setView(promptView);

                popupSearch.setVisibility(View.GONE);
                // HasteyFillList lists hasteys whose group equals selected_pid, so the list
                // depends on the party chosen first.
                new HasteyFillList().execute("");

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netflag) {
                    alertD.show();
                }
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String select_pname = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String select_pid = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        // A hastey row also sets transport and delat. A non-empty selected_hid
                        // later makes the header order type 2.
                        selected_hid = select_pid;
                        btnHastey.setText(select_pname);
                        String select_tname = ((TextView) view.findViewById(R.id.lbl_3)).getText().toString();
                        selected_tid = ((TextView) view.findViewById(R.id.lbl_4)).getText().toString();
                        selected_delat = ((TextView) view.findViewById(R.id.lbl_5)).getText().toString();
                        btnTransport.setText(select_tname);
                        alertD.dismiss();
                    }
                });
                popupSearch.setQueryHint("Search...");
                popupSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });

        btnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(StockEntry.this);
                View promptView = inflater.inflate(R.layout.pop_list, null);

                popupList = promptView.findViewById(R.id.listdesign);
                popupSearch = promptView.findViewById(R.id.searchdesign);
                pbar = promptView.findViewById(R.id.pbbar);
                pbar.setVisibility(View.VISIBLE);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                alertDialogBuilder.setTitle("Select Delivery");
                alertDialogBuilder.setView(promptView);

                popupSearch.setVisibility(View.GONE);
                // DeliveryFillList lists every city; the pick changes selected_cityid but not
                // selected_delat.
                new DeliveryFillList().execute("");

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.getWindow().setBackgroundDrawableResource(R.color.white);
                if (netflag) {
                    alertD.show();
                }
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String select_pname = ((TextView) view.findViewById(R.id.lblproid)).getText().toString();
                        String select_pid = ((TextView) view.findViewById(R.id.lblproname)).getText().toString();
                        selected_cityid = select_pid;
                        btnDelivery.setText(select_pname);
                        alertD.dismiss();

                    }
                });
                popupSearch.setQueryHint("Search...");
                popupSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        });


    }

    /**
     * Cart row adapter over the same list as array_stock. Each row shows quality, design and
     * quantity, plus a remove button that deletes the item after confirmation. Rows are inflated
     * fresh on every getView call instead of reusing convertView.
     */
    public class Adapter_Stock extends ArrayAdapter<class_stock> {
        private List<class_stock> itemlist;
        private Context mCtx;
        private ArrayList<class_stock> originalList;

        public Adapter_Stock(List<class_stock> itemlist, Context mCtx) {
            super(mCtx, R.layout.list_added_stock, itemlist);
            this.itemlist = itemlist;
            this.mCtx = mCtx;
            originalList = new ArrayList<class_stock>();
            originalList.addAll(itemlist);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            @SuppressLint("ViewHolder") View listViewItem = LayoutInflater.from(mCtx).inflate(R.layout.list_added_stock, null, true);
            TextView txt_quality = (TextView) listViewItem.findViewById(R.id.txt_quality);
            TextView txt_design = (TextView) listViewItem.findViewById(R.id.txt_design);
            EditText txt_qty = (EditText) listViewItem.findViewById(R.id.txt_qty);
            ImageButton btnremove = (ImageButton) listViewItem.findViewById(R.id.btnremove);
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("#.##", otherSymbols);

            class_stock class_st = itemlist.get(position);

            txt_quality.setText(class_st.getQuality());
            txt_design.setText("Design: "+class_st.getDesign());
            txt_qty.setText(class_st.getQty());

            // position is captured when the row is bound. notifyDataSetChanged rebinds every row
            // after a removal, so later taps use current positions.
            btnremove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockEntry.this);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage("Are you sure you want to remove this product from cart?");
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // array_stock is the adapter's own list, so removing from it is enough
                            // for notifyDataSetChanged to drop the row. The height is then
                            // recomputed for one row fewer.
                            array_stock.remove(position);
                            adptStock.notifyDataSetChanged();
                            setListViewHeightBasedOnItems(list_stock);
                        }
                    });

                    alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(getApplicationContext(),"Cancel button Clicked",Toast.LENGTH_LONG).show();
                            dialogInterface.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            listViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            return listViewItem;
        }
    }

    /**
     * Loads stock rows into array_stock, replacing its contents, and rebuilds the cart adapter.
     * With zero rows it shows a dialog whose OK button closes the screen.
     */
    public class ShowStockFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<ClassSearch> Datalist = new ArrayList<>();
        int count = 0;

        @Override
        protected void onPreExecute() {
            // Clearing array_stock also clears GlobleData.array_cartList, since both name the same
            // list.
            array_stock.clear();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {

            Log.d("Result=", r);
            // count is the number of rows read. The zero-row dialog cannot be cancelled, and its
            // only button finishes the activity.
            if (count == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StockEntry.this);
                builder.setTitle("No Data!!!");
                builder.setCancelable(false);
                builder.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.create().show();
            }
            adptStock = new Adapter_Stock(array_stock, getApplicationContext());

            list_stock.setAdapter(adptStock);
            progress.setVisibility(View.GONE);
            list_stock.setTextFilterEnabled(true);
            setListViewHeightBasedOnItems(list_stock);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement = con.prepareStatement("");
                    ResultSet rs = preparedStatement.executeQuery();

                    while (rs.next()) {
                        count++;
                        class_stock dataSet = new class_stock();
                        dataSet.setQuality(rs.getString("quality"));
                        dataSet.setDesign(rs.getString("design"));
                        dataSet.setQualityid(rs.getString("qualityid"));
                        dataSet.setDesignid(rs.getString("designid"));
                        dataSet.setAvailability(rs.getString("Availablity"));
                        dataSet.setDyeing(rs.getString("dyeing"));
                        // Items loaded here start out of the cart ('0').
                        dataSet.setAddtoCart("0");
                        dataSet.setPid(rs.getString("imageid"));

                        array_stock.add(dataSet);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Runs the party query for the user's category in one of two modes set by isFrom. In 'party'
     * mode it fills the form from the result. Otherwise it builds the party popup list, with each
     * party's broker, transport and city attached. Only onPostExecute touches views; the
     * selected_* ids are written from the background thread.
     */
    public class PartyFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<ClassSearch> Datalist = new ArrayList<>();
        String party = "", transport = "", broker = "", city = "";
        int count = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            Log.d("Result", r);

            // Autofill mode copies the fetched names onto the buttons and resets isFrom, so later
            // party popups use list mode. With more than one row the names are empty and the
            // buttons end up blank.
            if (isFrom.equals("party")) {
                btnParty.setText(party);
                isFrom = "";
                btnTransport.setText(transport);
                btnBroker.setText(broker);
                btnDelivery.setText(city);


            } else {
                // The popup's list is replaced and the search box is expanded with focus, so the
                // user can type at once.
                searchAdapter = new AdapterSearch(Datalist, getApplicationContext());
                popupList.setAdapter(searchAdapter);
                pbar.setVisibility(View.GONE);
                popupSearch.setVisibility(View.VISIBLE);
                popupSearch.setIconifiedByDefault(true);
                popupSearch.setFocusable(true);
                popupSearch.setIconified(false);
                popupSearch.requestFocusFromTouch();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "";
                    // Party users see rows whose login equals their id, agents rows whose brokerid
                    // does, and owners every row. Any other category gets every column of
                    // web_party1.
                    if (category.equals("party") || category.equals("PARTY") || category.equals("Party")) {
                        query = "select party,partyid ,transport,transportid,broker,brokerid,city,cityid from web_loginparty where login=" + brok_id + " order by party";
                    } else if (category.equals("Agent") || category.equals("AGENT") || category.equals("agent")) {
                        query = "select party,partyid,transport,transportid,broker,brokerid,city,cityid from web_party1  where brokerid=" + brok_id + " order by party";
                    } else if (category.equals("Owner") || category.equals("OWNER") || category.equals("owner")) {
                        query = "select party,partyid,transport,transportid,broker,brokerid,city,cityid from web_party1 order by party";
                    } else {
                        query = "select * from web_party1 order by party";
                    }

                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {

                        if (isFrom.equals("party")) {
                            // Only the first row fills the fields; every later row clears them.
                            // Autofill therefore leaves values only when the query returns exactly
                            // one party. With two rows, the second pass empties all nine fields.
                            if (count == 0) {
                                party = rs.getString("party");
                                selected_pid = rs.getString("partyid");
                                transport = rs.getString("transport");
                                selected_tid = rs.getString("transportid");
                                broker = rs.getString("broker");
                                selected_bid = rs.getString("brokerid");
                                city = rs.getString("city");
                                selected_cityid = rs.getString("cityid");
                                selected_delat = rs.getString("cityid");
                            } else {
                                party = "";
                                selected_pid = "";
                                transport = "";
                                selected_tid = "";
                                broker = "";
                                selected_bid = "";
                                city = "";
                                selected_cityid = "";
                                selected_delat = "";
                            }
                        } else {
                            // ClassSearch takes name and id pairs for party, broker and transport;
                            // the city pair is set separately.
                            ClassSearch dataSet = new ClassSearch(rs.getString("party"), rs.getString("partyid"), rs.getString("broker"), rs.getString("brokerid"), rs.getString("transport"), rs.getString("transportid"));
                            dataSet.setCity(rs.getString("city"));
                            dataSet.setCityid(rs.getString("cityid"));
                            Datalist.add(dataSet);
                        }
                        count++;
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Loads brokers for the user's category and, unless isFrom is 'broker', shows them in the
     * popup. In 'broker' mode each row overwrites the broker name and id, so the last row returned
     * wins.
     */
    public class BrokerFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<ClassSearch> Datalist = new ArrayList<>();
        String broker = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            Log.d("Result", r);

            if (isFrom.equals("broker")) {
                btnBroker.setText(broker);
                isFrom = "";

            } else {
                searchAdapter = new AdapterSearch(Datalist, getApplicationContext());
                popupList.setAdapter(searchAdapter);
                pbar.setVisibility(View.GONE);
                popupSearch.setVisibility(View.VISIBLE);
                popupSearch.setIconifiedByDefault(true);
                popupSearch.setFocusable(true);
                popupSearch.setIconified(false);
                popupSearch.requestFocusFromTouch();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "";
                    // For party users the filter is partyid equal to the login id, unlike
                    // PartyFillList, which filters on login. Agents see their own brokerid and
                    // owners every row. Any other category leaves the query empty and no rows
                    // load.
                    if (category.equals("party") || category.equals("PARTY") || category.equals("Party")) {
                        query = "select broker,brokerid from web_party1 where partyid=" + brok_id + " order by party";
                    } else if (category.equals("Agent") || category.equals("AGENT") || category.equals("agent")) {
                        query = "select broker,brokerid from web_party1 where brokerid=" + brok_id + " order by party";
                    } else if (category.equals("Owner") || category.equals("OWNER") || category.equals("owner")) {
                        query = "select broker,brokerid from web_party1 order by party";
                    }
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {

                        if (isFrom.equals("broker")) {
                            broker = rs.getString("broker");
                            selected_bid = rs.getString("brokerid");
                        } else {
                            // Brokers carry no extra pairs, so the other four ClassSearch fields
                            // are empty.
                            ClassSearch dataSet = new ClassSearch(rs.getString("broker"), rs.getString("brokerid"), "", "", "", "");
                            Datalist.add(dataSet);
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Lists every row of web_trsp, sorted by the trasnport column, for the transport popup. The
     * catch drops the exception text, so a failure leaves the popup with an empty list.
     */
    public class TransportFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<Map<String, String>> prolist = new ArrayList<>();
        List<ClassSearch> Datalist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            searchAdapter = new AdapterSearch(Datalist, getApplicationContext());
            popupList.setAdapter(searchAdapter);
            pbar.setVisibility(View.GONE);
            popupSearch.setVisibility(View.VISIBLE);
            popupSearch.setIconifiedByDefault(true);
            popupSearch.setFocusable(true);
            popupSearch.setIconified(false);
            popupSearch.requestFocusFromTouch();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select * ";
                    query += " from web_trsp";
                    query += " order by trasnport";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        ClassSearch dataSet = new ClassSearch(rs.getString("trasnport"), rs.getString("trasnportid"), "", "", "", "");
                        Datalist.add(dataSet);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Lists hasteys from web_hast whose grp equals the selected party id, bound as a parameter.
     * Each row also carries its transport name and id and its delat id, which the hastey popup's
     * row click reads back.
     */
    public class HasteyFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<ClassSearch> Datalist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            Log.d("result=", r);
            searchAdapter = new AdapterSearch(Datalist, getApplicationContext());
            popupList.setAdapter(searchAdapter);
            pbar.setVisibility(View.GONE);
            popupSearch.setVisibility(View.VISIBLE);
            popupSearch.setIconifiedByDefault(true);
            popupSearch.setFocusable(true);
            popupSearch.setIconified(false);
            popupSearch.requestFocusFromTouch();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select hast,hastid,trasnport,trasnportid,delatid";
                    query += " from web_hast";
                    query += " where grp=?";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, selected_pid);
                    ResultSet rs = preparedStatement.executeQuery();

                    while (rs.next()) {
                        ClassSearch dataSet = new ClassSearch(rs.getString("hast"), rs.getString("hastid"), rs.getString("trasnport"), rs.getString("trasnportid"), rs.getString("delatid"), "");
                        Datalist.add(dataSet);
                    }

                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table" + ex;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Lists every city of web_city in city order for the delivery popup.
     */
    public class DeliveryFillList extends AsyncTask<String, String, String> {

        String z = "";
        List<ClassSearch> Datalist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            searchAdapter = new AdapterSearch(Datalist, getApplicationContext());
            popupList.setAdapter(searchAdapter);
            pbar.setVisibility(View.GONE);
            popupSearch.setVisibility(View.VISIBLE);
            popupSearch.setIconifiedByDefault(true);
            popupSearch.setFocusable(true);
            popupSearch.setIconified(false);
            popupSearch.requestFocusFromTouch();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select *";
                    query += " from web_city order by city";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();

                    while (rs.next()) {
                        ClassSearch dataSet = new ClassSearch(rs.getString("city"), rs.getString("cityid"), "", "", "", "");
                        Datalist.add(dataSet);
                    }

                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Runs the union query built by getMethodForQtySelection and splits the rows by stat into
     * stateFinish and statePcs. Each new Finish group is recorded in myGrouplist. Success moves on
     * to InsertDataQuery. Failure shows the message, hides progress and re-enables Proceed.
     */
    public class GetqtySelection extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            entno = "";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            Log.d("myGrouplist===", String.valueOf(myGrouplist));
            if (!s.equals("Success")) {
                Toast.makeText(StockEntry.this, s, Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
                btnProceed.setEnabled(true);
                btnProceed.setClickable(true);
                return;
            }
            InsertDataQuery();
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    // params[p] binds to placeholder p. For two cart items, params holds the query
                    // and then six values: qty, qualityid and designid for each item.
                    for (int p = 1; p < params.length; p++) {
                        preparedStatement.setString(p, params[p]);
                    }
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Map<String, String> dataSet = new HashMap<String, String>();
                        String designid = rs.getString("designid");
                        String qualityid = rs.getString("qualityid");
                        String status = rs.getString("stat");
                        String group = rs.getString("groupname");
                        String rate = rs.getString("rate");
                        boolean exist = false;
                        dataSet.put("pid", qualityid);
                        dataSet.put("stat", status);
                        dataSet.put("design", designid);
                        dataSet.put("group", group);
                        dataSet.put("rate", rate);

                        Log.d("db_group======", String.valueOf(group));
                        Log.d("db_status======", String.valueOf(status));
                        Log.d("db_rate======", String.valueOf(rate));

                        // A null stat throws here, and the catch reports the whole load as failed.
                        if( status.equals("Finish")){
                            // The linear scan keeps myGrouplist free of duplicates, so each group
                            // gets one finish header. Rows arrive sorted by groupname, so the
                            // groups are listed in that order.
                            for (int i=0; i<myGrouplist.size();i++){
                                if (group.equals(myGrouplist.get(i))){
                                    exist = true;
                                }
                            }
                            if (exist == false){
                                myGrouplist.add(group);
                            }
                            stateFinish.add(dataSet);
                        }else {
                            statePcs.add(dataSet);
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==",String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Builds one parameterised SELECT per cart item, joins them with UNION ALL and sorts the
     * combined rows by groupname. Each SELECT labels its row 'Pcs' when the available metres are
     * at least the ordered quantity, and 'Finish' otherwise. Ordering 50 against 80 metres gives
     * Pcs. Against 30 metres, or no stock row (read as 0), it gives Finish. The query text goes
     * first in the array so GetqtySelection can bind the rest in order.
     */
    public void getMethodForQtySelection() {
        String query = "";
        String unionString = "";
        List<String> queryParams = new ArrayList<>();
        for (int i = 0; i < array_stock.size(); i++) {
            unionString = "select b.cntl as groupname, A.PID as designid,b.pid as qualityid,b.rate, IsNull(c.mtr,0)mtr,Case When isNull(c.mtr,0)>=? Then 'Pcs' Else 'Finish' End Stat from asab5 a left join asab15 b on a.cntl=b.pid left join asab3 c on b.cntl=c.pid where a.cntl=? and a.pid=?";
            queryParams.add(array_stock.get(i).getQty());
            queryParams.add(array_stock.get(i).getQualityid());
            queryParams.add(array_stock.get(i).getDesignid());
            query += unionString;
            // There is no separator after the last item. With one item the query is a single
            // SELECT plus the ORDER BY.
            if (i != array_stock.size() - 1) {
                query += " Union All ";
            }
        }
        query += " order by groupname";
        Log.d("mainquery=", query);
        queryParams.add(0, query);
        new GetqtySelection().execute(queryParams.toArray(new String[0]));
    }

    /**
     * Splits the cart by matching each item's designid against the status rows. The first matching
     * Finish row puts the item into array_finish with that row's group and rate. The first
     * matching Pcs row puts it into array_pcs with its rate. The element added is the cart object
     * itself, so setGroup and setRate also change it in array_stock. An item matching both lists
     * appears in both, and an item with no match is left out of the order.
     */
    public void InsertDataQuery() {
        for (int j = 0; j < array_stock.size(); j++) {
            for (int i = 0; i < stateFinish.size(); i++) {
                if (array_stock.get(j).getDesignid().equals(stateFinish.get(i).get("design")) ) {
                    array_finish.add(array_stock.get(j));
                    class_stock temp_class = array_finish.get(array_finish.size() - 1);
                    temp_class.setGroup(stateFinish.get(i).get("group"));
                    temp_class.setRate(stateFinish.get(i).get("rate"));
                    array_finish.set(array_finish.size() - 1,temp_class);
                    isstock = 1;
                    break;
                }
            }
        }

        for (int j = 0; j < array_stock.size(); j++) {
            for (int i = 0; i < statePcs.size(); i++) {
                if (array_stock.get(j).getDesignid().equals(statePcs.get(i).get("design"))) {
                    array_pcs.add(array_stock.get(j));
                    class_stock temp_class = array_pcs.get(array_pcs.size() - 1);
                    temp_class.setRate(statePcs.get(i).get("rate"));
                    array_pcs.set(array_pcs.size() - 1,temp_class);
                    ispcs = 1;
                    break;
                }
            }
        }
        getEntNo(0);
    }

    /**
     * Starts the finish header for myGrouplist[index] if some finish item belongs to that group,
     * passing an empty entry number. The chain continues from InsertBsab52. With no finish items
     * at all, it goes straight to the pcs header sequence.
     */
    public void getEntNo(int index) {

        if (array_finish.size()>0){
            for (int j = 0; j < (array_finish.size()); j++) {
                if (myGrouplist.get(index).equals(array_finish.get(j).getGroup())) {
                    String EntryNO = "select 'A'+ Isnull(RIGHT(CONVERT(NVARCHAR(20), MAX(CONVERT(INT,RIGHT(A.ENTNO,(Len(A.EntNo)-1)))) +1  ) ,6),'1') from bsab52  A where TYPE=165 AND COMP=3 AND YCODE=" + yearcode + " AND DIVISION=10 and left(a.entno,1)='A'";
                    setGroupwiseBasb52("" + index,"");
                    break;
                }
            }
        }

        if (array_pcs.size()>0 && array_finish.size()==0){
            new getBsab52sequence1().execute();
        }

    }

    /**
     * Fetches the next value of the year's bsab52 sequence for the pcs header into
     * sequence_bsab52_1, then calls insertdata1 whatever the status. After a failed fetch, the
     * field keeps its previous value, or stays empty.
     */
    public class getBsab52sequence1 extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            insertdata1();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    // The sequence name embeds yearcode, e.g. bsab522425_sequence for yearcode
                    // 2425, so each financial year draws from its own sequence.
                    String query = "Select next value for bsab52"+yearcode+"_sequence";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        sequence_bsab52_1 = rs.getString(1);
                        Log.d("sequence_bsab52_1==",String.valueOf(sequence_bsab52_1));
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Finish-header counterpart of getBsab52sequence1. It takes the group index and entry number
     * and fetches the next bsab52 sequence value. It stores the value in sequence_bsab52 on the UI
     * thread and calls insertdata with both arguments.
     */
    public class getBsab52sequence extends AsyncTask<String, String, String> {
        String z = "";
        String index = "";
        String finishEntNo ="";
        String sequence = "";
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            sequence_bsab52 = sequence;
            insertdata(index,finishEntNo);
        }

        @Override
        protected String doInBackground(String... params) {
            String indexParam = params[0];
            finishEntNo = params[1];
            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    String query = "Select next value for bsab52"+yearcode+"_sequence";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    index = indexParam;
                    while (rs.next()) {
                        sequence = rs.getString(1);
                        Log.d("sequence_bsab52==",String.valueOf(sequence));
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Starts the sequence fetch for one finish header; everything after it runs from that task's
     * onPostExecute.
     */
    public void setGroupwiseBasb52(String index,String finishentno) {
        new getBsab52sequence().execute(index,finishentno);
    }

    /**
     * Builds the finish header insert (type 165). InsertBsab52 receives the query, the group index
     * and twelve values in placeholder order: broker, hastey, party, remark, sequence as pid,
     * yearcode, entry number, transport, delat, order type, city, and the entry number again as
     * pono. Order type is 2 when a hastey is chosen, otherwise 1. OUTPUT INSERTED.SabId makes the
     * insert return the new row's SabId.
     */
    public void insertdata(String index,String finishEntNo) {

        String order_type = "";
        if (!selected_hid.equals("")){
            order_type = "2";
        }else {
            order_type = "1";
        }
        String remark = edtRemark.getText().toString();
        String query = "INSERT INTO BSAB52(Brok,hast,Party,entdt,rem,pid,type,comp,division,ycode,entno,trsp,delat,bkth,dsp,city,pono)" +
                " OUTPUT INSERTED.SabId VALUES (?,?,?,getdate(),?,?,165,'3','10',?,?,?,?,'6',?,?,?)";


        Log.d("query=", query);
        new InsertBsab52().execute(query, index, selected_bid, selected_hid, selected_pid, remark, sequence_bsab52, yearcode, finishEntNo, selected_tid, selected_delat, order_type, selected_cityid, finishEntNo);
    }


    /**
     * Runs a finish header insert and appends each returned SabId to finishSabIds, then drives the
     * rest of the finish work from onPostExecute. It queues line inserts for the group's items and
     * moves on to the next group. After the last group it either starts the pcs header or goes to
     * entry number generation. On failure it records orderError and the chain stops.
     */
    public class InsertBsab52 extends AsyncTask<String, String, String> {
        String z = "";
        String groupIndex ="";
        List<Map<String, String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Progress is hidden while the header inserts; InsertBsab50_1 shows it again for each
            // line.
            progress.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            if (!s.equals("Success")) {
                orderError = s;
                Toast.makeText(StockEntry.this, s, Toast.LENGTH_LONG).show();
                return;
            }

            // Each item of the current group gets its own line-sequence fetch and insert. j is the
            // item's position in array_finish, not within the group.
            for (int j = 0; j < (array_finish.size()); j++) {
                countFinish = j + 1;
                if (myGrouplist.get(Integer.parseInt(groupIndex)).equals(array_finish.get(j).getGroup())) {
                    new getBsab50sequence().execute(String.valueOf(j));
                }
            }

            // Groups run one after another, and the next header starts only after this one
            // succeeded. For three groups, indexes 0, 1 and 2 run in turn, and the else branch
            // runs after index 2.
            if (myGrouplist.size() != (Integer.parseInt(groupIndex) + 1)) {
                getEntNo(Integer.parseInt(groupIndex) + 1);
            } else {
                if (array_pcs.size()>0){
                    if (Integer.parseInt(groupIndex)+1 == myGrouplist.size()){
                        // After the last group, a pending pcs order gets its header from
                        // getBsab52sequence1 two seconds later. Entry numbers for both orders are
                        // then generated from InsertBsab52_1.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new getBsab52sequence1().execute();
                            }
                        }, 2000);
                    }
                }else{
                    // A finish-only order goes straight to entry number generation.
                    int isGenrate = 0;
                    if (isstock == 1 && ispcs == 0){ isGenrate = 1;}
                    if (isGenrate == 1){generateEntryNo();}
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            groupIndex = params[1];
            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    // params[1] is the group index, not a bind value, so params[p] binds to
                    // placeholder p-1, starting at params[2].
                    for (int p = 2; p < params.length; p++) {
                        preparedStatement.setString(p - 1, params[p]);
                    }
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        finsihSabId = rs.getString("SabId");
                        finishSabIds.add(finsihSabId);

                        Log.d("finsihSabId", finsihSabId);
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Fetches the next Bsab50 sequence value for one finish line and keeps the item position it
     * was given. It then stores the value in sequence_bsab50 and calls insertBsab50_data. The
     * status is not checked, so after a failed fetch the line is inserted with an empty sequence.
     */
    public class getBsab50sequence extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();
        String rowIndex = "";
        String sequence = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            sequence_bsab50 = sequence;
            insertBsab50_data(rowIndex);
        }

        @Override
        protected String doInBackground(String... params) {
            rowIndex = params[0];
            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    String query = "Select next value for Bsab50"+yearcode+"_sequence";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        sequence = rs.getString(1);
                        Log.d("sequence_bsab50==",String.valueOf(sequence));
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Same fetch for a pcs line, writing sequence_bsab50_1 and calling insertBsab50_data1.
     */
    public class getBsab50sequence1 extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();
        String rowIndex = "";
        String sequence = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            sequence_bsab50_1 = sequence;
            insertBsab50_data1(rowIndex);
        }

        @Override
        protected String doInBackground(String... params) {
            rowIndex = params[0];
            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    String query = "Select next value for Bsab50"+yearcode+"_sequence";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        sequence = rs.getString(1);
                        Log.d("sequence_bsab50_1==",String.valueOf(sequence));
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Builds one finish line insert for array_finish[id]. pid is whatever header sequence is in
     * sequence_bsab52 when this runs, rowid is the just-fetched line sequence, and sno is id+1.
     * Amount is qty × rate, rounded to two decimals with US symbols: qty 3 at rate 12.75 gives
     * '38.25', and 12.5 at 4 gives '50'. A non-numeric or null qty or rate makes parseFloat throw
     * here, on the UI thread.
     */
    public void insertBsab50_data(String id) {

        Log.d("id again1=", String.valueOf(id));

        int index = Integer.parseInt(id);
        String quality = array_finish.get(index).getQualityid();
        String design = array_finish.get(index).getDesignid();
        String qty = array_finish.get(index).getQty();
        Log.d("brandIdNew=",array_finish.get(index).getBrandid());
        String incentive = array_finish.get(index).getIncentiveid();
        String pquality = array_finish.get(index).getParty_Qlty();
        String pdesign = array_finish.get(index).getParty_Design();
        String gradeid = array_finish.get(index).getAvailability();
        Float qty_f = Float.parseFloat(array_finish.get(index).getQty());
        Float rate_f = Float.parseFloat(array_finish.get(index).getRate());
        Log.d("Rate=========", String.valueOf(rate_f));
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.##",otherSymbols);
        String amt_s = df.format(qty_f * rate_f);

        // Constants fill type 165, comp 3, division 10, ind 2, brand 8, unit 2, priority 1,
        // gradeid 1 and pcs 1. The thirteen placeholders follow the order of the execute arguments
        // below. The value read as gradeid binds to stkvalue.
        String query = "INSERT INTO Bsab50(prodid,dsnoid,qty,pid,type,comp,division,ycode,rowid,ind,sno,brand,unit,incentive,priority,pprodid,pdsnoid,gradeid,amount,rate,pcs,stkvalue)" +
                "VALUES(?,?,?,?,'165','3','10',?,?,'2',?,'8','2',?,'1',?,?,'1',?,?,'1',?)";

        new InsertBsab50_1().execute(query, quality, design, qty, sequence_bsab52, yearcode, sequence_bsab50, String.valueOf(index + 1), incentive, pquality, pdesign, amt_s, String.valueOf(rate_f), gradeid);
    }

    /**
     * Pcs-line version of insertBsab50_data. It reads array_pcs[id], uses type 406, and takes pid
     * and rowid from sequence_bsab52_1 and sequence_bsab50_1.
     */
    public void insertBsab50_data1(String id) {

        Log.d("id again=",String.valueOf(id));
        if (pcsSabId.equals("")) return; // the pcs header was not inserted

        int index = Integer.parseInt(id);
        String quality = array_pcs.get(index).getQualityid();
        String design = array_pcs.get(index).getDesignid();
        String qty = array_pcs.get(index).getQty();
        Log.d("brand=",array_pcs.get(index).getBrandid());
        String incentive = array_pcs.get(index).getIncentiveid();
        String pquality = array_pcs.get(index).getParty_Qlty();
        String pdesign = array_pcs.get(index).getParty_Design();
        String gradeid = array_pcs.get(index).getAvailability();
        Float qty_f = Float.parseFloat(array_pcs.get(index).getQty());
        Float rate_f = Float.parseFloat(array_pcs.get(index).getRate());

        Log.d("Rate=====", String.valueOf(rate_f));

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.##",otherSymbols);
        String amt_s = df.format(qty_f * rate_f);

        String query = "INSERT INTO Bsab50(prodid,dsnoid,qty,pid,type,comp,division,ycode,rowid,ind,sno,brand,unit,incentive,priority,pprodid,pdsnoid,gradeid,amount,rate,pcs,stkvalue)" +
                "VALUES(?,?,?,?,'406','3','10',?,?,'2',?,'8','2',?,'1',?,?,'1',?,?,'1',?)";


        Log.d("bsab50Query=", query);
        new InsertBsab50_1().execute(query, quality, design, qty, sequence_bsab52_1, yearcode, sequence_bsab50_1, String.valueOf(index + 1), incentive, pquality, pdesign, amt_s, String.valueOf(rate_f), gradeid);
    }

    /**
     * Executes one line insert, with params[1..] bound to placeholders 1..n, for both finish and
     * pcs lines. A failure sets orderError, which later stops showSuccessMessage from showing the
     * sheet. It does not stop other inserts already queued.
     */
    public class InsertBsab50_1 extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            progress.setVisibility(View.GONE);
            if (!s.equals("Success")) {
                orderError = s;
                Toast.makeText(StockEntry.this, s, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    Log.d("query=", query);
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    for (int p = 1; p < params.length; p++) {
                        preparedStatement.setString(p, params[p]);
                    }
                    preparedStatement.executeUpdate();
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==",String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    public class InsertBsab50 extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.executeUpdate();
                    Log.d("bsab50Query=", query);
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Pcs header insert (type 406), using entno1 for both the entry number and pono. There is no
     * group index, so InsertBsab52_1 binds from params[1]. It then queues a line-sequence fetch
     * for every pcs item.
     */
    public void insertdata1() {

        String order_type = "";
        if (!selected_hid.equals("")){
            order_type = "2";
        }else {
            order_type = "1";
        }
        String remark = edtRemark.getText().toString();
        String query = "INSERT INTO BSAB52(Brok,hast,Party,entdt,rem,pid,type,comp,division,ycode,entno,trsp,delat,bkth,dsp,city,pono)" +
                " OUTPUT INSERTED.SabId" +
                " VALUES (?,?,?,getdate(),?,?,406,'3','10',?,?,?,?,'6',?,?,?)";

        Log.d("query==================", query);
        new InsertBsab52_1().execute(query, selected_bid, selected_hid, selected_pid, remark, sequence_bsab52_1, yearcode, entno1, selected_tid, selected_delat, order_type, selected_cityid, entno1);

        // execute() runs AsyncTasks one at a time by default. The header insert queued just above,
        // which sets pcsSabId, therefore completes its background work before these sequence
        // fetches start.
        for (int i = 0; i < array_pcs.size(); i++) {
            countPcs = i + 1;
            new getBsab50sequence1().execute(String.valueOf(i));
        }
    }

    /**
     * Runs the pcs header insert and keeps the returned SabId in pcsSabId for the line inserts and
     * sp_EntGenpcs. Success goes on to generateEntryNo, which also covers the finish headers when
     * both kinds exist. Failure records orderError and stops.
     */
    public class InsertBsab52_1 extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            if (!s.equals("Success")) {
                orderError = s;
                Toast.makeText(StockEntry.this, s, Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
                return;
            }
            generateEntryNo();
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    for (int p = 1; p < params.length; p++) {
                        preparedStatement.setString(p, params[p]);
                    }
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        pcsSabId = rs.getString("SabId");

                        Log.d("pcsSabId=",pcsSabId);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==",String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    public class Getentno1 extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            entno1 = "";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);

            new getBsab52sequence1().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];

            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        entno1 = rs.getString(1);
                        Log.d("entno1==", String.valueOf(entno1));
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    public class Getentno extends AsyncTask<String, String, String> {
        String finishentno;
        String index;
        String z = "";

        @Override
        protected void onPreExecute() {
            entno = "";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            Log.d("entno==", String.valueOf(finishentno));
            allEntryNo.add(finishentno);
            setGroupwiseBasb52(index, finishentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            index = params[1];
            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    Log.d("query=", query);
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        entno = rs.getString(1);
                        finishentno = rs.getString(1);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Chooses where entry number generation starts. With finish headers, the finish procedure runs
     * first, then the pcs one if needed. A pcs-only order runs just the pcs procedure. Both paths
     * end in showSuccessMessage, and with neither list filled nothing runs.
     */
    public void generateEntryNo() {
        if (array_finish.size() > 0) {
            new getEntryNoFinish().execute("");
        }
        if (array_pcs.size() > 0 && array_finish.size() == 0) {
            new getEntryNoPcs().execute("");
        }
    }

    /**
     * Calls sp_EntGenfinish once per finish header SabId on one connection and appends the first
     * column of each returned row to allEntryNo. onPostExecute does not check the status; it
     * always continues to the pcs procedure or the success message.
     */
    public class getEntryNoFinish extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            progress.setVisibility(View.GONE);
            if (array_pcs.size() > 0){
                new getEntryNoPcs().execute();
            } else {
                showSuccessMessage();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = connectionClass.CONN(ip, dbname, uname, dbpassword);
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    for (String sabId : finishSabIds) {
                        // Arguments are type 165, comp 3, the yearcode and the SabId, e.g.
                        // '[sp_EntGenfinish] 165,3,2425,981' for yearcode 2425 and SabId 981.
                        String query = "[sp_EntGenfinish] 165,3," + yearcode + "," + sabId;
                        PreparedStatement preparedStatement = con.prepareStatement(query);
                        ResultSet rs = preparedStatement.executeQuery();
                        Log.d("query=", query);
                        while (rs.next()) {
                            allEntryNo.add(rs.getString(1));
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Calls sp_EntGenpcs with type 406, comp 3, the yearcode and pcsSabId. The last first-column
     * value returned becomes entno1, which the final message shows.
     */
    public class getEntryNoPcs extends AsyncTask<String,String,String>{
        String z = "";
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("String from responce===", s);
            progress.setVisibility(View.GONE);
            showSuccessMessage();
        }

        @Override
        protected String doInBackground(String... params) {

            try{
                con = connectionClass.CONN(ip,dbname,uname,dbpassword);
                if(con==null){
                    z = "Error in connection with SQL server";
                }
                else{
                    String query = "[sp_EntGenpcs] 406,3,"+yearcode+","+pcsSabId;
                    Log.d("query=",query);
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        entno1 = rs.getString(1);
                    }
                    z = "Success";
                }
            }
            catch (Exception ex){
                Log.d("Error log==", String.valueOf(ex));
                z = "Error retrieving data from table";
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Joins the collected entry numbers with ', ' now (['A12','A13'] gives 'A12, A13') and shows a
     * bottom sheet two seconds later. orderError and entno1 are read when the delayed runnable
     * runs. A line insert that fails within those two seconds therefore still suppresses the
     * sheet.
     */
    public void showSuccessMessage(){

        String finalListString = allEntryNo.size() == 0 ? "" : TextUtils.join(", ", allEntryNo);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (!orderError.equals("")) return; // a header or line insert failed: its error was shown
                final BottomSheetDialog btnsheetDialog = new BottomSheetDialog(StockEntry.this);
                View sbView = getLayoutInflater().inflate(R.layout.bottom_sheet,null);
                btnsheetDialog.setContentView(sbView);
                TextView txtAlertText = sbView.findViewById(R.id.txtAlertText);
                // The text lists the finish numbers, then a comma and entno1, which is empty for
                // an order without pcs lines.
                txtAlertText.setText("ORDER NO "+ finalListString + "," + entno1 +"' Placed Successfully  with 'Northwind Textiles Ltd'");

                Button btnDone = sbView.findViewById(R.id.btnDone);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent backToMain = new Intent(StockEntry.this,MainActivity.class);
                        // NEW_TASK with CLEAR_TASK discards this screen and the rest of the back
                        // stack, so Back from MainActivity cannot return to the placed order.
                        backToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(backToMain);
                        finish();
                        btnsheetDialog.dismiss();
                    }
                });

                // The sheet cannot be dismissed by Back or by tapping outside; Done is its only
                // way out.
                btnsheetDialog.setCancelable(false);
                btnsheetDialog.show();
            }
        }, 2000);

    }
}
