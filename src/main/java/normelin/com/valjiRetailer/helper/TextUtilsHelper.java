/*
 * Bolds the label before a single colon in a TextView's text and leaves the rest plain.
 */
package normelin.com.valjiRetailer.helper;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class TextUtilsHelper {
    public static void setBoldTextBeforeColon(TextView textView, String fullText) {

        // Split the text into parts based on ":"
        String[] parts = TextUtils.split(fullText, ":");

        // Exactly two parts means exactly one colon. For example, "Qty: 5" splits into "Qty" and "
        // 5", so characters 0 to 3 become bold and the colon stays plain. Text such as "a:b:c", or
        // text with no colon, is shown unstyled.
        if (parts.length == 2) {
            SpannableString spannableString = new SpannableString(fullText);

            // Make the part before ":" bold
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    parts[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        } else {
            textView.setText(fullText);
        }
    }
}
