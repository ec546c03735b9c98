package stubs.server;

import com.android.mxt.api.Api;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * STAND-IN for the app maker's server (not the real one, which can't be had): a small JDK HTTP
 * server on 127.0.0.1 with one handler per path of com.android.mxt.api.Api and of the
 * app.net.api.*Request classes. Every answer is {code, msg, data} as BaseResponse reads it
 * (code 200 = success, 400 = refused).
 * Its data: complaints and orders are kept in memory while it runs; the feedback dictionary,
 * help list, banners, browser menu, VIP plans and version come from its files in data/.
 * findVipLicense, activate and getVipDetail always refuse; orders are created but their checks
 * always answer unpaid, so it never produces a licence. getLoginCode answers the PIN only when
 * the login key decrypts with the stand-in keys (LoginKeys) and the forget code matches.
 * Start: java -cp target/test-classes:target/classes:gson.jar stubs.server.MxtServer [port]
 * (default 18080; port 0 picks a free one), or see the README.
 */
public class MxtServer {

    public static final int CODE_OK = 200;
    public static final int CODE_REFUSED = 400;
    public static final int DEFAULT_PORT = 18080;
    /** Update APKs: APK_PATH + name answers the file of that name in dataDir (the verFileUrl of a version file). */
    public static final String APK_PATH = "/mxt-api/apk/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final List<JsonObject> complaints = new ArrayList<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private final File dataDir;

    public MxtServer(int port) throws IOException {
        this(port, null);
    }

    /**
     * dataDir: files there stand in for data/ files of the same name for this instance only.
     */
    public MxtServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(Api.checkUpdate, p -> ok(file("version.json")));
        route(Api.getHelpList, p -> ok(file("help.json")));
        route(Api.getFeedbackList, p -> ok(file("feedback.json")));
        route(Api.getVipPlan, p -> ok(file("plans.json")));
        route(Api.getBrowserMenu, p -> ok(file("browser-menu.json")));
        route(Api.getBanner, this::banners);
        route(Api.addComplaint, this::addComplaint);
        route(Api.getComplaint, this::listComplaints);
        route(Api.findVipLicense, p -> refuse("No licence found for this order"));
        route(Api.activate, p -> refuse("Activation code not valid"));
        route(Api.getVipDetail, p -> refuse("No VIP order found"));
        route(Api.createWxOrder, p -> createOrder(p, "wx"));
        route(Api.createAlipayOrder, p -> createOrder(p, "ali"));
        route(Api.checkWxOrder, this::checkOrder);
        route(Api.checkAliOrder, this::checkOrder);
        route(Api.getLoginCode, this::loginCode);
        server.createContext(APK_PATH, this::apk);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        MxtServer server = new MxtServer(port);
        server.start();
        System.out.println("MxtServer stand-in on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private JsonObject banners(Map<String, String> p) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : file("banners.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("type").getAsString().equals(p.get("type"))) {
                list.add(e);
            }
        }
        return ok(GSON.toJsonTree(list));
    }

    private synchronized JsonObject addComplaint(Map<String, String> p) {
        if (isEmpty(p.get("oaidHash")) || isEmpty(p.get("complaintDesc"))) {
            return refuse("Description missing");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", ids.getAndIncrement());
        c.addProperty("oaidHash", p.get("oaidHash"));
        c.addProperty("orderId", p.get("orderId"));
        c.addProperty("typeDicId", p.get("dicCode"));
        c.addProperty("complaintDesc", p.get("complaintDesc"));
        c.addProperty("concatInfo", p.get("concatInfo"));
        c.addProperty("handlerStatus", 0);
        c.addProperty("del", 0);
        c.addProperty("createTime", now());
        c.addProperty("updateTime", now());
        complaints.add(c);
        return ok(JsonNull.INSTANCE);
    }

    /**
     * The complaints sent with this oaidHash, or with this orderId when one is given.
     */
    private synchronized JsonObject listComplaints(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : complaints) {
            if (same(c, "oaidHash", p.get("oaidHash")) || same(c, "orderId", p.get("orderId"))) {
                list.add(c);
            }
        }
        return ok(GSON.toJsonTree(list));
    }

    private synchronized JsonObject createOrder(Map<String, String> p, String payType) {
        JsonObject plan = null;
        for (JsonElement e : file("plans.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("vipPlanId"))) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null || isEmpty(p.get("oaidHash"))) {
            return refuse("Unknown VIP plan");
        }
        String orderId = "MXT" + System.currentTimeMillis() + ids.getAndIncrement();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("payType", payType);
        order.addProperty("vipPlanId", p.get("vipPlanId"));
        order.addProperty("payMoney", plan.get("price").getAsString());
        order.addProperty("oaidHash", p.get("oaidHash"));
        order.addProperty("payState", "unpaid");
        order.addProperty("createTime", now());
        orders.put(orderId, order);
        if ("ali".equals(payType)) {
            return ok(new JsonPrimitive("out_trade_no=" + orderId + "&total_amount=" + plan.get("price").getAsString()
                    + "&subject=" + plan.get("vipTitle").getAsString()));
        }
        JsonObject wx = new JsonObject();
        wx.addProperty("appid", "stand-in");
        wx.addProperty("mch_id", "stand-in");
        wx.addProperty("prepay_id", "prepay-" + orderId);
        wx.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        wx.addProperty("outTradeNo", orderId);
        return ok(wx);
    }

    /**
     * Nothing is ever paid to the stand-in, so a known order is unpaid and gets no licence.
     */
    private synchronized JsonObject checkOrder(Map<String, String> p) {
        if (!orders.containsKey(p.get("orderId"))) {
            return refuse("Order not found");
        }
        return refuse("Order not paid");
    }

    /**
     * The login key is the Kv {key, value} the app encrypted at registration; the forget code
     * must equal its key, and the answer is its value (the PIN).
     */
    private JsonObject loginCode(Map<String, String> p) {
        String forgetCode = p.get("forgetCode");
        String json = LoginKeys.decrypt(p.get("loginKey"));
        if (json == null || isEmpty(forgetCode)) {
            return refuse("Login key not readable");
        }
        JsonObject kv = JsonParser.parseString(json).getAsJsonObject();
        if (!kv.has("key") || !forgetCode.equals(kv.get("key").getAsString())) {
            return refuse("Wrong forget code");
        }
        return ok(kv.get("value"));
    }

    private void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(APK_PATH.length());
        File apk = dataDir == null ? null : new File(dataDir, name);
        if (apk == null || name.contains("/") || !name.endsWith(".apk") || !apk.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(apk.toPath(), out);
        }
    }

    private void route(String path, Function<Map<String, String>, JsonObject> handler) {
        server.createContext(path, exchange -> {
            JsonObject answer;
            try {
                answer = handler.apply(params(exchange));
            } catch (RuntimeException e) {
                answer = refuse("Bad request: " + e.getMessage());
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Query parameters, then the body: a JSON object, an &lt;xml&gt; element or a form.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        putForm(map, exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody()).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else if (body.startsWith("<xml>")) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>").matcher(body.substring(5));
            while (m.find()) {
                map.put(m.group(1), m.group(2));
            }
        } else {
            putForm(map, body);
        }
        return map;
    }

    private static void putForm(Map<String, String> map, String form) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private JsonElement file(String name) {
        if (dataDir != null && new File(dataDir, name).isFile()) {
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        InputStream in = MxtServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data/" + name);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(JsonElement data) {
        return answer(CODE_OK, "ok", data);
    }

    private static JsonObject refuse(String msg) {
        return answer(CODE_REFUSED, msg, JsonNull.INSTANCE);
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static boolean same(JsonObject o, String name, String value) {
        return !isEmpty(value) && o.has(name) && !o.get(name).isJsonNull() && value.equals(o.get(name).getAsString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
