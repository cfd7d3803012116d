/*
 * Stand-in for the back end of the errands app (com.velvatia.errands): the JSON-over-HTTPS services the app
 * reaches at https://203.0.113.1/api/... and https://203.0.113.10/api/... (accounts and SMS codes, address book,
 * open areas, riders, tariff, orders, and the WeChat Pay / Alipay prepay answers), which cannot be had.
 * Runs and tests point the JVM's HTTPS proxy at it (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=N) and trust
 * its certificate (trustStore()): its port takes the proxy's CONNECT, whatever the host, and tunnels it to an
 * HTTPS server on a port of its own, which routes by path. The certificate (for 203.0.113.1 and 203.0.113.10)
 * is made by the JDK's keytool once per JVM. State lives in memory; the open areas and the riders come from
 * stubs/server/data/areas.json and riders.json.
 */
package backend;

import backend.Req.Refused;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    private static final String API = "/api/";
    private static final String PICTURES = "/upload/";
    private static final String PASSWORD = "changeit";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Accounts accounts = new Accounts();
    private final Orders orders;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextPicture = 1;
    private HttpsServer https;
    private ServerSocket front;
    private ExecutorService pool;

    /** A server holding the open areas and riders of dataDir (areas.json, riders.json); not listening yet. */
    public Server(File dataDir) throws IOException {
        List<Orders.Area> areas = gson.fromJson(read(new File(dataDir, "areas.json")),
                new TypeToken<List<Orders.Area>>() { }.getType());
        List<Orders.Rider> riders = gson.fromJson(read(new File(dataDir, "riders.json")),
                new TypeToken<List<Orders.Rider>>() { }.getType());
        orders = new Orders(areas, riders);
        for (Orders.Rider d : riders) {
            pictures.put("rider" + d.id + ".png", avatar(d.id));
        }
    }

    /** Starts a server on port (0: a free one) with the data of stubs/server/data under the working directory. */
    public static Server start(int port) throws IOException {
        return start(port, new File("stubs/server/data"));
    }

    public static Server start(int port, File dataDir) throws IOException {
        Server s = new Server(dataDir);
        s.listen(port);
        return s;
    }

    /** Listens on 127.0.0.1:port (0: a free one) for the proxy's CONNECT and answers the bound port. */
    public synchronized int listen(int port) throws IOException {
        front = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("sun.net.httpserver.nodelay", "true"); // TLS writes small records; read by the first server
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = Executors.newCachedThreadPool();
        https.setExecutor(pool);
        https.createContext("/", this::exchange);
        https.start();
        pool.execute(this::accept);
        return port();
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        https.stop(0);
        pool.shutdownNow();
    }

    /** Points the JVM's javax.net.ssl.trustStore properties at keyStore(): clients made afterwards trust the server. */
    public static File trustStore() throws IOException {
        File f = keyStore();
        System.setProperty("javax.net.ssl.trustStore", f.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return f;
    }

    /**
     * The PKCS12 file (password changeit) with the server's key and certificate, made once per JVM: kept in a system
     * property, as Robolectric loads this class anew in each sandbox while the JVM's default SSL context keeps the
     * trust store it first read.
     */
    private static synchronized File keyStore() throws IOException {
        String made = System.getProperty("backend.keyStore");
        if (made != null) {
            return new File(made);
        }
        File f = File.createTempFile("backend", ".p12");
        f.delete(); // keytool makes the file
        f.deleteOnExit();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=203.0.113.1", "-ext", "san=ip:203.0.113.1,ip:203.0.113.10")
                .redirectErrorStream(true).start();
        String out = new String(read(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.setProperty("backend.keyStore", f.getPath());
        return f;
    }

    /** TLS with the key of keyStore(). */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** java backend.Server [port [dataDir]], from the project root. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server s = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("errands back-end stand-in on 127.0.0.1:" + s.port() + " (run the app with"
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port() + " -Djavax.net.ssl.trustStore="
                + keyStore() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12)");
    }

    // ------------------------------------------------------------ what other programs do (tests and runs only)

    /** The payment provider's notice that an unpaid order is paid: status 1 -> 2. */
    public synchronized void paid(int orderId) {
        orders.paid(orderId);
    }

    /** A rider (an id of riders.json) takes a paid order: 2 -> 3. */
    public synchronized void take(int orderId, int riderId) {
        orders.take(orderId, riderId);
    }

    /** The rider picks the goods up: 3 -> 4. */
    public synchronized void pickUp(int orderId) {
        orders.pickUp(orderId);
    }

    /** The rider delivers: 4 -> 5. */
    public synchronized void deliver(int orderId) {
        orders.deliver(orderId);
    }

    /** The last code sent to a phone number, or null. */
    public synchronized String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    // ------------------------------------------------------------ HTTPS

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads the proxy request's head; a CONNECT is answered 200 and piped both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            String head = "";
            for (int b; !head.endsWith("\r\n\r\n") && (b = c.getInputStream().read()) >= 0; ) {
                head += (char) b;
            }
            if (!head.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort());
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pipe(server, c));
            pipe(c, server);
        } catch (IOException e) {
            // the client hung up
        }
    }

    /** Copies one socket's bytes to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            to.setTcpNoDelay(true);
            copy(from.getInputStream(), to.getOutputStream());
        } catch (IOException e) {
            // either end closed
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (!post && path.startsWith(PICTURES)) {
                byte[] picture;
                synchronized (this) {
                    picture = pictures.get(path.substring(PICTURES.length()));
                }
                send(ex, picture == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        picture == null ? new byte[0] : picture);
                return;
            }
            int api = path.indexOf(API);
            byte[] body = read(ex.getRequestBody());
            Map<String, Object> answer = null;
            synchronized (this) {
                try {
                    answer = post && api >= 0 ? route(path.substring(api + API.length()), ex, body) : null;
                } catch (Refused e) {
                    answer = Req.refusal(e.state, e.getMessage());
                }
            }
            int code = answer == null ? 404 : 200;
            if (answer == null) {
                answer = Req.refusal(404, "没有这个接口：" + ex.getRequestMethod() + " " + path);
            }
            send(ex, code, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String name, HttpExchange ex, byte[] body) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        if (name.equals("Common/UploadPicture")) {
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), body, host);
        }
        Req r = new Req(json(body), ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("userId"), host);
        switch (name) {
            case "user/userRegister": return accounts.register(r);
            case "user/userLogin": return accounts.login(r);
            case "user/userQuickLogin": return accounts.quickLogin(r);
            case "Common/sendAndSaveCheckCode": return accounts.sendCode(r);
            case "user/updatePwd": return accounts.updatePassword(r);
            case "user/updateUserPhone": return accounts.updatePhone(r);
            case "user/updateUserNickname": return accounts.updateNickname(r);
            case "user/uploadUserHeadImg": return accounts.updateAvatar(r);
            case "user/searchUserAddressList": return accounts.listAddresses(r);
            case "user/addUserAddress": return accounts.saveAddress(r, false);
            case "user/updateUserAddress": return accounts.saveAddress(r, true);
            case "user/deleteUserAddress": return accounts.deleteAddress(r);
            case "user/setUpDefaultAddress": return accounts.setDefault(r);
            case "Common/getOpenArea": return orders.openAreas();
            case "user/getDeliversPosition": return orders.riderPositions(r);
            case "userOrder/getDeliveryInfo": return orders.riderInfo(r);
            case "userOrder/getDispatchPrice": return orders.quote(r);
            case "userOrder/createOrder": return orders.create(r, accounts.owner(r, "userId"));
            case "userOrder/getOrderInfo": return orders.list(r, accounts.owner(r, "userId"), 0);
            case "userOrder/getReadyPayOrderInfo": return orders.list(r, accounts.owner(r, "userId"), 1);
            case "userOrder/getReadyRobOrderInfo": return orders.list(r, accounts.owner(r, "userId"), 2);
            case "userOrder/getOnGoingOrderInfo": return orders.list(r, accounts.owner(r, "userId"), 4);
            case "userOrder/getReadyCollectGoodsOrder": return orders.list(r, accounts.owner(r, "userId"), 3);
            case "userOrder/getOrderDetails": return orders.details(r, accounts.owner(r, "userId"));
            case "userOrder/cancelOrder": return orders.cancel(r, accounts.owner(r, "userId"));
            case "userOrder/userEvaluateDelivery": return orders.evaluate(r, accounts.owner(r, "userId"));
            case "pay/beforePayWx": return orders.wechat(r, accounts.owner(r, "userId"));
            case "pay/aliPayReady": return orders.alipay(r, accounts.owner(r, "userId"));
            default: return null;
        }
    }

    /** The body as a JSON object; the app posts "" (a JSON string) to Common/getOpenArea. */
    private static com.google.gson.JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
            if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) {
                throw new Refused(400, "请求内容应为 JSON 对象");
            }
            return new com.google.gson.JsonObject();
        } catch (JsonSyntaxException e) {
            throw new Refused(400, "请求内容不是 JSON");
        }
    }

    /** Common/UploadPicture: a multipart body with one JPEG or PNG file; answers the URL it is served at. */
    private Map<String, Object> upload(String contentType, byte[] body, String host) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/")) {
            throw new Refused(400, "请以 multipart/form-data 上传图片");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] file = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && file == null) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int headEnd = indexOf(body, blank, at);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("filename=") || head.toLowerCase().contains("content-type: image/")) {
                int end = next - 2; // the CRLF before the next delimiter
                file = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, file, 0, file.length);
            }
            at = next;
        }
        if (file == null || file.length == 0) {
            throw new Refused(400, "没有收到图片文件");
        }
        String ext = isPng(file) ? "png" : (file.length > 2 && (file[0] & 0xff) == 0xFF && (file[1] & 0xff) == 0xD8) ? "jpg" : null;
        if (ext == null) {
            throw new Refused(400, "只能上传 JPG 或 PNG 图片");
        }
        String name = "p" + (nextPicture++) + "." + ext;
        pictures.put(name, file);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "https://" + host + PICTURES + name);
        return Req.ok("上传成功", data);
    }

    private static boolean isPng(byte[] f) {
        return f.length > 8 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G';
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A rider's avatar: a figure on a coloured square. */
    private static byte[] avatar(int id) throws IOException {
        Color[] colours = {new Color(0x01D19F), new Color(0xFF5021), new Color(0x3F7FD0), new Color(0xE0A100)};
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colours[id % colours.length]);
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillRoundRect(16, 56, 64, 48, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
