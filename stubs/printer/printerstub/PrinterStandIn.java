/*
 * Stand-in for the Wi-Fi marking printer: not the device, only a plain TCP server that answers the
 * app's COMnn commands from its own stored state (files, print state, counter, clock, settings,
 * Excel table). The protocol is the one the app's classes in com.selsatra.editor.network send.
 *
 * Start it by hand (JDK 17, no dependencies), from the project root:
 *     java stubs/printer/printerstub/PrinterStandIn.java "TEK-FHP 0001" [port]
 * It listens on 127.0.0.1 only, port 9100 by default. Tests start it in-process with
 * new PrinterStandIn(name, port).start() and stop it with close().
 */
package printerstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PrinterStandIn {

    private static final String[] CATEGORIES = {"LABELS", "PRODUCTS", "ARCHIVE"};
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yy/MM/dd HH:mm:ss", Locale.ROOT);
    /** Settings groups S01..S18 as SettingActivity reads them; handheld models add S19. */
    private static final String SETTINGS = "S01-0-05,S02-0,S03-0,S04-0,S05-0,S06-1,S07-1,S08-04.0,"
            + "S09-1-0-01.0-01.0-01.0,S10-0,S11-0,S12-0,S13-0,S14-0-05,S15-0,S16-2,S17-2,S18-0-01-01.0,";
    private static final String SETTINGS_HANDHELD = "S19-1-20-05.0,";
    /** Settings groups S01..S17 as SettingLaserActivity reads them. */
    private static final String SETTINGS_LASER = "S01-0-05,S02-0,S03-0,S04-1,S05-1,S06-050,S07-0,S08-05,S09-0-05,"
            + "S10-1,S11-1,S12-0,S13-0,S14-0,S15-0,S16-0-0-10,S17-0-0-10-10,";

    /** One printer file: name, valid flag and what the COM20 write chain stored. */
    private static final class Slot {
        String name = "";
        boolean valid;
        String header = "";
        final Map<String, String> charSizes = new HashMap<>();
        final Map<String, byte[]> glyphs = new HashMap<>();
        byte[] picture = new byte[0];
        byte[] stream = new byte[0];
    }

    private final String networkName;
    private final int port;
    private final String serial;
    private final Map<Integer, Slot> files = new HashMap<>();
    private boolean log;
    private boolean backlight = true;
    private boolean printing;
    private int printFile;
    private int counter;
    private Duration clockOffset = Duration.ZERO;
    private String settings;
    private String excelName;
    private int excelCols;
    private int excelRows;
    private int excelLength;
    private final TreeMap<Integer, String> excelData = new TreeMap<>();
    private volatile ServerSocket server;
    private volatile Socket client;
    private Thread thread;

    /**
     * networkName is the printer's Wi-Fi name, e.g. "TEK-FHP 0001": the model is the text between
     * "TEK-" and the space.
     */
    public PrinterStandIn(String networkName, int port) {
        this.networkName = networkName;
        this.port = port;
        int space = networkName.indexOf(' ');
        String model = networkName.substring(4, space);
        serial = "TEK" + model + networkName.substring(space + 1);
        if (model.contains("LD")) {
            settings = SETTINGS_LASER;
        } else if (model.contains("MH")) {
            settings = SETTINGS + SETTINGS_HANDHELD;
        } else {
            settings = SETTINGS;
        }
    }

    /**
     * Binds 127.0.0.1:port and serves connections one after another on a daemon thread.
     */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        thread = new Thread(this::serve, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the port, and waits until the serving thread has let it go, so that it can be bound again.
     */
    public void close() {
        try {
            server.close();
            if (client != null) {
                client.close();
            }
            thread.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /**
     * Reads CR LF terminated requests and writes one reply per request in a single write. A dropped
     * connection ends the inner loop and the next one is accepted.
     */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                socket.setTcpNoDelay(true);
                InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != '\n') {
                        line.write(b);
                        continue;
                    }
                    String request = line.toString(StandardCharsets.ISO_8859_1);
                    line.reset();
                    if (request.endsWith("\r")) {
                        request = request.substring(0, request.length() - 1);
                    }
                    byte[] reply;
                    try {
                        reply = reply(request);
                    } catch (RuntimeException e) {
                        reply = text("?");
                    }
                    if (log) {
                        System.out.println("> " + shorten(request) + "\n< " + shorten(new String(reply, StandardCharsets.ISO_8859_1)));
                    }
                    out.write(reply);
                }
            } catch (IOException e) {
                // The client went away or close() was called: wait for the next connection.
            }
        }
    }

    /**
     * Answers one request "COMnn params" from the stored state. Unknown commands get "?".
     */
    private byte[] reply(String request) {
        int no = Integer.parseInt(request.substring(3, 5));
        String rest = request.length() > 6 ? request.substring(6) : "";
        switch (no) {
            case 1:
                backlight = true;
                return text("BACKLIGHT ON");
            case 2:
                backlight = false;
                return text("BACKLIGHT OFF");
            case 3:
                return text(serial);
            case 4:
                return text(String.valueOf(counter));
            case 5: {
                int space = rest.indexOf(' ');
                slot(Integer.parseInt(rest.substring(0, space))).name = rest.substring(space + 1);
                return text("OK");
            }
            case 6:
                return text(fileNames(Integer.parseInt(rest.trim())));
            case 7:
                files.remove(Integer.parseInt(rest.trim()));
                return text("OK");
            case 8:
                return text(LocalDateTime.now().plus(clockOffset).format(CLOCK));
            case 9:
                clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.parse(rest.substring(2), CLOCK));
                return text("OK");
            case 20:
                return file(rest.split(" ", 3));
            case 21: {
                String[] t = rest.split(" ");
                byte[] stream = slot(Integer.parseInt(t[0])).stream;
                int from = (Integer.parseInt(t[1].substring(2)) - 1) * 512;
                byte[] part = new byte[512];
                if (from < stream.length) {
                    System.arraycopy(stream, from, part, 0, Math.min(512, stream.length - from));
                }
                return part;
            }
            case 30: {
                String[] t = rest.split(" ", 4);
                if (t[0].equals("R")) {
                    return text(settings);
                }
                String setting = t.length > 3 ? t[3] : "";
                if (!t[0].equals("W") || Integer.parseInt(t[2].substring(1)) != setting.length()) {
                    return text("NG");
                }
                settings = setting;
                return text("OK");
            }
            case 80: {
                String[] t = rest.trim().split(" ");
                int n = t.length;
                excelCols = Integer.parseInt(t[n - 3].substring(1));
                excelRows = Integer.parseInt(t[n - 2].substring(1));
                excelLength = Integer.parseInt(t[n - 1].substring(1));
                excelName = rest.substring(0, rest.lastIndexOf(t[n - 3])).trim();
                excelData.clear();
                return text("OK");
            }
            case 81: {
                int a = rest.indexOf(' ');
                int b = rest.indexOf(' ', a + 1);
                int count = Integer.parseInt(rest.substring(1, a));
                int start = Integer.parseInt(rest.substring(a + 2, b));
                String[] rows = rest.substring(b + 1).split(",%");
                for (int k = 0; k < Math.min(count, rows.length); k++) {
                    excelData.put(start + k, rows[k]);
                }
                return text("OK");
            }
            case 82:
                return text("OK " + excelData.size());
            case 83:
                excelName = null;
                excelData.clear();
                return text("OK");
            case 85:
                if (excelName == null) {
                    return text("**NO FILE**");
                }
                return text(String.format(Locale.ROOT, "FILE NAME:%s&C:%02dR:%05dL:%05d", excelName, excelCols, excelRows, excelData.size()));
            case 86: {
                if (excelName == null) {
                    return text("**NO FILE**");
                }
                String rows = String.join(",%", excelData.values()) + ",%";
                return text(rows.substring(0, Math.min(512, rows.length())));
            }
            default:
                return text("?");
        }
    }

    /**
     * COM06: nnn 000 lists the categories; any other nnn lists files nnn..nnn+9, each "fff:" then
     * the name and a flag (V valid, I empty or not written).
     */
    private String fileNames(int first) {
        StringBuilder sb = new StringBuilder();
        if (first == 0) {
            for (int i = 0; i < CATEGORIES.length; i++) {
                sb.append(i == 0 ? "" : "@#").append(i + 1).append(':').append(CATEGORIES[i]);
            }
            return sb.toString();
        }
        for (int f = first; f < first + 10; f++) {
            Slot s = files.get(f);
            sb.append(f == first ? "" : "@#").append(String.format(Locale.ROOT, "%03d:", f));
            sb.append(s == null ? "" : s.name).append(s != null && s.valid ? 'V' : 'I');
        }
        return sb.toString();
    }

    /**
     * COM20 fff Pssss [data]: P0001..P0007 file and print commands, P1ppp main picture, P2/P4 glyph
     * parts, P3ppp design stream (stored at (ppp-1)*512, returned by COM21).
     */
    private byte[] file(String[] t) {
        int f = Integer.parseInt(t[0]);
        String selector = t[1].substring(1);
        String data = t.length > 2 ? t[2] : "";
        Slot s = slot(f);
        switch (selector.charAt(0)) {
            case '1':
                s.picture = put(s.picture, (Integer.parseInt(selector) - 1001) * 512, hex(data));
                return text("OK");
            case '2':
            case '4':
                s.glyphs.put(selector, hex(data));
                return text("OK");
            case '3':
                s.stream = put(s.stream, (Integer.parseInt(selector) - 3001) * 512, hex(data));
                return text("OK");
            default:
                break;
        }
        switch (selector) {
            case "0001":
                return text(s.name.isEmpty() ? "NO NAME" : s.name);
            case "0002":
                // The header starts a new write: earlier parts are dropped and the file counts as
                // written.
                s.header = data;
                s.charSizes.clear();
                s.glyphs.clear();
                s.picture = new byte[0];
                s.stream = new byte[0];
                s.valid = true;
                return text("OK");
            case "0003":
                return text(s.valid ? "V" : "I");
            case "0004":
                printing = true;
                printFile = f;
                counter++;
                return text(String.format(Locale.ROOT, "PRINT ON %03d", f));
            case "0005":
                printing = false;
                return text("PRINT OFF");
            case "0006":
                return text(printing ? String.format(Locale.ROOT, "PRINT ON %03d", printFile) : "PRINT OFF");
            case "0007":
                s.charSizes.put(data.substring(0, 2), data.substring(3));
                return text("OK");
            default:
                return text("?");
        }
    }

    private Slot slot(int f) {
        return files.computeIfAbsent(f, k -> new Slot());
    }

    /** "D" followed by upper-case hex; a plain "D" is an empty part. */
    private static byte[] hex(String data) {
        return HexFormat.of().parseHex(data.substring(1));
    }

    /** Writes part at offset, growing the array when needed. */
    private static byte[] put(byte[] into, int offset, byte[] part) {
        byte[] out = Arrays.copyOf(into, Math.max(into.length, offset + part.length));
        System.arraycopy(part, 0, out, offset, part.length);
        return out;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String shorten(String s) {
        return s.length() > 120 ? s.substring(0, 120) + "... (" + s.length() + " chars)" : s;
    }

    public static void main(String[] args) throws Exception {
        PrinterStandIn printer = new PrinterStandIn(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 9100);
        printer.log = true;
        printer.start();
        System.out.println("Printer stand-in " + printer.networkName + " on 127.0.0.1:" + printer.port);
        // The server thread is a daemon: keep the program alive until it is killed.
        Thread.currentThread().join();
    }
}
