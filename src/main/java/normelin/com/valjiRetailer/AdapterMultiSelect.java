/*
 * Backs a list of ClassMultiselect rows, each showing a name, an id and a check or uncheck icon
 * chosen from the item's selected flag, and narrows those rows by a case-insensitive name search.
 * The adapter keeps two references. originalData is the full set that every search runs over.
 * filteredData is what getCount, getItem and getView read. ItemFilter builds a new list on a
 * worker thread, and publishResults swaps that list into filteredData and then notifies the view.
 */
package normelin.com.valjiRetailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterMultiSelect extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    /**
     * Starts as the same list object as originalData. After the first filter it is a separate
     * ArrayList holding the same item objects, so changing an item's selected flag through a
     * filtered row also changes it in originalData.
     */
    private List<ClassMultiselect> filteredData = null;
    private List<ClassMultiselect> originalData = null;
    private ItemFilter mFilter = new ItemFilter();

    public AdapterMultiSelect(Context context, List<ClassMultiselect> filteredItems) {
        filteredData = filteredItems;
        originalData = filteredItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The id is the row's position in the current filtered list, so the same item can get a
     * different id after a search.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is passed in and reads its cached ViewHolder from the tag
     * instead of looking the views up again. Every bound field is set on each call, so a recycled
     * row shows no stale name, id or icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pop_list_multiselectl, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.lblname);
            viewHolder.id = convertView.findViewById(R.id.lblid);
            viewHolder.imgview = convertView.findViewById(R.id.img_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(filteredData.get(position).getName());
        viewHolder.id.setText(filteredData.get(position).getId());

        if (filteredData.get(position).getSelected() == true) {
            viewHolder.imgview.setImageResource(R.drawable.ic_check);
        } else {
            viewHolder.imgview.setImageResource(R.drawable.ic_uncheck);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView id;
        ImageView imgview;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        /**
         * constraint must be non-null because toString is called on it at once.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            //constraint is the result from text you want to filter against.
            //originalData is your data set you will filter from
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<ClassMultiselect> filterList = originalData;
            int count = filterList.size();
            final ArrayList<ClassMultiselect> nlist = new ArrayList<ClassMultiselect>(count);
            ClassMultiselect filterableClassMultiselect;

            // Keeps an item when its lower-cased name contains the lower-cased constraint; for
            // example "Ab" keeps a name "CAB". An empty constraint keeps every item, since
            // contains("") is always true.
            for (int i = 0; i < count; i++) {
                filterableClassMultiselect = filterList.get(i);
                if (filterableClassMultiselect.getName().toLowerCase().contains(filterString)) {
                    nlist.add(filterableClassMultiselect);
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only filteredData is replaced and originalData stays the full list, so a later,
            // shorter search starts again from all items.
            filteredData = (ArrayList<ClassMultiselect>) results.values;
            notifyDataSetChanged();
        }
    }
}
