package normelin.com.valjiRetailer.permission;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** The app's folder for PDFs, ending in a separator. */
    public static String getAppPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "pdf");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
