// Stand-in for the network cameras and encoders the program configures (DC, DC-2, DC-Encoder,
// W4N, ApexServer, Onvif, UNV, HikVision, Nexcom): one device per process, answering the
// discovery and HTTP requests the project's own classes send, written from those classes.
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * One camera stand-in. Start it with {@link #start(String...)} (the command line options), read
 * what reached it with {@link #received()} and what it keeps with {@link #state()}, end it with
 * {@link #stop()}. Every request is printed on standard output.
 */
public class CameraStandIn
{
    public final String type;
    public final String address;
    public final int port;
    public final String user;
    public final String mac;
    public final String name;
    public final String model;

    /** What the device keeps, by the key its protocol names it with ("password" for every type). */
    final Map<String, String> state = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Closeable> sockets = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService pool = Executors.newCachedThreadPool(r ->
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    /** Set by an ONVIF SystemReboot: until then every request is answered 503. */
    volatile long rebootingUntil;

    /** One HTTP request as it reached the device. */
    static class Request
    {
        String method;
        String path;
        String query;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        String header(String key)
        {
            return headers.get(key.toLowerCase());
        }

        String text()
        {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The device's answer to one request. */
    static class Reply
    {
        int status;
        String contentType;
        byte[] body;
        String authenticate;

        Reply(int status, String contentType, String body)
        {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private CameraStandIn(Map<String, String> o)
    {
        type = o.get("type");
        address = o.get("address");
        port = Integer.parseInt(o.get("port"));
        user = o.get("user");
        mac = o.get("mac");
        name = o.get("name");
        model = o.get("model");
        state.put("password", o.get("pass"));
    }

    /**
     * Starts one device. Options (each followed by its value): --type (DC), --address
     * (127.0.0.1), --port (80), --user (admin), --pass (admin), --mac (00:1B:4F:00:00:&lt;last
     * address byte&gt;), --name, --model (by type), --firmware (1.0.0). Discovery is answered only
     * when the address is not a loopback address.
     */
    public static CameraStandIn start(String... args) throws IOException
    {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("type", "DC");
        o.put("address", "127.0.0.1");
        o.put("port", "80");
        o.put("user", "admin");
        o.put("pass", "admin");
        o.put("firmware", "1.0.0");
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (!args[i].matches("--(type|address|port|user|pass|mac|name|model|firmware)"))
            {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
            o.put(args[i].substring(2), args[i + 1]);
        }
        String[] names = DEFAULT_NAMES.get(o.get("type"));
        if (names == null)
        {
            throw new IllegalArgumentException("Unknown type " + o.get("type") + ", one of " + DEFAULT_NAMES.keySet());
        }
        byte[] ip = InetAddress.getByName(o.get("address")).getAddress();
        o.putIfAbsent("mac", String.format("00:1B:4F:00:00:%02X", ip[3] & 0xFF));
        o.putIfAbsent("name", names[0]);
        o.putIfAbsent("model", names[1]);

        CameraStandIn camera = new CameraStandIn(o);
        camera.open(o.get("firmware"));
        return camera;
    }

    public static void main(String[] args) throws Exception
    {
        CameraStandIn camera = start(args);
        System.out.println(String.format("%s stand-in %s (%s, %s, %s) at %s:%d, discovery %s", camera.type, camera.name,
                camera.model, camera.mac, camera.state.get("password"), camera.address, camera.port,
                camera.answersDiscovery() ? "on" : "off (loopback)"));
        Thread.currentThread().join();
    }

    /** Default name and model of each type; UNV, HikVision and Nexcom name their brand. */
    private static final Map<String, String[]> DEFAULT_NAMES = new LinkedHashMap<>();
    static
    {
        DEFAULT_NAMES.put("DC", new String[] { "DC Camera", "MD-100" });
        DEFAULT_NAMES.put("DC-2", new String[] { "DC2 Camera", "MD-200" });
        DEFAULT_NAMES.put("DC-Encoder", new String[] { "DC Encoder", "CAE-400" });
        DEFAULT_NAMES.put("W4N", new String[] { "W4N Camera", "W4N-100" });
        DEFAULT_NAMES.put("ApexServer", new String[] { "Apex Recorder", "Apex" });
        DEFAULT_NAMES.put("Onvif", new String[] { "IP Camera", "IPC-100" });
        DEFAULT_NAMES.put("UNV", new String[] { "Uniview IPC", "UNV-IPC322" });
        DEFAULT_NAMES.put("HikVision", new String[] { "HIKVISION Camera", "DS-2CD2143" });
        DEFAULT_NAMES.put("Nexcom", new String[] { "NEXCOM Camera", "NCi-310" });
    }

    private void open(String firmware) throws IOException
    {
        switch (type)
        {
            case "DC":
            case "DC-2":
            case "DC-Encoder":
            case "W4N":
                Cgi.init(this, firmware);
                break;
            case "Nexcom":
                Nexcom.init(this, firmware);
                break;
            case "UNV":
                Lapi.init(this);
                break;
            default:
                break;
        }
        if (Onvif.serves(type))
        {
            Onvif.init(this, firmware);
        }

        if (!type.equals("ApexServer"))
        {
            http = HttpServer.create(new InetSocketAddress(address, port), 0);
            http.setExecutor(pool);
            http.createContext("/", exchange ->
            {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getRawPath();
                request.query = exchange.getRequestURI().getRawQuery();
                exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
                request.body = exchange.getRequestBody().readAllBytes();
                Reply reply = handle(request);
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                if (reply.authenticate != null)
                {
                    exchange.getResponseHeaders().set("WWW-Authenticate", reply.authenticate);
                }
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                exchange.getResponseBody().write(reply.body);
                exchange.close();
            });
            http.start();
        }

        if (answersDiscovery())
        {
            Discovery.start(this);
        }
    }

    boolean answersDiscovery()
    {
        try
        {
            return !InetAddress.getByName(address).isLoopbackAddress();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Ends the device: its HTTP server and every socket it listens on. */
    public void stop()
    {
        if (http != null)
        {
            http.stop(0);
        }
        synchronized (sockets)
        {
            for (Closeable socket : sockets)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    System.out.println("Stand-in close: " + e.getMessage());
                }
            }
        }
        pool.shutdownNow();
    }

    /** Each request and discovery probe that reached the device, as printed. */
    public List<String> received()
    {
        synchronized (received)
        {
            return new ArrayList<>(received);
        }
    }

    /** What the device keeps (live map): the password, parameters, documents, uploads. */
    public Map<String, String> state()
    {
        return state;
    }

    void addSocket(Closeable socket)
    {
        sockets.add(socket);
    }

    void execute(Runnable task)
    {
        pool.execute(task);
    }

    void log(String line)
    {
        line = String.format("[%s %s:%d] %s", type, address, port, line);
        received.add(line);
        System.out.println(line);
    }

    // ---- HTTP: one handler for every type ----

    Reply handle(Request request)
    {
        log(request.method + " " + request.path + (request.query == null ? "" : "?" + request.query) + Summary(request));
        if (System.currentTimeMillis() < rebootingUntil)
        {
            return new Reply(503, "text/plain", "Rebooting");
        }
        // The SOAP services check their own UsernameToken; the firmware upload takes HTTP
        // authentication like the other interfaces.
        boolean firmware = request.path.equals("/onvif/firmware");
        if (request.path.startsWith("/onvif/") && Onvif.serves(type) && !firmware)
        {
            return Onvif.handle(this, request);
        }
        if (!(type.equals("Nexcom") && Nexcom.isOpen(this, request)) && !authorized(request))
        {
            Reply reply = new Reply(401, "text/plain", "Unauthorized");
            reply.authenticate = type.equals("UNV") || type.equals("HikVision")
                    ? String.format("Digest realm=\"%s\", nonce=\"%s\", qop=\"auth\"", realm(), UUID.randomUUID().toString().replace("-", ""))
                    : String.format("Basic realm=\"%s\"", realm());
            return reply;
        }
        if (firmware && Onvif.serves(type))
        {
            return Onvif.handle(this, request);
        }
        switch (type)
        {
            case "Nexcom":
                return Nexcom.handle(this, request);
            case "UNV":
                return Lapi.handle(this, request);
            case "HikVision":
                return Isapi.handle(this, request);
            case "Onvif":
                return NotFound();
            default:
                return Cgi.handle(this, request);
        }
    }

    static Reply NotFound()
    {
        return new Reply(404, "text/plain", "Not Found");
    }

    private String realm()
    {
        return type.startsWith("DC") || type.equals("W4N") ? "OpenEye" : type;
    }

    /**
     * Basic, or Digest (MD5, with or without qop) against the realm; the DC encoder's hand-built
     * Digest header is checked the same way against the hash it carries.
     */
    boolean authorized(Request request)
    {
        String header = request.header("Authorization");
        String password = state.get("password");
        if (header == null)
        {
            return false;
        }
        if (header.startsWith("Basic "))
        {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            // A DC camera takes the login name in any case; its pwdgrp.cgi account name is exact.
            boolean sameUser = type.startsWith("DC") ? credentials[0].equalsIgnoreCase(user) : credentials[0].equals(user);
            return credentials.length == 2 && sameUser && credentials[1].equals(password);
        }
        if (header.startsWith("Digest "))
        {
            Map<String, String> p = new LinkedHashMap<>();
            Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
            while (m.find())
            {
                p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (!user.equals(p.get("username")) || !realm().equals(p.get("realm")) || p.get("uri") == null)
            {
                return false;
            }
            String ha1 = DigestUtils.md5Hex(user + ":" + realm() + ":" + password);
            String ha2 = DigestUtils.md5Hex(request.method + ":" + p.get("uri"));
            String expected = p.get("qop") == null
                    ? DigestUtils.md5Hex(ha1 + ":" + p.get("nonce") + ":" + ha2)
                    : DigestUtils.md5Hex(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
            return expected.equals(p.get("response"));
        }
        return false;
    }

    /** "a=1&b=2" as a map, values URL-decoded when decode is set. A key without '=' maps to "". */
    static Map<String, String> Params(String text, boolean decode)
    {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null)
        {
            return params;
        }
        for (String pair : text.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            params.put(decode ? URLDecoder.decode(kv[0], StandardCharsets.UTF_8) : kv[0], decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return params;
    }

    /**
     * The file of a multipart upload as "name N bytes", or the whole body as "N bytes" when the
     * request is not multipart.
     */
    static String Upload(Request request)
    {
        String contentType = request.header("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/"))
        {
            return request.body.length + " bytes";
        }
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        if (!file.find())
        {
            return "no file";
        }
        int start = body.indexOf("\r\n\r\n", file.end()) + 4;
        int end = body.indexOf("\r\n--" + boundary, start);
        return file.group(1) + " " + ((end < 0 ? body.length() : end) - start) + " bytes";
    }

    private static String Summary(Request request)
    {
        if (request.body.length == 0)
        {
            return "";
        }
        String contentType = request.header("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/"))
        {
            return " | multipart: " + Upload(request);
        }
        Matcher soap = Pattern.compile("<([\\w.-]+:)?Body[^>]*>\\s*<([\\w.-]+:)?(\\w+)").matcher(request.text());
        if (contentType != null && contentType.contains("soap") && soap.find())
        {
            return " | SOAP " + soap.group(3);
        }
        String text = request.text().replaceAll("\\s+", " ").trim();
        if (!text.matches("\\p{Print}*"))
        {
            return " | " + request.body.length + " bytes";
        }
        return " | " + (text.length() > 160 ? text.substring(0, 160) + "..." : text);
    }
}
