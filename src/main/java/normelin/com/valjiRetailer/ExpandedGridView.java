package normelin.com.valjiRetailer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, when expanded, measures to the full height of its rows (for use inside a ScrollView). */
public class ExpandedGridView extends GridView {
    boolean expanded = false;

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
