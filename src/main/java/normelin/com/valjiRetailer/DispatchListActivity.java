package normelin.com.valjiRetailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import normelin.com.valjiRetailer.ClassFiles.ClassDispatch;
import normelin.com.valjiRetailer.helper.TextUtilsHelper;

/**
 * The list variant of DispatchGrid: the same extras, web_dsp query, date handling and PDF share,
 * with each dispatch shown as a card of labelled items instead of a grid row.
 */
public class DispatchListActivity extends DispatchGrid {

    // DispatchGrid.onCreate sets its grid layout; the list uses its own, with the same view ids.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_dispatch_list);
    }

    @Override
    void showRows() {
        lstpro.setAdapter(new AdapterListDispatch(DispatchListActivity.this, arrayDispatchList));
    }

    //ListView adapter for dispatch rows
    public class AdapterListDispatch extends ArrayAdapter<ClassDispatch> {

        public AdapterListDispatch(Context context, ArrayList<ClassDispatch> array) {
            super(context, R.layout.list_dispatch_status, array);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_dispatch_status, parent, false);
            }
            ClassDispatch dispatch = getItem(position);

            // Same columns and number format as the PDF export.
            setLabelled(view, R.id.txtInvoiceNo, "Chl-Invno: " + dispatch.getInvoiceno());
            setLabelled(view, R.id.txtDate, "Date: " + dispatch.getDate());
            setLabelled(view, R.id.txtMsgNo, "MsgNo: " + dispatch.getMsgNo());
            setLabelled(view, R.id.txtQuality, "Quality: " + dispatch.getQuality());
            setLabelled(view, R.id.txtDesign, "Design: " + dispatch.getDesign());
            setLabelled(view, R.id.txtPcs, "Pcs: " + decimalFormat.format(Float.parseFloat(dispatch.getPcs())));
            setLabelled(view, R.id.txtMtr, "Mtr: " + decimalFormat.format(Float.parseFloat(dispatch.getMtr())));
            setLabelled(view, R.id.txtTrsp, "Trsp: " + dispatch.getTrsp());
            setLabelled(view, R.id.txtLrNo, "Lrno: " + dispatch.getLrno());
            setLabelled(view, R.id.txtLrDate, "LrDate: " + dispatch.getLrdate());
            return view;
        }

        private void setLabelled(View row, int id, String text) {
            TextUtilsHelper.setBoldTextBeforeColon((TextView) row.findViewById(id), text);
        }
    }
}
