package normelin.com.valjiRetailer;

import android.util.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens the jTDS connection to the company's SQL Server. The server, database and login come from
 * server.properties on the class path; CONN(ip, db, un, pw) takes the values stored in the
 * ServerDetails preferences, where a blank value falls back to the settings. Null when the server
 * can't be reached.
 */
public class ConnectionClass {
    private static Properties settings;

    public static synchronized String setting(String key) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = ConnectionClass.class.getResourceAsStream("/server.properties")) {
                settings.load(in);
            } catch (Exception e) {
                Log.e("ConnectionClass", "server.properties: " + e);
            }
        }
        return settings.getProperty(key, "");
    }

    public Connection CONN() {
        return CONN("", "", "", "");
    }

    public Connection CONN(String ip, String db, String un, String pw) {
        if (ip.isEmpty()) ip = setting("db.host") + ":" + setting("db.port");
        if (db.isEmpty()) db = setting("db.name");
        if (un.isEmpty()) un = setting("db.user");
        if (pw.isEmpty()) pw = setting("db.password");
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + "/" + db, un, pw);
        } catch (Exception e) {
            Log.e("ConnectionClass", "CONN: " + e);
            return null;
        }
    }

    /** Closes a connection, which releases its statements and result sets; a null connection is let be. */
    public static void close(Connection con) {
        try {
            if (con != null) con.close();
        } catch (Exception e) {
            Log.e("ConnectionClass", "close: " + e);
        }
    }
}
