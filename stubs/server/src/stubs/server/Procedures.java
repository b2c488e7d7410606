// Part of the stand-in for the company's SQL Server, which can't be had here: its stored procedures as H2 Java
// aliases (CREATE ALIAS in schema.sql), computing their results from the stand-in's tables.
package stubs.server;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import org.h2.tools.SimpleResultSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * H2 first calls each procedure with NULL arguments on a column-list connection to learn its
 * columns; they then return the empty result and change nothing.
 */
public class Procedures {

    /** Stock lots of a design. popup is '' when the asked quantity fits the design's stock. */
    public static ResultSet allStockShowProc(Connection conn, String quality, String design, String qty) throws SQLException {
        SimpleResultSet rs = result("quality", "design", "qualityid", "designid", "Availablity", "brandid", "imageid", "dyeing", "popup");
        if (columnsOnly(conn) || design == null) {
            return rs;
        }
        BigDecimal asked = new BigDecimal(qty == null || qty.trim().isEmpty() ? "0" : qty.trim());
        PreparedStatement ps = conn.prepareStatement("SELECT q.bname, d.bname, q.pid, d.pid, s.mtr, s.brandid, s.imageid, s.dyeing"
                + " FROM stock_lot s JOIN asab5 d ON d.pid = s.designid JOIN asab15 q ON q.pid = d.cntl"
                + " WHERE s.designid = ? ORDER BY s.mtr DESC");
        ps.setString(1, design.trim());
        ResultSet lots = ps.executeQuery();
        List<Object[]> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        while (lots.next()) {
            total = total.add(lots.getBigDecimal(5));
            rows.add(new Object[]{lots.getString(1), lots.getString(2), lots.getString(3), lots.getString(4),
                    lots.getBigDecimal(5).toPlainString(), lots.getString(6), lots.getString(7), lots.getString(8), ""});
        }
        if (!rows.isEmpty() && asked.compareTo(total) > 0) {
            // asked quantity above the design's stock: one row carrying the message
            Object[] row = rows.get(0);
            row[4] = total.toPlainString();
            row[8] = "Available quantity: " + total.toPlainString();
            rows = List.<Object[]>of(row);
        }
        for (Object[] row : rows) {
            rs.addRow(row);
        }
        return rs;
    }

    /** Writes the report asked for by SabAndroid row pid=seq as REPORT_DIR/<repmenu><seq>.pdf. */
    public static ResultSet repAndroidPdf(Connection conn, String seq) throws SQLException {
        SimpleResultSet rs = result("pdfid");
        if (columnsOnly(conn) || seq == null) {
            return rs;
        }
        PreparedStatement ps = conn.prepareStatement("SELECT repmenu, qry FROM SabAndroid WHERE pid = ? ORDER BY entdt DESC");
        ps.setString(1, seq.trim());
        ResultSet req = ps.executeQuery();
        if (!req.next()) {
            return rs;
        }
        String pdfid = req.getString(1) + seq.trim();
        String qry = req.getString(2) == null ? "" : req.getString(2);
        ResultSet rows = conn.createStatement().executeQuery("SELECT * FROM (SELECT p.party partyname, o.*, o.partyid party,"
                + " p.brokerid brok FROM web_outs o JOIN web_party1 p ON p.partyid = o.partyid) a WHERE 1=1 " + qry
                + " ORDER BY a.partyname, a.INVOICE_DATE");
        StandIns.REPORT_DIR.mkdirs();
        Document doc = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(doc, new FileOutputStream(new File(StandIns.REPORT_DIR, pdfid + ".pdf")));
            doc.open();
            doc.add(new Paragraph("Outstanding as on " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
            doc.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(new float[]{4, 2, 2, 2, 2, 2, 1});
            table.setWidthPercentage(100);
            for (String h : new String[]{"Party", "Invoice No", "Date", "Amount", "Part Paid", "Balance", "Days"}) {
                table.addCell(h);
            }
            BigDecimal balance = BigDecimal.ZERO;
            while (rows.next()) {
                table.addCell(rows.getString("partyname"));
                table.addCell(rows.getString("INVOICE_NO"));
                table.addCell(new SimpleDateFormat("dd-MM-yyyy").format(rows.getTimestamp("INVOICE_DATE")));
                table.addCell(rows.getBigDecimal("INVOICE_AMT").toPlainString());
                table.addCell(rows.getBigDecimal("PART_AMT").toPlainString());
                table.addCell(rows.getBigDecimal("BALANCE_AMT").toPlainString());
                table.addCell(rows.getString("BILDAYS"));
                balance = balance.add(rows.getBigDecimal("BALANCE_AMT"));
            }
            doc.add(table);
            doc.add(new Paragraph("Total balance: " + balance.toPlainString()));
            doc.close();
        } catch (DocumentException | IOException e) {
            throw new SQLException("report " + pdfid + ": " + e, e);
        }
        rs.addRow(pdfid);
        return rs;
    }

    /** Gives BSAB52 row sabid the next finish entry number (A1, A2 ...) of its type, company and year. */
    public static ResultSet spEntGenfinish(Connection conn, String type, String comp, String ycode, String sabid) throws SQLException {
        return entGen(conn, type, comp, ycode, sabid, "A");
    }

    /** The same for pieces orders, numbered 1, 2 ... */
    public static ResultSet spEntGenpcs(Connection conn, String type, String comp, String ycode, String sabid) throws SQLException {
        return entGen(conn, type, comp, ycode, sabid, "");
    }

    private static ResultSet entGen(Connection conn, String type, String comp, String ycode, String sabid, String prefix) throws SQLException {
        SimpleResultSet rs = result("entno");
        if (columnsOnly(conn) || sabid == null) {
            return rs;
        }
        PreparedStatement ps = conn.prepareStatement("SELECT entno FROM BSAB52 WHERE type = ? AND comp = ? AND ycode = ? AND SabId <> ?");
        ps.setString(1, type);
        ps.setString(2, comp);
        ps.setString(3, ycode);
        ps.setString(4, sabid);
        ResultSet old = ps.executeQuery();
        int max = 0;
        while (old.next()) {
            String digits = old.getString(1) == null ? "" : old.getString(1).replaceAll("\\D", "");
            if (!digits.isEmpty()) {
                max = Math.max(max, Integer.parseInt(digits));
            }
        }
        String entno = prefix + (max + 1);
        PreparedStatement up = conn.prepareStatement("UPDATE BSAB52 SET entno = ? WHERE SabId = ?");
        up.setString(1, entno);
        up.setString(2, sabid);
        if (up.executeUpdate() == 1) {
            rs.addRow(entno);
        }
        return rs;
    }

    /** Creates bsab52<yc>_sequence and Bsab50<yc>_sequence for today's year code, as StockEntry computes it. */
    public static void createYearSequences(Connection conn) throws SQLException {
        Date now = new Date();
        int monthDay = Integer.parseInt(new SimpleDateFormat("MMdd").format(now));
        int year = Integer.parseInt(new SimpleDateFormat("yy").format(now));
        String yearcode = monthDay > 331 ? "" + year + (year + 1) : "" + (year - 1) + year;
        Statement st = conn.createStatement();
        st.execute("CREATE SEQUENCE IF NOT EXISTS bsab52" + yearcode + "_sequence START WITH 1");
        st.execute("CREATE SEQUENCE IF NOT EXISTS Bsab50" + yearcode + "_sequence START WITH 1");
    }

    private static SimpleResultSet result(String... columns) {
        SimpleResultSet rs = new SimpleResultSet();
        for (String c : columns) {
            rs.addColumn(c, Types.VARCHAR, 200, 0);
        }
        return rs;
    }

    private static boolean columnsOnly(Connection conn) throws SQLException {
        return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
    }
}
