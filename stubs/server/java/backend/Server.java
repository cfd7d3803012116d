/*
 * Stand-in for the back end of the errands app (com.velvatia.errands): the JSON-over-HTTP services the app
 * reaches at http://203.0.113.1/api/... and http://203.0.113.10/api/... (accounts and SMS codes, address book,
 * open areas, riders, tariff, orders, and the WeChat Pay / Alipay prepay answers), which cannot be had.
 * Runs and tests point the JVM's HTTP proxy at it (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N); it routes
 * by path and ignores the host. State lives in memory; the open areas and the riders come from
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
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    private static final String API = "/api/";
    private static final String PICTURES = "/upload/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Accounts accounts = new Accounts();
    private final Orders orders;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextPicture = 1;
    private HttpServer http;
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

    /** Listens on 127.0.0.1:port (0: a free one) and answers the bound port. */
    public synchronized int listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        return port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** java backend.Server [port [dataDir]], from the project root. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server s = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("errands back-end stand-in on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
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

    // ------------------------------------------------------------ HTTP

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
        data.put("url", "http://" + host + PICTURES + name);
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
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
