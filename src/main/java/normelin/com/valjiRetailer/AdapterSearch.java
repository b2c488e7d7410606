/*
 * Lists ClassSearch records, writing ten fields of each record into the labels of a pop_list_label
 * row, and narrows them by a case-insensitive name search. DataList is what getCount, getItem and
 * getView read. filterList keeps the list passed in, and every search runs over it. CustomFilter
 * builds the matching list on a worker thread, and publishResults replaces DataList with it before
 * notifying the view.
 */
package normelin.com.valjiRetailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearch extends ArrayAdapter<ClassSearch> {
    private Context mCtx;
    private List<ClassSearch> DataList;
    List<ClassSearch> filterList;
    CustomFilter filter;

    public AdapterSearch(List<ClassSearch> DataList, Context mCtx) {
        super(mCtx, R.layout.pop_list_label, DataList);
        this.DataList = DataList;
        this.mCtx = mCtx;
        // The list passed in must be an ArrayList, or this cast throws ClassCastException when the
        // adapter is built.
        this.filterList=(ArrayList<ClassSearch>)DataList;
    }

    /**
     * Counting from DataList, rather than from the list handed to the super constructor, makes the
     * shown rows follow the latest filter result.
     */
    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public ClassSearch getItem(int position) {
        return DataList.get(position);
    }

    /**
     * Uses indexOf, so the id is the first position holding an equal item. When an equal item
     * appears earlier in DataList, a later row shares that earlier row's id.
     */
    @Override
    public long getItemId(int position) {
        return DataList.indexOf(getItem(position));
    }

    /**
     * Binds into a freshly inflated view on every call and returns it. Each label is filled from
     * the DataList entry at this position, and after a search that entry is a copy.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mCtx);
        final View view = layoutInflaterAndroid.inflate(R.layout.pop_list_label, null, true);
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_list_label, null);
        }

        TextView lblproname = (TextView) view.findViewById(R.id.lblproname);
        TextView lblproid = (TextView) view.findViewById(R.id.lblproid);
        TextView lbl3 = (TextView) view.findViewById(R.id.lbl_3);
        TextView lbl4 = (TextView) view.findViewById(R.id.lbl_4);
        TextView lbl5 = (TextView) view.findViewById(R.id.lbl_5);
        TextView lbl6 = (TextView) view.findViewById(R.id.lbl_6);
        TextView lbl7 = (TextView) view.findViewById(R.id.lbl_7);
        TextView lbl8 = (TextView) view.findViewById(R.id.lbl_8);
        TextView lbl9 = (TextView) view.findViewById(R.id.lbl_9);
        TextView lbl10 = (TextView) view.findViewById(R.id.lbl_10);

        ClassSearch classSearch = DataList.get(position);
        lblproid.setText(classSearch.getName());
        lblproname.setText(classSearch.getId());
        lbl3.setText(classSearch.getNextid());
        lbl4.setText(classSearch.getDesignid());
        lbl5.setText(classSearch.getTransport());
        lbl6.setText(classSearch.getTransportid());
        lbl7.setText(classSearch.getCity());
        lbl8.setText(classSearch.getCityid());
        lbl9.setText(classSearch.getRate());
        lbl10.setText(classSearch.getImgpath());

        return view;
    }

    /**
     * Creates the filter on the first request and returns the same instance after that.
     */
    @Override
    public Filter getFilter() {
        if(filter==null){
            filter=new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A null or empty constraint returns filterList itself, which restores the full list.
            if (constraint != null && constraint.length() > 0) {
                constraint=constraint.toString().toUpperCase();
                ArrayList<ClassSearch> filterarray=new ArrayList<>();
                for(int i=0;i<filterList.size();i++){
                    // Both sides are upper-cased, so "ab" matches a name "Cabin".
                    if(filterList.get(i).getName().toUpperCase().contains(constraint)){
                        // Each match is copied into a new ClassSearch, with six fields set through
                        // the constructor and four through setters. As a result, the filtered list
                        // holds no references to filterList's items.
                        ClassSearch classSearch = new ClassSearch(filterList.get(i).getName(),filterList.get(i).getId(),filterList.get(i).getNextid(),filterList.get(i).getDesignid(),filterList.get(i).getTransport(),filterList.get(i).getTransportid());
                        classSearch.setCity(filterList.get(i).getCity());
                        classSearch.setCityid(filterList.get(i).getCityid());
                        classSearch.setRate(filterList.get(i).getRate());
                        classSearch.setImgpath(filterList.get(i).getImgpath());
                        filterarray.add(classSearch);
                    }
                }
                results.count=filterarray.size();
                results.values=filterarray;
            }else{
                results.count=filterList.size();
                results.values=filterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always an ArrayList built above or filterList itself, so this cast
            // holds.
            DataList=(ArrayList<ClassSearch>) results.values;
            notifyDataSetChanged();
        }
    }
}
