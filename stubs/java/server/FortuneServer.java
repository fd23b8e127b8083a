/*
 * Stand-in for the fortune servers the app talks to (contents info, pre-results, results, app
 * settings, icon ads, new-app info, the ad and app-navi pages), which can't be reached here. It
 * serves the menus of menus.tsv and computes each result from the posted profile. The app sends
 * its requests here when the system property fortune.server names this server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the tab-separated rows of menus.tsv, grouped by their first column, and the bytes of
 * icon.png once, then answers every request on a loopback port from one handler that picks the
 * reply by the end of the path. Contents info lists the menus whose app code matches the
 * second-to-last path segment, and pre-results give a menu's sub-menu titles with their opening
 * dates. Results take the posted form and, for each sub-menu, reduce the digits of both birthdays,
 * the itemcd and the sub-menu index to a card number from 1 to 9 that picks one of the nine
 * messages. Both of these look only among menus with app code WKT. The settings, newapp and ad
 * rows feed the ad flag, new-app info, icon ads and HTML pages. Any other path, or an unknown
 * itemcd, gets a 404 "not found". startForApp must run before the app reads fortune.server.
 */
public final class FortuneServer {
    /** Rows of menus.tsv by their first column: menu, ad, newapp, settings. */
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private final byte[] icon;
    private final HttpServer httpServer;

    private static final String[] MESSAGES = {
        "新しい縁が静かに近づいている", "積み重ねてきた努力が実を結ぶ", "素直な言葉が相手の心を開く",
        "迷いを手放すことで道が見える", "周りの助けが大きな力になる", "小さな変化が幸運の入口になる",
        "自分を大切にすることが鍵になる", "思い切った一歩が流れを変える", "穏やかな日々の中に答えがある"};

    public FortuneServer(int port) throws IOException {
        for (String line : read("/menus.tsv").split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] columns = line.split("\t", -1);
            rows.computeIfAbsent(columns[0], key -> new ArrayList<>()).add(columns);
        }
        icon = readBytes("/icon.png");
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static FortuneServer startForApp() throws IOException {
        FortuneServer server = new FortuneServer(0);
        server.httpServer.start();
        System.setProperty("fortune.server", "http://127.0.0.1:" + server.httpServer.getAddress().getPort());
        return server;
    }

    public static void main(String[] args) throws IOException {
        FortuneServer server = new FortuneServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.httpServer.start();
        System.out.println("Serving on http://127.0.0.1:" + server.httpServer.getAddress().getPort());
    }

    private static byte[] readBytes(String name) throws IOException {
        try (InputStream in = FortuneServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String read(String name) throws IOException {
        return new String(readBytes(name), StandardCharsets.UTF_8);
    }

    private List<String[]> rows(String type) {
        return rows.getOrDefault(type, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.endsWith("/contents_info")) {
            body = json(contentsInfo(parts[parts.length - 2]));
        } else if (path.endsWith("/preresult")) {
            String[] menu = menu(parts[parts.length - 2]);
            body = menu == null ? null : json(preResult(menu));
        } else if (path.endsWith("/SenpoResult")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] menu = menu(form.getOrDefault("itemcd", ""));
            body = menu == null ? null : json(result(menu, form));
        } else if (path.endsWith("/apps/show")) {
            body = json("{\"showAdFlag\":" + quote(rows("settings").get(0)[1]) + "}");
        } else if (path.endsWith("/apps/sort/recent")) {
            body = json(iconAds());
        } else if (path.endsWith("/json/show")) {
            String[] app = rows("newapp").get(0);
            body = json("{\"version\":" + quote(app[1]) + ",\"title\":" + quote(app[2]) + ",\"message\":" + quote(app[3]) + ",\"url\":" + quote(app[4]) + "}");
        } else if (path.startsWith("/dev/app/images/")) {
            body = icon;
            type = "image/png";
        } else if (path.endsWith(".html") || path.endsWith("/osusumes")) {
            body = page(path).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = null;
        }
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') builder.append('\\').append(c);
            else if (c == '\n') builder.append("\\n");
            else builder.append(c);
        }
        return builder.append('"').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    // menu columns: type appCode itemcd name category flags price oldPrice person recommends openedAt closedAt orderNum subMenus

    private String[] menu(String itemcd) {
        for (String[] menu : rows("menu")) {
            if (menu[1].equals("WKT") && menu[2].equals(itemcd)) return menu;
        }
        return null;
    }

    private String contentsInfo(String appCode) {
        List<String> items = new ArrayList<>();
        for (String[] m : rows("menu")) {
            if (!m[1].equals(appCode)) continue;
            items.add("{\"itemcd\":" + quote(m[2]) + ",\"name\":" + quote(m[3]) + ",\"category\":" + quote(m[4])
                    + ",\"flags\":" + quote(m[5]) + ",\"price\":" + quote(m[6]) + ",\"oldPrice\":" + quote(m[7])
                    + ",\"person\":" + quote(m[8]) + ",\"recommends\":" + quote(m[9]) + ",\"openedAt\":" + quote(m[10])
                    + ",\"closedAt\":" + quote(m[11]) + ",\"orderNum\":" + Integer.parseInt(m[12]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** Sub-menu titles, each "title" or "title@openedAt"; without any, three general ones. */
    private static List<String[]> subMenus(String[] menu) {
        String column = menu[13].isEmpty() ? "あなたの今|これからの流れ|幸せへの助言" : menu[13];
        List<String[]> subMenus = new ArrayList<>();
        for (String subMenu : column.split("\\|")) {
            String[] titleAndDate = subMenu.split("@");
            subMenus.add(new String[] {titleAndDate[0], titleAndDate.length > 1 ? titleAndDate[1] : menu[10]});
        }
        return subMenus;
    }

    private String preResult(String[] menu) {
        List<String> items = new ArrayList<>();
        for (String[] subMenu : subMenus(menu)) {
            items.add("{\"subMenuTitle\":" + quote(subMenu[0]) + ",\"openedAt\":" + quote(subMenu[1]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** Reduces the digits of text to one number from 1 to 9, as numerology does. */
    static int number(String text) {
        int sum = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) sum += c - '0';
        }
        return sum == 0 ? 9 : (sum - 1) % 9 + 1;
    }

    /** The birthday, or today's date in Japan when it is empty. */
    private static String dateOrToday(String birthday) {
        if (!birthday.isEmpty()) return birthday;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }

    /** Two motif numbers of a date yyyyMMdd: its whole number and that of its month and day. */
    static String motif(String date) {
        return number(date) + "_" + number(date.substring(4));
    }

    private String result(String[] menu, Map<String, String> form) {
        String birthday = dateOrToday(form.getOrDefault("birthday", ""));
        String targetBirthday = dateOrToday(form.getOrDefault("targetBirthday", ""));
        String name = form.getOrDefault("fullName", "").isEmpty() ? "あなた" : form.get("fullName") + "さん";
        String target = form.getOrDefault("targetFullName", "");
        String who = menu[8].equals("2") && !target.isEmpty() ? name + "と" + target + "さん" : name;
        List<String> items = new ArrayList<>();
        List<String[]> subMenus = subMenus(menu);
        for (int i = 0; i < subMenus.size(); i++) {
            int card = number(birthday + targetBirthday + menu[2] + i);
            String title = subMenus.get(i)[0];
            String body = who + "の「" + title + "」を読み解くと、カード" + card + "が示すのは、" + MESSAGES[card - 1]
                    + "ということです。" + menu[3] + "の流れを信じて、焦らずに過ごしてください。";
            items.add("{\"title\":" + quote(title) + ",\"body\":" + quote(body) + ",\"cardId\":\"" + card + "\"}");
        }
        return "{\"motifDataMe\":" + quote(motif(birthday)) + ",\"motifDataYou\":" + quote(motif(targetBirthday))
                + ",\"subMenus\":[" + String.join(",", items) + "]}";
    }

    // ad columns: type name projectName packageName

    private String iconAds() {
        List<String> items = new ArrayList<>();
        for (String[] ad : rows("ad")) {
            items.add("{\"name\":" + quote(ad[1]) + ",\"projectName\":" + quote(ad[2]) + ",\"packageName\":" + quote(ad[3]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private String page(String path) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.endsWith(".html")) {
            html.append("<p>広告 ").append(path.substring(path.lastIndexOf('/') + 1)).append("</p>");
        } else {
            for (String[] ad : rows("ad")) {
                html.append("<p><a href=\"market://details?id=").append(ad[3]).append("\">").append(ad[1]).append("</a></p>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
