package normelin.com.valjiRetailer;

import java.util.ArrayList;

public class GlobleData {
    /** App-status API of the company's web host; answers {"response":"true"} while the app is available. */
    public static String apiString = ConnectionClass.setting("webhost") + "/api/appstatus.php";
    /** The cart that CheckStockStatusAndOrderActivity hands on to StockEntry. */
    public static ArrayList<class_stock> array_cartList = new ArrayList<>();
}
