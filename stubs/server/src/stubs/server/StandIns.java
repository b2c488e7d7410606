// Starts the stand-ins for the company's SQL Server and web host, which can't be had here: an in-memory H2 database
// made from /schema.sql and /seed.sql, the TDS listener on db.port and the web host on the pdfip port, both read from
// /server.properties on the class path.
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

public class StandIns {
    public static final File REPORT_DIR = new File("target/stand-in/reports").getAbsoluteFile();
    static final String H2_URL = "jdbc:h2:mem:valji;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static Connection keeper; // keeps the in-memory database alive
    private static int dbPort, webPort;

    public static synchronized void start() {
        if (keeper != null) return;
        try {
            Properties p = new Properties();
            try (InputStream in = StandIns.class.getResourceAsStream("/server.properties")) {
                p.load(in);
            }
            REPORT_DIR.mkdirs();
            Connection c = h2();
            try (Statement st = c.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
                st.execute("RUNSCRIPT FROM 'classpath:/seed.sql'");
            }
            dbPort = Integer.parseInt(p.getProperty("db.port").trim());
            new TdsServer(dbPort, StandIns::h2).start();
            String pdfip = p.getProperty("pdfip").trim();
            webPort = Integer.parseInt(pdfip.substring(pdfip.lastIndexOf(':') + 1));
            WebHost.start(webPort);
            keeper = c;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-ins did not start", e);
        }
    }

    /** A new connection to the stand-in's database. */
    public static Connection h2() throws SQLException {
        return org.h2.Driver.load().connect(H2_URL, new Properties());
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("SQL Server stand-in on 127.0.0.1:" + dbPort + ", web host stand-in on 127.0.0.1:" + webPort);
        new CountDownLatch(1).await();
    }
}
