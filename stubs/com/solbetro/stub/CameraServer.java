/*
 * Stand-in for the Wi-Fi dash camera, a device this machine lacks. One small server on this machine, in nvt mode
 * (HTTP "?custom=1&cmd=NNNN" with XML replies, plus the notification socket) or mstar mode ("cgi-bin/Config.cgi"
 * with key=value replies). It holds the camera's state for real: settings, record/mode/mic state, clock, Wi-Fi name
 * and password, and an SD folder whose files it lists, serves, deletes, locks and formats.
 * Run: java CameraServer <nvt|mstar> <port> <sd folder>   (the notification socket listens on port + 1)
 */
package com.solbetro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CameraServer
{
    public static final long CARD_SIZE = 32L * 1024 * 1024 * 1024;
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    public volatile String mode;
    public final File sd;
    private HttpServer http;
    private ServerSocket notifySocket;
    private Thread accept;
    private final List<Socket> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();
    /** nvt: command number to value; mstar: property to value. */
    public final Map<String, String> values = new LinkedHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile boolean recording;
    private long recordSince;
    /** nvt 3001: 0 photo, 1 movie, 2 playback. */
    public volatile int workMode = 1;
    public volatile boolean rear;
    public volatile String date = "", time = "";
    public volatile String ssid = "VIPER_C3625", password = "12345678";
    public volatile String version = "C3625_V1.0", identify = "VIPER_C3625";
    public volatile int battery = 0;
    /** The SD card: "ok", "none", "error" (unreadable) or "unformatted"; it is full when its files fill cardSize. */
    public volatile String card = "ok";
    public volatile long cardSize = CARD_SIZE;
    public volatile File firmware;
    public volatile boolean updating;

    public CameraServer(String mode, File sd)
    {
        this.mode = mode;
        this.sd = sd;
        for (String dir : new String[]{"CARDV/MOVIE/RO", "CARDV/PHOTO", "CARDV/GPS"})
            new File(sd, dir).mkdirs();
        for (String cmd : "1002 2002 2003 2004 2005 2006 2008 2011 3007 3008 3009 8114 8115 9117".split(" "))
            defaults.put(cmd, "0");
        defaults.put("2007", "0");
        defaults.put("2005", "6");
        Matcher m = Pattern.compile("<Cmd>(\\d+)</Cmd>").matcher(settingList());
        while (m.find())
            defaults.putIfAbsent(m.group(1), "0");
        String[][] mstar = {{"Camera.Menu.FWversion", "V1.0.0"}, {"Net.WIFI_AP.SSID", ssid}, {"Net.WIFI_AP.CryptoKey", password},
                {"Camera.Menu.VideoRes", "1080P30"}, {"Camera.Menu.ImageRes", "12MP"}, {"Camera.Menu.LoopingVideo", "3M"},
                {"Camera.Menu.GSensor", "Level2"}, {"Camera.Menu.PowerSaving", "1M"}, {"Camera.Menu.SoundRecord", "ON"},
                {"Camera.Menu.TimeStamp", "ON"}, {"Camera.Menu.Volume", "Middle"}, {"Camera.Menu.ParkingMode", "OFF"},
                {"Camera.Menu.SoundIndicator", "ON"}, {"Camera.Menu.GsensorPwrOn", "OFF"}, {"Camera.Menu.MTD", "OFF"},
                {"Camera.Menu.LANGUAGE", "English"}, {"Camera.Menu.ParkingDuration", "12H"}, {"Camera.Preview.RTSP.av", "1"},
                {"Camera.Preview.Source.1.Camid", "front"}, {"Camera.Battery.Level", "0"}};
        for (String[] kv : mstar)
            defaults.put(kv[0], kv[1]);
        values.putAll(defaults);
    }

    public static void main(String[] args) throws IOException
    {
        new CameraServer(args[0], new File(args[2])).start(Integer.parseInt(args[1]));
    }

    public synchronized void start(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        http.createContext("/", this::handle);
        http.start();
        notifySocket = new ServerSocket();
        notifySocket.setReuseAddress(true);
        notifySocket.bind(new InetSocketAddress("127.0.0.1", port + 1));
        accept = new Thread(() -> {
            try
            {
                while (true)
                    listeners.add(notifySocket.accept());
            }
            catch (IOException e)
            {
                // closed by stop()
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The camera goes away: HTTP stops answering and the notification link drops. */
    public synchronized void stop()
    {
        if (http != null)
            http.stop(0);
        http = null;
        try
        {
            if (notifySocket != null)
                notifySocket.close();
            for (Socket s : listeners)
                s.close();
            // the port is free only once the blocked accept() has returned
            if (accept != null)
                accept.join(2000);
        }
        catch (IOException | InterruptedException e)
        {
            // already closed
        }
        listeners.clear();
    }

    public synchronized boolean isRunning()
    {
        return http != null;
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    /** nvt: pushes one event to every client of the notification socket. */
    public void notifyEvent(int status)
    {
        byte[] msg = (XML_HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Status>" + status + "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : listeners)
        {
            try
            {
                s.getOutputStream().write(msg);
                s.getOutputStream().flush();
            }
            catch (IOException e)
            {
                listeners.remove(s);
            }
        }
    }

    /** The card's files, as paths under the SD folder. */
    public List<String> files()
    {
        List<String> names = new ArrayList<>();
        for (File f : files(sd, new ArrayList<>()))
            names.add(sd.toPath().relativize(f.toPath()).toString());
        return names;
    }

    public int recordSeconds()
    {
        return recording ? (int) Math.max(1, (System.currentTimeMillis() - recordSince) / 1000) : 0;
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = query(raw);
        requests.add(path + (raw == null ? "" : "?" + raw));
        try
        {
            if ("POST".equals(ex.getRequestMethod()))
                upload(ex);
            else if (mode.equals("nvt") && q.containsKey("cmd"))
                nvt(ex, path, q);
            else if (mode.equals("mstar") && path.equals("/cgi-bin/Config.cgi"))
                reply(ex, 200, "text/plain", mstar(q, raw).getBytes(StandardCharsets.UTF_8));
            else if (mode.equals("mstar") && path.equals("/cammenu.xml"))
                reply(ex, 200, "text/xml", mstarMenu().getBytes(StandardCharsets.UTF_8));
            else if (mode.equals("mstar") && path.startsWith("/thumb/"))
                reply(ex, 200, "image/jpeg", thumbnail(card(path.substring(6).replaceFirst("^/SD/", ""))));
            else
                serveFile(ex, mode.equals("mstar") && path.startsWith("/SD/") ? path.substring(3) : path);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            reply(ex, 500, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- nvt

    private void nvt(HttpExchange ex, String path, Map<String, String> q) throws IOException
    {
        String cmd = q.get("cmd"), par = q.get("par"), str = q.get("str");
        if (cmd.equals("4001"))
        {
            reply(ex, 200, "image/jpeg", thumbnail(card(path)));
            return;
        }
        String body;
        switch (cmd)
        {
            case "3012": body = text(cmd, version); break;
            case "8116": body = text(cmd, identify); break;
            case "3029":
                body = "<LIST>\n<SSID>" + ssid + "</SSID>\n<PASSPHRASE>" + password + "</PASSPHRASE>\n</LIST>\n"; break;
            case "3031": body = settingList(); break;
            case "3014":
            {
                StringBuilder b = new StringBuilder("<Function>\n");
                for (Map.Entry<String, String> e : values.entrySet())
                    if (e.getKey().matches("\\d+"))
                        b.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                body = b.append("</Function>\n").toString();
                break;
            }
            case "3015": body = fileList(false); break;
            case "9116": body = fileList(true); break;
            case "3005": date = str; body = status(cmd, 0); break;
            case "3006": time = str; body = status(cmd, 0); break;
            case "3003": ssid = str; body = status(cmd, 0); break;
            case "3004": password = str; body = status(cmd, 0); break;
            case "2016": body = value(cmd, 0, recordSeconds()); break;
            case "8105": body = value(cmd, 0, recording ? 2 : 0); break;
            case "8104": body = value(cmd, 0, new int[]{0, 60, 180, 300}[Integer.parseInt(values.get("2003"))]); break;
            case "3019": body = value(cmd, 0, battery); break;
            case "3016": body = status(cmd, 0); break;
            case "3017": body = value(cmd, 0, free()); break;
            case "8106": body = value(cmd, 0, cardSize); break;
            case "2009": body = value(cmd, 0, free() / (1024 * 1024 * 12)); break;
            case "1003": body = value(cmd, 0, free() / (1024 * 1024 * 3)); break;
            case "2019":
            {
                String host = ex.getLocalAddress().getHostString() + ":" + port();
                body = "<LIST>\n<MovieLiveViewLink>rtsp://" + host + "/xxxx.mov</MovieLiveViewLink>\n<PhotoLiveViewLink>http://"
                        + host + "/live.jpg</PhotoLiveViewLink>\n</LIST>\n";
                break;
            }
            case "2001": body = status(cmd, record("1".equals(par))); break;
            case "3001": workMode = Integer.parseInt(par); body = status(cmd, 0); break;
            case "1001": body = status(cmd, workMode == 0 ? photo() : -1); break;
            case "2017": body = status(cmd, recording ? photo() : -26); break;
            case "3028": rear = !rear; body = status(cmd, 0); break;
            case "2002": body = status(cmd, recording ? -12 : set(cmd, par)); break;
            case "3010": body = status(cmd, format()); break;
            case "3011": values.clear(); values.putAll(defaults); body = status(cmd, 0); break;
            case "4003": body = status(cmd, delete(str)); break;
            case "9118":
            {
                String[] p = str.split(";");
                body = status(cmd, lock(card(p[0].substring(2)), "1".equals(p[1])));
                break;
            }
            case "9119":
            {
                for (File f : files(new File(sd, "CARDV/MOVIE"), new ArrayList<>()))
                    lock(f, "1".equals(par));
                body = status(cmd, 0);
                break;
            }
            case "9121": body = text(cmd, values.getOrDefault("plate", "")); break;
            case "9122": values.put("plate", str); body = status(cmd, 0); break;
            case "3013":
                updating = firmware != null;
                body = status(cmd, updating ? 0 : -1);
                if (updating)
                    version = firmwareVersion();
                break;
            default:
                body = status(cmd, par == null ? 0 : set(cmd, par));
        }
        reply(ex, 200, "text/xml", (XML_HEAD + body).getBytes(StandardCharsets.UTF_8));
    }

    private int set(String cmd, String par)
    {
        values.put(cmd, par);
        return 0;
    }

    private int record(boolean start)
    {
        if (start && !recording)
            recordSince = System.currentTimeMillis();
        else if (!start && recording)
            write(named("CARDV/MOVIE/", "_F.MP4"), 4096);
        recording = start;
        return 0;
    }

    private int photo()
    {
        int status = card.equals("none") ? -26 : card.equals("error") ? -36 : card.equals("unformatted") ? -37 : free() < 1024 * 1024 ? -11 : 0;
        if (status == 0)
            write(named("CARDV/PHOTO/", "_F.JPG"), -1);
        return status;
    }

    private int format()
    {
        for (File f : files(sd, new ArrayList<>()))
            f.delete();
        return 0;
    }

    private int delete(String fpath)
    {
        File f = card(fpath.substring(2));
        if (f.getParentFile().getName().equals("RO"))
            return -4;
        return f.isFile() && f.delete() ? 0 : -1;
    }

    private int lock(File f, boolean lock)
    {
        File dir = lock ? new File(f.getParentFile(), "RO") : f.getParentFile().getParentFile();
        boolean locked = f.getParentFile().getName().equals("RO");
        return locked == lock || f.renameTo(new File(dir, f.getName())) ? 0 : -1;
    }

    private String fileList(boolean gpsOnly)
    {
        StringBuilder b = new StringBuilder("<LIST>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (File f : files(new File(sd, "CARDV"), new ArrayList<>()))
        {
            String rel = sd.toPath().relativize(f.toPath()).toString().replace('/', '\\');
            if (gpsOnly && !rel.startsWith("CARDV\\GPS"))
                continue;
            b.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\").append(rel)
                    .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                    .append("</TIMECODE>\n<TIME>").append(fmt.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                    .append(f.getParentFile().getName().equals("RO") ? 33 : 32).append("</ATTR>\n</File>\n</ALLFile>\n");
        }
        return b.append("</LIST>\n").toString();
    }

    /** The settings list of cmd=3031: the same document the app ships as its default settings asset. */
    public static String settingList()
    {
        try (InputStream in = CameraServer.class.getClassLoader().getResourceAsStream("assets/DashGo_NT966X_DefaultSetting.xml"))
        {
            return in == null ? "<LIST>\n</LIST>\n" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return "<LIST>\n</LIST>\n";
        }
    }

    private static String status(String cmd, int status)
    {
        return "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
    }

    private static String value(String cmd, int status, long value)
    {
        return "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n<Value>" + value + "</Value>\n</Function>\n";
    }

    private static String text(String cmd, String s)
    {
        return "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>0</Status>\n<String>" + s + "</String>\n</Function>\n";
    }

    // ---------------------------------------------------------------- mstar

    private static final String[][] MSTAR_SET = {{"Videores", "Camera.Menu.VideoRes"}, {"Imageres", "Camera.Menu.ImageRes"},
            {"VideoClipTime", "Camera.Menu.LoopingVideo"}, {"GSensor", "Camera.Menu.GSensor"},
            {"PowerSaving", "Camera.Menu.PowerSaving"}, {"SoundRecord", "Camera.Menu.SoundRecord"}};

    private String mstar(Map<String, String> q, String raw)
    {
        String action = q.getOrDefault("action", ""), property = q.getOrDefault("property", ""), value = q.get("value");
        StringBuilder out = new StringBuilder("0\nOK\n");
        switch (action)
        {
            case "get":
                values.put("Net.WIFI_AP.SSID", ssid);
                values.put("Camera.Menu.FWversion", version);
                values.put("Camera.Record.Total", String.valueOf(recordSeconds() * 1000L));
                values.put("Camera.NormalDBSize", String.valueOf(free() / (1024 * 1024 * 1024)));
                values.put("Camera.Capture.Remaining", String.valueOf(free() / (1024 * 1024 * 3)));
                values.put("Camera.Menu.CameraRecTime", String.valueOf(free() / (1024 * 1024 * 12)));
                values.put("Camera.Battery.Level", String.valueOf(battery));
                for (Map.Entry<String, String> e : values.entrySet())
                    if (property.endsWith("*") ? e.getKey().startsWith(property.substring(0, property.length() - 1)) : e.getKey().equals(property))
                        out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                return out.toString();
            case "setcamid":
                rear = "rear".equals(value);
                values.put(property, value);
                return out.toString();
            case "reardir":
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n<amount>0</amount>\n</DCIM>\n"; // no rear camera
            case "dir":
                return mstarDir(property, Integer.parseInt(q.getOrDefault("from", "0")), Integer.parseInt(q.getOrDefault("count", "50")));
            case "del":
                File f = card(property.replace('$', '/').replaceFirst("^/SD", ""));
                return f.isFile() && f.delete() ? out.toString() : "709\nFAIL\n";
            case "set":
                break;
            default:
                return "723\nFAIL\n";
        }
        switch (property)
        {
            case "TimeSettings":
                String[] t = value.split("\\$");
                date = t[0] + "-" + t[1] + "-" + t[2];
                time = t[3] + ":" + t[4] + ":" + t[5];
                break;
            case "Video":
                if (value.equals("record"))
                    record(!recording);
                else if (value.equals("capture"))
                    photo();
                break;
            case "SD0":
                format();
                break;
            case "FactoryReset":
                values.clear();
                values.putAll(defaults);
                break;
            case "Net.WIFI_AP.CryptoKey":
                password = value;
                break;
            case "Net.WIFI_AP.SSID":
                ssid = value;
                break;
            case "FWUpdate":
                updating = firmware != null;
                if (updating)
                    version = firmwareVersion();
                break;
            default:
                String key = property;
                for (String[] m : MSTAR_SET)
                    if (m[0].equals(property))
                        key = m[1];
                values.put(key, value);
        }
        return out.toString();
    }

    private String mstarDir(String type, int from, int count)
    {
        String folder = type.equals("Photo") ? "CARDV/PHOTO" : "CARDV/MOVIE";
        List<File> all = new ArrayList<>();
        File[] list = new File(sd, folder).listFiles();
        if (list != null)
            for (File f : list)
                if (f.isFile())
                    all.add(f);
        if (type.equals("Event"))
        {
            all.clear();
            files(new File(sd, "CARDV/MOVIE/RO"), all);
        }
        all.sort((a, b) -> b.getName().compareTo(a.getName()));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        int n = 0;
        for (int i = from; i < all.size() && n < count; i++, n++)
        {
            File f = all.get(i);
            b.append("<file>\n<name>/SD/").append(sd.toPath().relativize(f.toPath()).toString()).append("</name>\n<format>")
                    .append(f.getName().toUpperCase(Locale.US).endsWith(".JPG") ? "jpeg" : "mov").append("</format>\n<size>")
                    .append(f.length()).append("</size>\n<attr>").append(type.equals("Event") ? "RO" : "RW")
                    .append("</attr>\n<time>").append(fmt.format(new Date(f.lastModified()))).append("</time>\n</file>\n");
        }
        return b.append("<amount>").append(n).append("</amount>\n</DCIM>\n").toString();
    }

    private String mstarMenu()
    {
        String[][] menus = {{"Videores", "1080P30", "720P30", "VGA"}, {"Imageres", "12MP", "8MP", "5MP"},
                {"LoopingVideo", "1M", "3M", "5M"}, {"GSensor", "Level0", "Level1", "Level2", "Level3"},
                {"PowerSaving", "Off", "1M", "3M"}};
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (String[] menu : menus)
        {
            b.append("<menu id=\"").append(menu[0]).append("\">\n");
            for (int i = 1; i < menu.length; i++)
                b.append("<item>").append(menu[i]).append("</item>\n");
            b.append("</menu>\n");
        }
        return b.append("</camera>\n").toString();
    }

    // ---------------------------------------------------------------- files

    private File card(String path)
    {
        return new File(sd, path.replace('\\', '/').replaceFirst("^/+", ""));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException
    {
        File f = card(path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(sd.getCanonicalPath()))
        {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /**
     * Firmware upload: the file of a multipart body (part 'file'), or else the whole body, is kept as the firmware file.
     * Without a usable card there is nowhere to keep it, and the camera answers 500.
     */
    private void upload(HttpExchange ex) throws IOException
    {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!card.equals("ok"))
        {
            reply(ex, 500, "text/plain", new byte[0]);
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (boundary.find())
        {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            int start = s.indexOf("\r\n\r\n", s.indexOf("name=\"file\"")) + 4;
            body = s.substring(start, s.indexOf("\r\n--" + boundary.group(1), start)).getBytes(StandardCharsets.ISO_8859_1);
        }
        File f = new File(sd, "FW96675A.bin");
        Files.write(f.toPath(), body);
        firmware = f;
        reply(ex, 200, "text/plain", mode.equals("mstar") ? "0\nOK\n".getBytes(StandardCharsets.UTF_8)
                : (XML_HEAD + status("3013", 0)).getBytes(StandardCharsets.UTF_8));
    }

    private String firmwareVersion()
    {
        try
        {
            Matcher m = Pattern.compile("[A-Za-z0-9]+_V[0-9.]+").matcher(new String(Files.readAllBytes(firmware.toPath()), StandardCharsets.ISO_8859_1));
            return m.find() ? m.group() : version;
        }
        catch (IOException e)
        {
            return version;
        }
    }

    private long free()
    {
        long used = 0;
        for (File f : files(sd, new ArrayList<>()))
            used += f.length();
        return cardSize - used;
    }

    private static List<File> files(File dir, List<File> out)
    {
        File[] list = dir.listFiles();
        if (list != null)
            for (File f : list)
            {
                if (f.isDirectory())
                    files(f, out);
                else
                    out.add(f);
            }
        return out;
    }

    private static byte[] thumbnail(File f) throws IOException
    {
        if (f.getName().toUpperCase(Locale.US).endsWith(".JPG") && f.isFile())
            return Files.readAllBytes(f.toPath());
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void write(File f, int size)
    {
        try
        {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), size < 0 ? thumbnail(f) : new byte[size]);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** A new file named by the time, as the camera names them; a second file in the same second takes the next one. */
    private File named(String dir, String suffix)
    {
        File f;
        for (long t = System.currentTimeMillis(); (f = new File(sd, dir + new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US)
                .format(new Date(t)) + suffix)).exists(); t += 1000)
            ;
        return f;
    }

    private static Map<String, String> query(String raw) throws IOException
    {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String part : raw.split("&"))
            {
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                q.putIfAbsent(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }
}
