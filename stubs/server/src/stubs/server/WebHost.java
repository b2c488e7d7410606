// Stand-in for the company's web host, which can't be had here: the WhatsApp OTP API (records the message it would
// send instead of sending it), the app-status API, placeholder design images and the report PDFs.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WebHost {
    /** The WhatsApp messages the OTP API would have sent, as "number text". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /** What the app-status API answers. */
    public static volatile boolean appActive = Boolean.parseBoolean(System.getProperty("standin.appactive", "true"));
    static final File LOG = new File("target/stand-in/whatsapp.log").getAbsoluteFile();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/sendWAapi.php", WebHost::sendWhatsApp);
        server.createContext("/api/appstatus.php", x -> reply(x, 200, "application/json",
                ("{\"response\":\"" + appActive + "\"}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/images/", WebHost::image);
        server.createContext("/pdf/", WebHost::pdf);
        server.setExecutor(Executors.newCachedThreadPool(WebHost::daemon));
        Thread starter = daemon(server::start); // the dispatcher thread inherits daemon: the stand-in keeps no JVM alive
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    static void sendWhatsApp(HttpExchange x) throws IOException {
        Map<String, String> q = query(x);
        String phone = q.getOrDefault("phone", "");
        String answer;
        if (!phone.matches("\\d{10}")) {
            answer = "{\"response\":\"false\",\"data\":\"Invalid mobile number\"}";
        } else {
            String text = "Dear " + q.getOrDefault("fname", "") + ", " + q.getOrDefault("otp", "")
                    + " is your OTP to log in to Valji Retailer.";
            messages.add(phone + " " + text);
            LOG.getParentFile().mkdirs();
            Files.write(LOG.toPath(), (phone + " " + text + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer = "{\"response\":\"true\",\"data\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        reply(x, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** /images/134<designid>.jpg: a plain placeholder for each design in web_design1. */
    static void image(HttpExchange x) throws IOException {
        Matcher m = Pattern.compile("/images/134(\\w+)\\.jpg").matcher(x.getRequestURI().getPath());
        boolean known = false;
        if (m.matches()) {
            try (Connection c = StandIns.h2();
                 PreparedStatement ps = c.prepareStatement("select 1 from web_design1 where designid=?")) {
                ps.setString(1, m.group(1));
                try (ResultSet rs = ps.executeQuery()) {
                    known = rs.next();
                }
            } catch (Exception e) {
                known = false;
            }
        }
        if (!known) {
            reply(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(Math.floorMod(m.group(1).hashCode(), 360) / 360f, 0.4f, 0.9f)));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        reply(x, 200, "image/jpeg", jpg.toByteArray());
    }

    /** /pdf/<name>.pdf: a report written to StandIns.REPORT_DIR. */
    static void pdf(HttpExchange x) throws IOException {
        Matcher m = Pattern.compile("/pdf/([\\w-]+\\.pdf)").matcher(x.getRequestURI().getPath());
        File f = m.matches() ? new File(StandIns.REPORT_DIR, m.group(1)) : null;
        if (f == null || !f.isFile()) reply(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else reply(x, 200, "application/pdf", Files.readAllBytes(Paths.get(f.getPath())));
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
