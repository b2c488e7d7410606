/*
 * Shows the rows of the ecatalogue table from an SQL server as a grid of names, and tapping a name
 * opens its stored URL. onCreate reads server details from the ServerDetails preferences and
 * starts CataglogueFillList. That task's doInBackground runs the query through ConnectionClass and
 * fills gridlist. onPostExecute then hides the progress bar and hands gridlist to
 * AdapterListCatalogue on the UI thread, so the grid stays empty until the background load
 * finishes.
 */
package normelin.com.valjiRetailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class CatalogueActivity extends AppCompatActivity {

    Connection con;
    String uname, dbpassword, dbname, ip;


    ConnectionClass connectionClass;

    ProgressBar progressBar;

    private GridView gridView;
    String portnum="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalouge);

        ip= "";
        portnum= "";
        uname= "";
        dbname= "";
        dbpassword= "";
        SharedPreferences prf = getApplicationContext().getSharedPreferences("ServerDetails", MODE_PRIVATE);
        ip=prf.getString("servername", "");
        portnum=prf.getString("portnum", "");
        // A non-empty port is appended after a colon; for example, servername "srv" and portnum
        // "1433" give "srv:1433". An empty port leaves the name unchanged.
        if(!portnum.equals(""))
        {
            ip =ip+":"+portnum;
        }
        uname=prf.getString("dtuser", "");
        dbname=prf.getString("databasename", "");
        dbpassword=prf.getString("dtpsw", "");


        connectionClass=new ConnectionClass();
        progressBar=findViewById(R.id.progress);
        gridView=findViewById(R.id.gridView);

        // A new task object is built for each load because an AsyncTask instance can be executed
        // only once.
        CataglogueFillList cataglogueFillList=new CataglogueFillList();

        cataglogueFillList.execute("");
    }





    public class CataglogueFillList extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        ArrayList<image_model>gridlist = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

        }



        @Override
        protected void onPostExecute(String r) {


            // Runs on the UI thread even when the load failed; a failure shows its text z over an
            // empty grid.
            progressBar.setVisibility(View.GONE);
            if (!r.equals("Success")) {
                Toast.makeText(CatalogueActivity.this, r, Toast.LENGTH_LONG).show();
            }

            AdapterListCatalogue gridAdapter= new AdapterListCatalogue(CatalogueActivity.this,gridlist);
            gridView.setAdapter(gridAdapter);
        }

        @Override
        protected String doInBackground(String... params) {

            // try-with-resources closes the connection when the block ends. A null from CONN() is
            // allowed there, and the close is then skipped.
            try (Connection  connect = connectionClass.CONN()) {        // Connect to database
                if (connect == null) {
                    z = "Error in connection with SQL server";
                } else {


                    String query="select * from ecatalogue";


                    Log.d("Party query ===",query);
                    PreparedStatement stmt = connect.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {

                        image_model model=new image_model();

                        // The url column is stored in the model's id field, and the adapter's
                        // click handler parses it back out as a URI.
                        model.setName(rs.getString("name"));
                        model.setId(rs.getString("url"));

                        gridlist.add(model);

                    }

                    z = "Success";


                }
            } catch (Exception ex) {

                // The exception's text is appended so the toast shown by onPostExecute carries the
                // cause.
                z = "Error retrieving data from table" + ex;
            }
            return z;
        }
    }

    public class AdapterListCatalogue extends ArrayAdapter<image_model> {
        public Context mContext;
        ArrayList<image_model> arraylist;
        public ImageView imgremovemember;

        public AdapterListCatalogue(Context context, ArrayList<image_model> arraylist) {
            super(context, R.layout.grid_catalogue, arraylist);

            this.mContext = context;
            this.arraylist = arraylist;
        }



        /**
         * Empties the backing list directly without notifying the view, so notifyDataSetChanged
         * must follow for the grid to redraw.
         */
        @Override
        public void clear()
        {
            arraylist.clear();
        }
        @Override
        public int getCount() {
            return arraylist.size();
        }

        /**
         * Every cell reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public image_model getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflate a fresh grid cell for every position.
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.grid_catalogue,null);
            image_model model=arraylist.get(position);
            // Show the catalogue name; a tap opens its URL.
            TextView textView = (TextView) convertView.findViewById(R.id.txt_heading);
            textView.setText(model.getName());

            // The listener captures position, so a tap opens the URL of the item that sat at that
            // position when the cell was bound. If no installed app can handle the URI,
            // startActivity throws ActivityNotFoundException for this ACTION_VIEW intent.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri uri=Uri.parse(arraylist.get(position).getId());

                    Intent intent=new Intent(Intent.ACTION_VIEW).setData(uri);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
