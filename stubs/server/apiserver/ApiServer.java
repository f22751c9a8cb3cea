/*
 * Replacement of the laiqiang app's API server, which can't be had: JDK only, on 127.0.0.1.
 * It answers the version check from server.properties and serves the installer it names, makes and
 * checks verify codes, logs in the users listed in users.txt and serves the pages that the app opens.
 * Run it alone from the project's root: java stubs/server/apiserver/ApiServer.java
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class ApiServer {

    private static final Map<String, String> PAGE_TITLES = Map.of("register", "注册", "resetpassword", "找回密码",
            "login51job", "51job账号登录", "notice", "活动公告");

    private final Properties settings;
    /** phone -> {password, studentid, name} */
    private final Map<String, String[]> users = new HashMap<>();
    /** guid -> the verify code last drawn for that device */
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** devices that must give the verify code since a failed login */
    private final Set<String> askingCode = ConcurrentHashMap.newKeySet();
    /** accesstoken -> name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(Properties settings) throws IOException {
        this.settings = settings;
        for (String line : Files.readAllLines(Paths.get(settings.getProperty("users")))) {
            String[] user = line.trim().split("\\s+");
            if (user.length == 4) {
                users.put(user[0], new String[]{user[1], user[2], user[3]});
            }
        }
    }

    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new FileReader("stubs/server/server.properties", StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    public static HttpServer start(Properties settings) throws IOException {
        ApiServer api = new ApiServer(settings);
        int port = Integer.parseInt(settings.getProperty("port"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = settings();
        start(settings);
        System.out.println("API server replacement on http://127.0.0.1:" + settings.getProperty("port") + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.equals("/version")) {
            send(exchange, "application/json", "{\"result\":\"ok\",\"androidversion\":"
                    + Integer.parseInt(settings.getProperty("androidversion"))
                    + ",\"androidisupdate\":" + quote(settings.getProperty("androidisupdate"))
                    + ",\"androidurl\":" + quote(base + "laiqiang.apk") + "}");
        } else if (path.equals("/laiqiang.apk")) {
            send(exchange, "application/vnd.android.package-archive",
                    Files.readAllBytes(Paths.get(settings.getProperty("apk"))));
        } else if (path.equals("/verifycode") && params.containsKey("guid")) {
            send(exchange, "application/json", "{\"result\":\"ok\",\"verifycode\":{\"img\":"
                    + quote(newVerifyCode(params.get("guid"))) + "}}");
        } else if (path.equals("/login")) {
            send(exchange, "application/json", login(params));
        } else if (path.equals("/page/main")) {
            String name = tokens.get(params.getOrDefault("accesstoken", ""));
            send(exchange, "text/html", page("来抢", name == null ? "<p>登录已过期，请重新登录</p>"
                    : "<p>欢迎，" + name + "</p><p><a href=\"com.quaranor.laiqiang://web?url="
                    + URLEncoder.encode(base + "page/notice", StandardCharsets.UTF_8) + "\">活动公告</a></p>"));
        } else if (path.startsWith("/page/") && PAGE_TITLES.containsKey(path.substring(6))) {
            String title = PAGE_TITLES.get(path.substring(6));
            send(exchange, "text/html", page(title, "<p>" + title + "</p>"
                    + (params.containsKey("guid") ? "<p>设备：" + params.get("guid") + "</p>" : "")));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private String login(Map<String, String> params) throws IOException {
        String guid = params.getOrDefault("guid", "");
        String[] user = users.get(params.getOrDefault("phonenum", ""));
        if (askingCode.contains(guid)
                && !params.getOrDefault("verifycode", "").equalsIgnoreCase(verifyCodes.get(guid))) {
            return loginError(guid, "2", "验证码错误");
        }
        if (user == null || !user[0].equals(params.get("password"))) {
            askingCode.add(guid);
            return loginError(guid, "1", "手机号或密码错误");
        }
        askingCode.remove(guid);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user[2]);
        return "{\"result\":\"ok\",\"accesstoken\":" + quote(token) + ",\"validdate\":"
                + quote(LocalDate.now().plusDays(30).toString()) + ",\"studentid\":" + quote(user[1]) + "}";
    }

    private String loginError(String guid, String code, String msg) throws IOException {
        return "{\"result\":\"error\",\"error\":{\"code\":" + quote(code) + ",\"msg\":" + quote(msg)
                + "},\"verifycodeimg\":" + quote(newVerifyCode(guid)) + "}";
    }

    /** Draws a new random code for the device into a PNG, in Base64. */
    private String newVerifyCode(String guid) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        verifyCodes.put(guid, code);
        BufferedImage image = new BufferedImage(150, 70, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 150, 70);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(code, 25, 50);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** A JSON string, with all but printable ASCII escaped. */
    private static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : c);
        }
        return json.append('"').toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
