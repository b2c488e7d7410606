/*
 * Stores the Context given at construction and exposes no other behaviour.
 */
package normelin.com.valjiRetailer.permission;

import android.content.Context;

public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }
}
