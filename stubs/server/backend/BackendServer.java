/*
 * Stand-in for the app's PHP backend, which is not part of this project: a small working
 * replacement that answers the app's calls (baseUrl + "public/<name>.php") from state it keeps
 * in memory, seeded at start. JDK only. Run: java stubs/server/backend/BackendServer.java
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The host and port that the app's baseUrl string names. */
    public static final String HOST = "localhost";
    public static final int PORT = 8787;

    public static class User {
        public final String id, name, mobile, password, token;
        public String pack, createdAt;
        public int balance, adlimit;

        User(String id, String name, String mobile, String password, String token, String pack, int balance, int adlimit, long createdMillis) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
            this.password = password;
            this.token = token;
            this.pack = pack;
            this.balance = balance;
            this.adlimit = adlimit;
            this.createdAt = format(createdMillis);
        }
    }

    public final List<User> users = new ArrayList<>();
    public final List<Map<String, String>> deposits = new ArrayList<>();
    public final List<Map<String, String>> withdrawals = new ArrayList<>();
    // id, name, price, ads a day, days valid
    final String[][] packages = {
            {"1", "Start", "500", "10", "90"},
            {"2", "Silver", "1000", "20", "90"},
            {"3", "Gold", "2500", "50", "90"},
            {"4", "Diamond", "5000", "100", "90"}};
    public String bkash = "01711000001", nagad = "01811000002";
    public String scrollText = "Welcome! Watch ads every day and earn 4 BDT for each one.";
    final int scrollSpeed = 2;
    // id, title, colour, seconds shown
    final Object[][] covers = {{"1", "Earn every day", new Color(0x1E88E5), 5}, {"2", "Invite friends", new Color(0xE53935), 4}};
    private HttpServer server;

    public BackendServer() {
        long now = System.currentTimeMillis();
        users.add(new User("1", "Rahim Uddin", "01700000001", "rahim123", "tok-rahim-7f3a", "no", 1200, 0, now - TimeUnit.DAYS.toMillis(3)));
        users.add(new User("2", "Karima Begum", "01700000002", "karima123", "tok-karima-9c1d", "Silver", 800, 20, now - TimeUnit.DAYS.toMillis(10)));
    }

    public static void main(String[] args) throws IOException {
        new BackendServer().start();
        System.out.println("Backend replacement answering at http://" + HOST + ":" + PORT + "/public/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/public/", this::handle);
        server.createContext("/covers/", this::cover);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public User userByToken(String token) {
        return users.stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/public/".length());
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) {
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        User user = userByToken(p.getOrDefault("token", ""));
        String unknown = "{\"status\":\"error\",\"message\":\"User not found\"}";
        String answer;
        switch (name) {
            case "login.php":
                User found = users.stream().filter(u -> u.mobile.equals(p.get("mobile")) && u.password.equals(p.get("password"))).findFirst().orElse(null);
                answer = found == null ? "{\"status\":\"error\",\"message\":\"Wrong mobile number or password\"}"
                        : "{\"status\":\"success\",\"token\":" + quote(found.token) + "}";
                break;
            case "check_login.php":
                answer = user == null ? "Not Found" : "Found";
                break;
            case "get_user_by_token.php":
                answer = user == null ? unknown : "{\"status\":\"success\",\"user\":{\"id\":" + quote(user.id) + ",\"name\":" + quote(user.name)
                        + ",\"mobile\":" + quote(user.mobile) + ",\"balance\":" + user.balance + ",\"pack\":" + quote(user.pack)
                        + ",\"adlimit\":" + user.adlimit + ",\"is_active\":" + (user.pack.equals("no") ? 0 : 1)
                        + ",\"created_at\":" + quote(user.createdAt) + "}}";
                break;
            case "get_balance.php":
                if (user == null) {
                    send(ex, 404, "Not Found");
                    return;
                }
                answer = String.valueOf(user.balance);
                break;
            case "update_balance.php":
                if (user == null) {
                    answer = unknown;
                } else {
                    user.balance += Integer.parseInt(p.get("amount"));
                    answer = "{\"status\":\"success\",\"balance\":" + user.balance + "}";
                }
                break;
            case "update_limit.php":
                if (user == null) {
                    answer = unknown;
                } else {
                    user.adlimit = Integer.parseInt(p.get("adlimit"));
                    answer = "{\"status\":\"success\",\"adlimit\":" + user.adlimit + "}";
                }
                break;
            case "get_payment_numbers.php":
                answer = "1".equals(p.get("id")) ? "{\"status\":true,\"bkash\":" + quote(bkash) + ",\"nagad\":" + quote(nagad) + "}" : "{\"status\":false}";
                break;
            case "deposit_request.php":
                answer = record(deposits, "deposit", p, "name", "user_id", "amount", "payment_type", "payment_number", "trx") ? "success" : "Missing";
                break;
            case "withdraw_request.php":
                boolean known = users.stream().anyMatch(u -> u.id.equals(p.get("user_id")));
                answer = !known ? "{\"status\":false,\"message\":\"User not found\"}"
                        : record(withdrawals, "withdrawal", p, "user_id", "name", "amount", "current_balance", "payment_type", "payment_number")
                        ? "{\"status\":true}" : "{\"status\":false,\"message\":\"Missing data\"}";
                break;
            case "get_packages.php":
                List<String> rows = new ArrayList<>();
                for (String[] k : packages) {
                    rows.add("{\"id\":" + quote(k[0]) + ",\"package_name\":" + quote(k[1]) + ",\"price\":" + k[2] + ",\"ads_limit\":" + k[3] + ",\"duration_days\":" + k[4] + "}");
                }
                answer = "{\"status\":true,\"packages\":[" + String.join(",", rows) + "]}";
                break;
            case "buy_pack.php":
                if (p.getOrDefault("token", "").isEmpty() || p.getOrDefault("pack", "").isEmpty() || p.getOrDefault("limit", "").isEmpty()) {
                    answer = "Missing";
                } else if (user == null) {
                    answer = "Not Found";
                } else {
                    user.pack = p.get("pack");
                    user.adlimit = Integer.parseInt(p.get("limit"));
                    user.createdAt = format(System.currentTimeMillis());
                    answer = "Success";
                }
                break;
            case "get_scroll_text.php":
                answer = "{\"status\":true,\"data\":{\"text\":" + quote(scrollText) + ",\"speed\":" + scrollSpeed + "}}";
                break;
            case "get_covers.php":
                List<String> list = new ArrayList<>();
                for (Object[] c : covers) {
                    list.add("{\"id\":" + quote((String) c[0]) + ",\"title\":" + quote((String) c[1]) + ",\"link\":"
                            + quote("http://" + HOST + ":" + PORT + "/covers/" + c[0] + ".png") + ",\"duration\":" + c[3] + "}");
                }
                answer = "{\"covers\":[" + String.join(",", list) + "]}";
                break;
            default:
                send(ex, 404, "Not Found");
                return;
        }
        send(ex, 200, answer);
    }

    // Each cover is a plain image of one colour, made on request
    private void cover(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll("^/covers/|\\.png$", "");
        for (Object[] c : covers) {
            if (c[0].equals(id)) {
                BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor((Color) c[2]);
                g.fillRect(0, 0, 64, 32);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                try (OutputStream out = ex.getResponseBody()) {
                    png.writeTo(out);
                }
                return;
            }
        }
        send(ex, 404, "Not Found");
    }

    private boolean record(List<Map<String, String>> into, String what, Map<String, String> p, String... fields) {
        Map<String, String> entry = new HashMap<>();
        for (String f : fields) {
            if (p.getOrDefault(f, "").isEmpty()) {
                return false;
            }
            entry.put(f, p.get(f));
        }
        into.add(entry);
        System.out.println("Pending " + what + ": " + entry);
        return true;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String quote(String s) {
        return "\"" + s.chars().mapToObj(c -> c == '"' || c == '\\' ? "\\" + (char) c : c < 0x20 ? String.format("\\u%04x", c) : String.valueOf((char) c))
                .collect(Collectors.joining()) + "\"";
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
