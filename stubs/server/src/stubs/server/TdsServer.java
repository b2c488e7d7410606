// Stand-in for the company's SQL Server, which can't be had here: a small TDS 7.1 listener that jTDS talks to
// as to SQL Server. Each client connection gets its own thread and its own connection to the embedded H2 database
// (MODE=MSSQLServer), which does the SQL work. Only the T-SQL that H2 lacks is rewritten (see rewrite()).
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsServer {
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1_General_CI_AS
    private static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10, ATTN = 0x20;
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    // INSERT INTO t(..) OUTPUT INSERTED.x[, INSERTED.y] VALUES (..)
    private static final Pattern OUTPUT = Pattern.compile(
            "(?is)(INSERT\\s+INTO\\s+.*?)\\s*OUTPUT\\s+(INSERTED\\.\\w+(?:\\s*,\\s*INSERTED\\.\\w+)*)\\s*(VALUES\\s*\\(.*)");
    // EXEC Proc a,b   and the bare   [Proc] a,b
    private static final Pattern EXEC = Pattern.compile("(?is)(?:EXEC(?:UTE)?\\s+|(?=\\[))\\[?([\\w.]+)]?(.*?)[\\s;]*");
    // ISNULL(x, 0): SQL Server types the result as x, H2 (as COALESCE) as the higher type, which fails for text x
    private static final Pattern ISNULL_NUMBER = Pattern.compile(
            "(?i)\\b(ISNULL\\s*\\((?:[^(),]|\\([^()]*\\))+,\\s*)(-?\\d+(?:\\.\\d+)?)(\\s*\\))");
    private static final Pattern PARAM = Pattern.compile("@P(\\d+)");

    /** Client connections that are open now. */
    public static final java.util.concurrent.atomic.AtomicInteger OPEN = new java.util.concurrent.atomic.AtomicInteger();
    /** While set, the server is down: each new connection is closed at once. */
    public static volatile boolean down;
    private final ServerSocket server;
    private final Connector h2;

    /** Opens a new connection to the database that does the SQL work. */
    public interface Connector {
        Connection open() throws SQLException;
    }

    public TdsServer(int port, Connector h2) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.h2 = h2;
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    if (down) {
                        s.close();
                        continue;
                    }
                    Thread c = new Thread(() -> new Session(s).run(), "tds-" + s.getPort());
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tds-accept");
        t.setDaemon(true);
        t.start();
    }

    /** The H2 form of one statement from the client. */
    static String rewrite(String sql) {
        String s = sql.trim();
        if (s.matches("(?is)SELECT\\s+@@MAX_PRECISION.*")) return "SELECT 38"; // jTDS's first batch (plus SET lines)
        s = ISNULL_NUMBER.matcher(s).replaceAll("$1'$2'$3");
        Matcher m = OUTPUT.matcher(s);
        if (m.matches()) {
            return "SELECT " + m.group(2).replaceAll("(?i)INSERTED\\.", "") + " FROM FINAL TABLE (" + m.group(1) + " " + m.group(3) + ")";
        }
        m = EXEC.matcher(s);
        if (m.matches()) return "CALL " + m.group(1) + "(" + m.group(2).trim() + ")";
        return s;
    }

    private class Session {
        private final Socket socket;
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final Map<Integer, String> prepared = new HashMap<>();
        private Connection db;
        private int handles;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            OPEN.incrementAndGet();
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    ByteArrayOutputStream msg = new ByteArrayOutputStream();
                    byte[] h = new byte[8];
                    do {
                        in.readFully(h);
                        byte[] d = new byte[(((h[2] & 255) << 8) | (h[3] & 255)) - 8];
                        in.readFully(d);
                        msg.write(d);
                    } while ((h[1] & 1) == 0);
                    ByteBuffer m = ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                    switch (h[0]) {
                        case 0x10: login(m); break;
                        case 0x01: batch(new String(msg.toByteArray(), StandardCharsets.UTF_16LE)); break;
                        case 0x03: rpc(m); break;
                        // An attention is acknowledged at once with DONE and the ATTN flag. Each
                        // request is answered in full before the next packet is read, so nothing
                        // is ever cancelled, unlike SQL Server, which stops the running request.
                        case 0x06: done(DONE, ATTN, 0); break;
                        default: done(DONE, 0, 0);
                    }
                    send(out);
                }
            } catch (EOFException e) {
                // client closed the connection
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                OPEN.decrementAndGet();
                try {
                    if (db != null) db.close();
                } catch (SQLException ignored) {
                }
            }
        }

        /**
         * Any login is accepted: the user name and password in the LOGIN7 record are never read,
         * whereas SQL Server checks them. The database name is only echoed back in the ENVCHANGE.
         * Every session opens its connection through the same h2 connector, while SQL Server would
         * switch to the named database.
         */
        void login(ByteBuffer m) throws SQLException {
            int off = m.getShort(68) & 0xFFFF, len = m.getShort(70) & 0xFFFF; // database name from the LOGIN7 record
            String name = len == 0 ? "valji" : str(m, off, len * 2);
            db = h2.open();
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            t.write(1);
            bvar(t, name);
            bvar(t, "master");
            token(0xE3, t); // ENVCHANGE database
            t.write(7);
            t.write(5);
            t.write(COLLATION, 0, 5);
            t.write(0);
            token(0xE3, t); // ENVCHANGE collation
            t.write(1);
            // Always acknowledges TDS 7.1, whereas SQL Server answers with the version agreed for
            // that client.
            t.write(new byte[]{0x71, 0, 0, 1}, 0, 4); // TDS 7.1, big-endian here
            bvar(t, "Microsoft SQL Server");
            t.write(new byte[]{8, 0, 7, (byte) 0xF7}, 0, 4);
            token(0xAD, t); // LOGINACK
            done(DONE, 0, 0);
        }

        void batch(String sql) {
            // SET statements are answered with an empty DONE and never run, so the options a
            // client sets have no effect, unlike SQL Server, which applies them to the session.
            if (sql.trim().toUpperCase().startsWith("SET ")) done(DONE, 0, 0);
            else execute(sql, new ArrayList<>(), DONE);
        }

        void rpc(ByteBuffer m) {
            int n = m.getShort() & 0xFFFF, proc;
            String name = null;
            if (n == 0xFFFF) proc = m.getShort();
            else {
                name = str(m, m.position(), n * 2);
                m.position(m.position() + n * 2);
                proc = Map.of("sp_executesql", 10, "sp_prepare", 11, "sp_execute", 12, "sp_unprepare", 15)
                        .getOrDefault(name.toLowerCase(), 0);
            }
            m.getShort(); // option flags
            List<Object> p = new ArrayList<>();
            while (m.hasRemaining()) p.add(param(m));
            switch (proc) {
                case 10: // sp_executesql @stmt, @params, values...
                    execute((String) p.get(0), p.subList(2, p.size()), DONEPROC);
                    break;
                case 11: { // sp_prepare @handle OUTPUT, @params, @stmt, @options
                    int handle = ++handles;
                    prepared.put(handle, (String) p.get(2));
                    buf.write(0xAC); // RETURNVALUE carries the handle
                    le(buf, 0, 2); // ordinal
                    bvar(buf, "");
                    buf.write(1); // output parameter
                    le(buf, 0, 4); // user type (2 bytes) and flags
                    buf.writeBytes(new byte[]{0x26, 4, 4});
                    le(buf, handle, 4);
                    done(DONEPROC, 0, 0);
                    break;
                }
                case 12: // sp_execute @handle, values...
                    String sql = prepared.get(((Number) p.get(0)).intValue());
                    if (sql == null) error(8179, "Could not find prepared statement with handle " + p.get(0), DONEPROC);
                    else execute(sql, p.subList(1, p.size()), DONEPROC);
                    break;
                case 15: // sp_unprepare @handle
                    prepared.remove(((Number) p.get(0)).intValue());
                    done(DONEPROC, 0, 0);
                    break;
                default: { // a procedure called by name
                    StringBuilder call = new StringBuilder("CALL " + name + "(");
                    for (int i = 0; i < p.size(); i++) call.append(i == 0 ? "@P0" : ",@P" + i);
                    execute(call + ")", p, DONEPROC);
                }
            }
        }

        /** Runs one statement on H2 and writes its result set or update count, or the error. */
        void execute(String sql, List<Object> values, int doneToken) {
            Matcher m = PARAM.matcher(sql);
            List<Integer> order = new ArrayList<>();
            StringBuffer text = new StringBuffer();
            while (m.find()) {
                order.add(Integer.parseInt(m.group(1)));
                m.appendReplacement(text, "?");
            }
            m.appendTail(text);
            try (PreparedStatement ps = db.prepareStatement(rewrite(text.toString()))) {
                for (int i = 0; i < order.size(); i++) ps.setObject(i + 1, values.get(order.get(i)));
                int count;
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) {
                        count = results(rs);
                    }
                } else {
                    count = ps.getUpdateCount();
                }
                if (doneToken == DONE) done(DONE, COUNT, count);
                else { // inside a procedure call: jTDS takes the count from DONEINPROC
                    done(DONEINPROC, COUNT | MORE, count);
                    done(DONEPROC, 0, 0);
                }
            } catch (SQLException e) {
                error(e.getErrorCode(), e.getMessage(), doneToken);
            } catch (RuntimeException e) {
                error(50000, String.valueOf(e), doneToken);
            }
        }

        int results(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] type = new int[n + 1], size = new int[n + 1];
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            le(t, n, 2);
            for (int i = 1; i <= n; i++) {
                type[i] = md.getColumnType(i);
                // Only INTEGER, SMALLINT, TINYINT and BIGINT keep a numeric wire type, and the
                // first three widen to 4 bytes. Every other column, decimals and dates included,
                // goes out as NVARCHAR text from text(), where SQL Server sends each column in its
                // own type.
                size[i] = type[i] == Types.INTEGER || type[i] == Types.SMALLINT || type[i] == Types.TINYINT ? 4
                        : type[i] == Types.BIGINT ? 8 : 0;
                le(t, 0, 2); // user type
                le(t, 1, 2); // flags: nullable
                if (size[i] > 0) { // INTN
                    t.write(0x26);
                    t.write(size[i]);
                } else { // NVARCHAR(4000)
                    t.write(0xE7);
                    le(t, 8000, 2);
                    t.write(COLLATION, 0, 5);
                }
                String label = md.getColumnLabel(i);
                bvar(t, label.length() > 128 ? label.substring(0, 128) : label);
            }
            buf.write(0x81); // COLMETADATA
            buf.write(t.toByteArray(), 0, t.size());
            int rows = 0;
            while (rs.next()) {
                rows++;
                buf.write(0xD1); // ROW
                for (int i = 1; i <= n; i++) {
                    if (size[i] > 0) {
                        long v = rs.getLong(i);
                        if (rs.wasNull()) buf.write(0);
                        else {
                            buf.write(size[i]);
                            le(buf, v, size[i]);
                        }
                    } else {
                        String s = text(rs, i, type[i]);
                        if (s == null) le(buf, 0xFFFF, 2);
                        else {
                            if (s.length() > 32767) s = s.substring(0, 32767);
                            le(buf, s.length() * 2, 2);
                            buf.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
                        }
                    }
                }
            }
            return rows;
        }

        /**
         * Timestamps go out as Timestamp.toString text, decimals in plain notation and booleans as
         * "1" or "0", so the client reads strings where SQL Server would send datetime, decimal
         * and bit values.
         */
        String text(ResultSet rs, int i, int type) throws SQLException {
            switch (type) {
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    Timestamp ts = rs.getTimestamp(i);
                    return ts == null ? null : ts.toString();
                case Types.DECIMAL:
                case Types.NUMERIC:
                    BigDecimal d = rs.getBigDecimal(i);
                    return d == null ? null : d.toPlainString();
                case Types.BOOLEAN:
                case Types.BIT:
                    boolean b = rs.getBoolean(i);
                    return rs.wasNull() ? null : b ? "1" : "0";
                default:
                    return rs.getString(i);
            }
        }

        /** One RPC parameter: name, status, TYPE_INFO, value. */
        Object param(ByteBuffer m) {
            int len = m.get() & 255;
            m.position(m.position() + len * 2 + 1); // name, status
            int type = m.get() & 255;
            switch (type) {
                case 0x26: case 0x68: case 0x6D: case 0x6F: // INTN BITN FLTN DATETIMN
                    m.get();
                    len = m.get() & 255;
                    if (len == 0) return null;
                    if (type == 0x68) return m.get() != 0;
                    if (type == 0x6D) return len == 4 ? (Object) m.getFloat() : (Object) m.getDouble();
                    if (type == 0x6F) {
                        long days = len == 4 ? m.getShort() & 0xFFFF : m.getInt();
                        long ms = len == 4 ? (m.getShort() & 0xFFFF) * 60000L : Math.round(m.getInt() * 10 / 3.0);
                        return Timestamp.valueOf(java.time.LocalDateTime.of(1900, 1, 1, 0, 0)
                                .plusDays(days).plusNanos(ms * 1000000));
                    }
                    return len == 1 ? m.get() & 255 : len == 2 ? m.getShort() : len == 4 ? m.getInt() : (Object) m.getLong();
                case 0x6A: case 0x6C: { // DECIMALN NUMERICN
                    m.get();
                    m.get();
                    int scale = m.get();
                    len = m.get() & 255;
                    if (len == 0) return null;
                    boolean positive = m.get() != 0;
                    byte[] mag = new byte[len - 1];
                    for (int i = mag.length - 1; i >= 0; i--) mag[i] = m.get();
                    BigDecimal v = new BigDecimal(new BigInteger(1, mag), scale);
                    return positive ? v : v.negate();
                }
                case 0xE7: case 0xEF: case 0xA7: case 0xAF: case 0xA5: case 0xAD: { // (N)(VAR)CHAR, (VAR)BINARY
                    m.getShort();
                    if (type != 0xA5 && type != 0xAD) m.position(m.position() + 5);
                    len = m.getShort() & 0xFFFF;
                    return len == 0xFFFF ? null : value(m, type, len);
                }
                case 0x63: case 0x23: case 0x22: // NTEXT TEXT IMAGE
                    m.getInt();
                    if (type != 0x22) m.position(m.position() + 5);
                    len = m.getInt();
                    return len < 0 ? null : value(m, type, len);
                default:
                    throw new IllegalArgumentException("TDS parameter type 0x" + Integer.toHexString(type));
            }
        }

        Object value(ByteBuffer m, int type, int len) {
            byte[] b = new byte[len];
            m.get(b);
            if (type == 0xE7 || type == 0xEF || type == 0x63) return new String(b, StandardCharsets.UTF_16LE);
            if (type == 0xA7 || type == 0xAF || type == 0x23) return new String(b, Charset.forName("windows-1252"));
            return b;
        }

        void error(int number, String message, int doneToken) {
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            le(t, number, 4);
            t.write(1); // state
            t.write(16); // class: user error
            le(t, message.length(), 2);
            t.writeBytes(message.getBytes(StandardCharsets.UTF_16LE));
            bvar(t, "standin");
            bvar(t, "");
            le(t, 1, 2); // line
            token(0xAA, t);
            done(doneToken, ERROR, 0);
        }

        void done(int token, int status, int count) {
            buf.write(token);
            le(buf, status, 2);
            le(buf, 0, 2); // current command
            le(buf, count, 4);
        }

        void token(int type, ByteArrayOutputStream body) {
            buf.write(type);
            le(buf, body.size(), 2);
            buf.write(body.toByteArray(), 0, body.size());
            body.reset();
        }

        /** Sends the reply as type-4 packets of at most 4096 bytes, the last one marked end-of-message. */
        void send(OutputStream out) throws IOException {
            byte[] d = buf.toByteArray();
            buf.reset();
            int off = 0, id = 1;
            do {
                int n = Math.min(4088, d.length - off);
                boolean last = off + n == d.length;
                out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
                out.write(d, off, n);
                off += n;
            } while (off < d.length);
            out.flush();
        }
    }

    private static String str(ByteBuffer m, int off, int bytes) {
        return new String(m.array(), off, bytes, StandardCharsets.UTF_16LE);
    }

    private static void bvar(ByteArrayOutputStream t, String s) {
        t.write(s.length());
        t.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
    }

    private static void le(ByteArrayOutputStream t, long v, int bytes) {
        for (int i = 0; i < bytes; i++) t.write((int) (v >> (8 * i)));
    }
}
