/*
 * Stand-in for the app's own portal server (the endpoints of apiservice/* that the app calls, the SSL
 * key, the version check with its APK, and the menu icons). A small HTTP server on 127.0.0.1; its data
 * is seeded from portal/seed.json (stubs/portal) and kept in memory, and every answer is computed from
 * that state and the request, in the app's TResult envelope. Calls other than the login, SMS code,
 * password reset, SSL key, version, APK and icon ones need a token issued by a login (header "token",
 * as RetrofitManager sends it); a missing or unknown token is answered with result code "110".
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PortalStandIn {

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static JsonObject seed;
    private static String sslKey;
    private static final Map<String, JsonObject> tokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, JsonObject> bizTokens = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final List<JsonObject> feedback = new ArrayList<>();
    private static final List<JsonObject> meetings = new ArrayList<>();

    /**
     * Starts the server on the given port (0: a free one) with the seed state and returns its base
     * URL, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        try (Reader reader = new InputStreamReader(PortalStandIn.class.getResourceAsStream("/portal/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("menus"))
            e.getAsJsonObject().addProperty("menu_icon", "/dygapp/icons/" + str(e.getAsJsonObject(), "id") + ".png");
        for (JsonElement e : seed.getAsJsonArray("users"))
            e.getAsJsonObject().add("custMenus", new JsonArray());
        sslKey = UUID.randomUUID().toString().replace("-", "");
        tokens.clear();
        smsCodes.clear();
        bizTokens.clear();
        uploads.clear();
        feedback.clear();
        meetings.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PortalStandIn::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/dygapp/apk/")) {
                sendApk(ex, path.substring("/dygapp/apk/".length()));
                return;
            }
            if (path.startsWith("/dygapp/icons/")) {
                sendIcon(ex, find("menus", "id", path.substring("/dygapp/icons/".length()).replace(".png", "")));
                return;
            }
            Map<String, String> p = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            JsonElement json = type.contains("json") && !text.trim().isEmpty() ? JsonParser.parseString(text) : null;
            if (type.contains("x-www-form-urlencoded"))
                decodeForm(text, p);
            List<String[]> parts = type.contains("multipart/") ? multipart(body, type) : new ArrayList<String[]>();
            for (String[] part : parts)
                p.put(part[0], part[2]);
            JsonObject user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            JsonObject answer = answer(path, p, json, parts, user);
            if (answer == null)
                send(ex, 404, "application/json;charset=utf-8", gson.toJson(result("404", "接口不存在：" + path, null)));
            else
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=utf-8", gson.toJson(result("500", e.toString(), null)));
        }
    }

    private static JsonObject answer(String path, Map<String, String> p, JsonElement json, List<String[]> parts, JsonObject user) {
        JsonObject in = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/dygapp/getSSLKey":
                return ok(new JsonPrimitive(sslKey));
            case "/dygapp/version": {
                JsonObject v = seed.getAsJsonObject("version");
                JsonObject model = new JsonObject();
                model.addProperty("app_url", "/dygapp/apk/" + str(v, "apk"));
                model.addProperty("version_code", str(v, "version_code"));
                model.addProperty("version_message", str(v, "version_message"));
                return ok(model);
            }
            case "/dygapp/api/user/login":
                return login(in, false);
            case "/dygapp/api/user/loginByPhone":
                return login(in, true);
            case "/dygapp/api/user/vercode": {
                String phone = p.get("phone");
                if (find("users", "mobile", phone) == null)
                    return fail("该手机号未绑定账号");
                String code = String.format("%05d", random.nextInt(100000));
                smsCodes.put(phone, code);
                // the code goes out by SMS only; the app sends back what the user typed
                return ok(null);
            }
            case "/dygapp/api/user/editpwd": {
                String phone = str(in, "phone"), usercode = str(in, "usercode"), password = str(in, "password");
                JsonObject u = find("users", "mobile", phone);
                if (u == null || !usercode.isEmpty() && !usercode.equals(str(u, "user_code")))
                    return fail("账号与手机号不匹配");
                if (!str(in, "code").equals(smsCodes.get(phone)))
                    return fail("验证码错误");
                if (password.isEmpty())
                    return fail("密码不能为空");
                smsCodes.remove(phone);
                u.addProperty("password", password);
                return ok(null);
            }
        }
        if (user == null)
            return result("110", "登录已失效，请重新登录", null);
        switch (path) {
            case "/dygapp/api/user/getWorkMenus":
            case "/dygapp/api/user/appmenus":
                return ok(menus(p.get("pk_base"), null));
            case "/dygapp/api/user/getCustMenu":
                return ok(menus(p.get("pk_base"), user.getAsJsonArray("custMenus")));
            case "/dygapp/api/user/setCustMenu": {
                JsonArray ids = new JsonArray();
                if (json != null && json.isJsonArray())
                    for (JsonElement e : json.getAsJsonArray())
                        ids.add(str(e.getAsJsonObject(), "id"));
                user.add("custMenus", ids);
                return ok(null);
            }
            case "/dygapp/api/user/getMenuBase": {
                JsonElement list = seed.getAsJsonObject("basics").get(String.valueOf(p.get("type")));
                return ok(list != null ? list : new JsonArray());
            }
            case "/dygapp/api/user/getpsndoc": {
                JsonObject info = new JsonObject();
                info.addProperty("username", str(user, "name"));
                info.addProperty("deptname", deptName(str(user, "dept")));
                for (String key : new String[]{"corpname", "postname", "pinji", "psnclname", "mobile", "officephone", "shortTel"})
                    info.addProperty(key, str(user, key));
                return ok(info);
            }
            case "/dygapp/api/user/saveLoginLog": {
                String uuid = str(in, "device_uuid"), mobile = str(user, "mobile");
                JsonArray devices = user.getAsJsonArray("devices");
                // a login from a new device (loginType 1) is kept only with the SMS code sent to the user's phone
                if (!uuid.isEmpty() && uuid.equals(str(user, "smsDevice"))) {
                    if (!str(in, "code").equals(smsCodes.get(mobile)))
                        return fail("验证码错误，请重新输入");
                    smsCodes.remove(mobile);
                    user.remove("smsDevice");
                }
                if (!uuid.isEmpty() && !devices.contains(new JsonPrimitive(uuid)))
                    devices.add(uuid);
                return ok(null);
            }
            case "/dygapp/api/user/loginAuthCallBack":
                user.addProperty("pcLogin", Boolean.parseBoolean(p.get("isLogin")));
                return ok(null);
            case "/dygapp/api/user/suggestion":
                if (str(in, "suggestion").isEmpty())
                    return fail("反馈内容不能为空");
                in.addProperty("user_code", str(user, "user_code"));
                feedback.add(in);
                return ok(null);
            case "/dygapp/upload/suggestion": {
                List<String> names = new ArrayList<>();
                for (String[] part : parts)
                    if (part[1] != null) {
                        uploads.put(str(user, "user_code") + "/" + part[1], part[2].getBytes(StandardCharsets.ISO_8859_1));
                        names.add(part[1]);
                    }
                return names.isEmpty() ? fail("未选择文件") : ok(new JsonPrimitive(String.join(",", names)));
            }
            case "/dygapp/api/device/pd": {
                JsonObject device = find("devices", "device_code", p.get("device_code"));
                if (device == null)
                    return fail("设备编码不存在：" + p.get("device_code"));
                device.addProperty("counted_by", str(user, "user_code"));
                device.addProperty("counted_at", System.currentTimeMillis());
                return ok(new JsonPrimitive(str(device, "name")));
            }
            case "/dygapp/faceID/uploadimg":
                for (String[] part : parts)
                    if ("file".equals(part[0]) && !part[2].isEmpty()) {
                        user.addProperty("avatar", Base64.getEncoder().encodeToString(part[2].getBytes(StandardCharsets.ISO_8859_1)));
                        return ok(null);
                    }
                return fail("未上传照片");
            case "/dygapp/faceID/getimage2": {
                JsonObject image = new JsonObject();
                image.addProperty("image_best", str(user, "avatar"));
                image.addProperty("ischeck", bool(user, "faceVerified") ? "Y" : "N");
                return ok(image);
            }
            case "/dygapp/faceID/getoken2": {
                String bizToken = UUID.randomUUID().toString().replace("-", "");
                JsonObject issued = new JsonObject();
                issued.addProperty("user_code", str(user, "user_code"));
                issued.addProperty("idcard", p.get("idcard"));
                bizTokens.put(bizToken, issued);
                return ok(new JsonPrimitive(bizToken));
            }
            case "/dygapp/faceID/verify2":
            case "/dygapp/faceID/faceVerify": {
                JsonObject issued = bizTokens.remove(String.valueOf(p.get("biz_token")));
                if (issued == null || !str(issued, "user_code").equals(str(user, "user_code")) || empty(p.get("meglive_data")))
                    return fail("人脸验证失败");
                // A biz token issued for an ID card checks that person; one without checks the user
                if (str(issued, "idcard").isEmpty())
                    user.addProperty("faceVerified", true);
                return ok(null);
            }
            case "/dygapp/api/hwmeeting/addrbook": {
                String code = empty(p.get("deptcode")) ? str(user, "dept") : p.get("deptcode");
                JsonObject dept = find("depts", "code", code);
                if (dept == null)
                    return fail("部门不存在");
                JsonObject node = dept(dept);
                JsonArray childs = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("depts"))
                    if (code.equals(str(e.getAsJsonObject(), "parentCode")))
                        childs.add(dept(e.getAsJsonObject()));
                for (JsonElement e : seed.getAsJsonArray("users"))
                    if (code.equals(str(e.getAsJsonObject(), "dept")))
                        childs.add(person(e.getAsJsonObject()));
                node.add("childs", childs);
                return ok(node);
            }
            case "/dygapp/api/hwmeeting/searchaddrbook": {
                String name = p.get("searchName");
                JsonArray found = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!empty(name) && (str(u, "name").contains(name) || str(u, "user_code").contains(name)))
                        found.add(person(u));
                }
                return ok(found);
            }
            case "/dygapp/api/hwmeeting/order":
                return order(in, user);
        }
        return null;
    }

    private static JsonObject login(JsonObject in, boolean byPhone) {
        String account = str(in, "user_code"), password = str(in, "user_password");
        JsonObject u = find("users", byPhone ? "mobile" : "user_code", account);
        boolean passed = u != null && !password.isEmpty() && (password.equals(str(u, "password"))
                || byPhone && password.equals(smsCodes.get(account)));
        if (!passed)
            return fail(byPhone ? "手机号或验证码错误" : "账号或密码错误");
        if (byPhone)
            smsCodes.remove(account);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject person = new JsonObject();
        person.addProperty("mobile", str(u, "mobile"));
        person.addProperty("base", str(u, "base"));
        JsonObject param = new JsonObject();
        param.addProperty("user_code", str(u, "user_code"));
        param.addProperty("user_name", str(u, "name"));
        param.addProperty("user_deptname", deptName(str(u, "dept")));
        param.addProperty("token", token);
        // 2: face check still due; 1: a device this user has not logged in from; 0: no restriction
        param.addProperty("loginType", bool(u, "faceCheck") && !bool(u, "faceVerified") ? "2"
                : u.getAsJsonArray("devices").contains(new JsonPrimitive(str(in, "device_uuid"))) ? "0" : "1");
        param.add("personInfo", person);
        if ("1".equals(str(param, "loginType")))
            u.addProperty("smsDevice", str(in, "device_uuid"));
        param.addProperty("isSFUemAuth", bool(u, "sfUemAuth"));
        return ok(param);
    }

    private static JsonObject order(JsonObject in, JsonObject user) {
        if (str(in, "subject").isEmpty())
            return fail("会议主题不能为空");
        Date start;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            format.setLenient(false);
            start = format.parse(str(in, "startTime"));
        } catch (ParseException e) {
            return fail("会议开始时间格式错误");
        }
        if (start.getTime() + 60000 < System.currentTimeMillis())
            return fail("会议开始时间不能早于当前时间");
        if (!str(in, "length").matches("\\d+") || Integer.parseInt(str(in, "length")) <= 0)
            return fail("会议时长必须大于0");
        JsonElement attendees = in.get("attendees");
        if (attendees != null && attendees.isJsonArray())
            for (JsonElement e : attendees.getAsJsonArray())
                if (find("users", "user_code", str(e.getAsJsonObject(), "userUUID")) == null)
                    return fail("参会人不存在：" + str(e.getAsJsonObject(), "userUUID"));
        String id = "MT" + (meetings.size() + 1);
        in.addProperty("id", id);
        in.addProperty("organizer", str(user, "user_code"));
        meetings.add(in);
        return ok(new JsonPrimitive(id));
    }

    private static JsonArray menus(String pkBase, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("menus")) {
            JsonObject menu = e.getAsJsonObject();
            if ((empty(pkBase) || str(menu, "base").contains(pkBase)) && (ids == null || ids.contains(menu.get("id"))))
                list.add(menu);
        }
        return list;
    }

    private static JsonObject dept(JsonObject dept) {
        JsonObject node = new JsonObject();
        node.addProperty("code", str(dept, "code"));
        node.addProperty("name", str(dept, "name"));
        node.addProperty("parentCode", str(dept, "parentCode"));
        node.addProperty("parentName", deptName(str(dept, "parentCode")));
        node.addProperty("type", "0");
        return node;
    }

    private static JsonObject person(JsonObject u) {
        JsonObject node = new JsonObject();
        node.addProperty("id", str(u, "user_code"));
        node.addProperty("code", str(u, "user_code") + "@" + str(seed, "mailDomain"));
        node.addProperty("name", str(u, "name"));
        node.addProperty("parentCode", str(u, "dept"));
        node.addProperty("parentName", deptName(str(u, "dept")));
        node.addProperty("phone", str(u, "mobile"));
        node.addProperty("type", "1");
        return node;
    }

    private static String deptName(String code) {
        JsonObject dept = find("depts", "code", code);
        return dept == null ? "" : str(dept, "name");
    }

    private static JsonObject find(String list, String key, String value) {
        if (empty(value))
            return null;
        for (JsonElement e : seed.getAsJsonArray(list))
            if (value.equals(str(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject ok(JsonElement data) {
        return result("0", "SUCCESS", data);
    }

    private static JsonObject fail(String msg) {
        return result("100", msg, null);
    }

    private static JsonObject result(String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("resultMsg", msg);
        r.add("data", data);
        r.addProperty("success", "0".equals(code));
        return r;
    }

    private static void decodeForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (empty(form))
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Parts of a multipart body as {name, file name or null, content}; the content keeps the raw
     * bytes as ISO-8859-1 characters.
     */
    private static List<String[]> multipart(byte[] body, String type) {
        List<String[]> parts = new ArrayList<>();
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            parts.add(new String[]{name.find() ? name.group(1) : "", file.find() ? file.group(1) : null,
                    part.substring(split + 4, Math.max(split + 4, part.length() - 2))});
        }
        return parts;
    }

    private static void sendApk(HttpExchange ex, String name) throws IOException {
        InputStream apk = name.equals(str(seed.getAsJsonObject("version"), "apk"))
                ? PortalStandIn.class.getResourceAsStream("/portal/" + name) : null;
        if (apk == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", readAll(apk));
    }

    /** A menu's icon: a rounded square in a colour taken from the menu name. */
    private static void sendIcon(HttpExchange ex, JsonObject menu) throws IOException {
        if (menu == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((str(menu, "menu_name").hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRoundRect(0, 0, 96, 96, 28, 28);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
