/*
 * Every request goes through handle. The game page and the picture paths are answered directly.
 * Any other request is parsed from its query string, or from its body when there is no query, and
 * passed to route while the code holds the lock on this server, the lock that the public test
 * hooks also take. route picks a method by path: a path it does not know gets an empty 404, and an
 * exception becomes an HTTP 200 reply with resultCode 500. All state lives in this object's maps
 * and counters and goes when the object does.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's server (its sign-in and billing service, which cannot be reached
 * from here). A small HTTP server on loopback that answers the URLs the SDK calls with the JSON
 * its callers read, worked out from each request and its own in-memory state: accounts made by
 * registration, verification codes (it "sends" a code by printing it), user info, bound mobiles,
 * id cards, balances (every new account starts with {@link #START_COINS} bamboo and
 * {@link #START_VOUCHERS} vouchers), orders and their status, coupons, statements, role reports,
 * the game list and download addresses. It also serves the platform's pictures (/image/ and /icon/)
 * as plain placeholders. resultCode 100 is success; wrong input gets another code
 * and a resultDesc. It moves no money and sends no message.
 */
public class PlatformServer {

    public static final int START_COINS = 100;
    public static final int START_VOUCHERS = 10;

    /** The public half of the SDK's signing key (the private half is in RSA). */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoIgk4xw8ivPVjS6xRelUUFQZa3sCGLz0IZSKD38PfNXUENQ+3L4xCvzFio/JIO/dZKR9tIoly1c5fKLNwzH2T30RHq1v50n4y/6vB5B85ghE8IyaejMdorflv12yC1k/vbAN61gwTTzlpVzO3b+ScG8ktEgAfoEYKwrdFTTx4uqGSlDSQqnQDDw4IB2xPF4FI7tnTTiibLBjID5BnIe4Qr/iixTZ/ZQU1MoAOBjeH369V63ugcxFTrDc2llWi4ndyGVF6tRshUyoFK2qr7/HtOhM8MtzeUP2onW2dU+MjIkAHQFy/fWVc7Jdea0o4ffZPMFkYS3AHdrYtjXxuiFhUQIDAQAB";

    private static final String APP_NO = "1001";
    private static final String GROUP_NO = "1001";
    private static final String[] GAME_NAMES = {"竹林探险", "熊猫快跑", "星海征途", "方块消除", "疯狂赛车"};
    private static final int GAME_COUNT = 23;
    /** A plain H5 game page: its buttons call the host's PandaPay bridge. */
    private static final String GAME_PAGE = "<html><body><h1>H5 游戏</h1>"
            + "<button onclick=\"PandaPay.doPay(String(Date.now()),'测试商品','商品描述',1,'0.10')\">支付</button>"
            + "<button onclick=\"PandaPay.updateRoleInfo('','1001','0','H5 游戏','','1','001','1','001',1,"
            + "String(Date.now()),String(Date.now()),1)\">上报角色</button></body></html>";

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    private final Map<String, Integer> coupons = new LinkedHashMap<>();
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private boolean bindWarning;

    static class Account {
        String userId;
        String account;
        String password;
        String nickName;
        String mobile = "";
        String realName = "";
        String idCardNo = "";
        int coins = START_COINS;
        int vouchers = START_VOUCHERS;
        Set<String> claimedCoupons = new HashSet<>();
    }

    static class Order {
        String outTradeNo;
        String userId;
        String goodsName;
        String total;
        String method;
        String status;
        Date time = new Date();
    }

    private PlatformServer(int port) throws IOException {
        coupons.put("新手礼券", 5);
        coupons.put("周末礼券", 3);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 for a free one) of the loopback address. */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent" to a mobile, as the phone would show it. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** Role reports received so far, each as the form it came with. */
    public synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    /** The payment provider's notice that an order has been paid. */
    public synchronized void paid(String outTradeNo) {
        orders.get(outTradeNo).status = "支付成功";
    }

    /** Turns the app's bind warning (is_show_bind_warning) on or off. */
    public synchronized void setBindWarning(boolean on) {
        bindWarning = on;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = readBody(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (path.equals("/h5/game.html")) {
            bytes = GAME_PAGE.getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        } else if (path.matches("/(image|icon)/[^/]+\\.png")) {
            bytes = picture(path);
            type = "image/png";
        } else {
            JSONObject reply;
            try {
                Map<String, String> params = parse(query == null ? raw : query);
                synchronized (this) {
                    reply = route(path, params, raw);
                }
            } catch (Exception e) {
                reply = result(500, "服务器错误：" + e);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            bytes = reply.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The platform's pictures: a 48×48 PNG of one solid circle, its colour worked out from the name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(((path.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.5f, 0.9f));
        graphics.fillOval(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JSONObject route(String path, Map<String, String> p, String raw) throws Exception {
        switch (path) {
            case "/app/init":
            case "/app/state":
            case "/app/bindSwitch":
                if (!APP_NO.equals(p.get("app_no"))) return result(101, "游戏不存在");
                if (path.equals("/app/init")) return result(100, "初始化成功");
                if (path.equals("/app/state")) return ok("获取成功", new JSONObject().put("app_status", 1));
                return ok("获取成功", new JSONObject().put("is_show_bind_warning", bindWarning));
            case "/app/roleInfo":
                if (user(p) == null) return result(101, "用户不存在");
                roleReports.add(p);
                return result(100, "上报成功");
            case "/user/registVer":
                return registVer(p.get("mobile"));
            case "/user/regist":
                return regist(p);
            case "/user/registAccount":
                return registAccount(p);
            case "/user/resetVer":
                return resetVer(p.get("mobile"));
            case "/user/reset":
                return reset(p);
            case "/user/login":
                return login(p);
            case "/user/center":
                return center(p);
            case "/user/recordIdCard":
                return recordIdCard(p);
            case "/user/changeNickname":
                return changeNickname(p);
            case "/user/rebindVer":
            case "/user/rebind":
            case "/user/unbindVer":
            case "/user/unbind":
                return bind(path, p);
            case "/pay/subscribe":
            case "/pay/recharge":
                return createOrder(path, p, raw);
            case "/pay/excharge":
                return excharge(p, raw);
            case "/pay/status":
                Order order = orders.get(p.get("out_trade_no"));
                if (order == null) return result(101, "订单不存在");
                return ok("查询成功", new JSONObject().put("out_trade_no", order.outTradeNo).put("order_status", order.status));
            case "/pay/statements":
                return statements(p);
            case "/coupon/list":
            case "/coupon/apply":
                return coupon(path, p);
            case "/game/list":
                return gameList(p);
            case "/game/down":
                return gameDown(p);
            default:
                return null;
        }
    }

    private JSONObject registVer(String mobile) throws JSONException {
        if (mobile == null || !mobile.matches("[1][23456789]\\d{9}")) return result(101, "手机号有误");
        if (find(mobile) != null) return result(101, "该手机号已注册");
        sendCode(mobile);
        return ok("验证码已发送", new JSONObject().put("user_id", ""));
    }

    private JSONObject regist(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (find(mobile) != null) return result(101, "该手机号已注册");
        if (!checkCode(mobile, p.get("ver_code"))) return result(101, "验证码错误");
        if (empty(p.get("password"))) return result(101, "密码有误");
        Account account = newAccount(mobile, p.get("password"));
        account.mobile = mobile;
        return result(100, "注册成功");
    }

    private JSONObject registAccount(Map<String, String> p) {
        String name = p.get("nick_name");
        if (empty(name) || empty(p.get("password"))) return result(101, "账号或密码有误");
        if (find(name) != null) return result(101, "账号已存在");
        newAccount(name, p.get("password"));
        return result(100, "注册成功");
    }

    private JSONObject resetVer(String name) throws JSONException {
        Account account = find(name);
        if (account == null) return result(101, "账号不存在");
        if (empty(account.mobile)) return result(101, "该账号未绑定手机，无法找回密码");
        sendCode(account.mobile);
        return ok("验证码已发送", new JSONObject().put("user_id", account.userId));
    }

    private JSONObject reset(Map<String, String> p) {
        Account account = find(p.get("nick_name"));
        if (account == null) return result(101, "账号不存在");
        if (!checkCode(account.mobile, p.get("ver_code"))) return result(101, "验证码错误");
        if (empty(p.get("new_password"))) return result(101, "密码有误");
        account.password = p.get("new_password");
        return result(100, "密码修改成功");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account account = find(p.get("mobile"));
        if (account == null) return result(101, "账号不存在");
        if (!account.password.equals(p.get("password"))) return result(101, "密码错误");
        JSONObject data = new JSONObject()
                .put("user_id", account.userId)
                .put("mobile", empty(account.mobile) ? "null" : account.mobile)
                .put("id_card_no", account.idCardNo)
                .put("real_name", account.realName)
                .put("group_no", GROUP_NO)
                .put("game_url", baseUrl() + "/h5/game.html?app_no=" + APP_NO);
        return ok("登录成功", data);
    }

    private JSONObject center(Map<String, String> p) throws JSONException {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        JSONObject data = new JSONObject()
                .put("user_id", account.userId)
                .put("login_type", 0)
                .put("nick_name", account.nickName)
                .put("mobile", account.mobile)
                .put("id_card_no", account.idCardNo)
                .put("real_name", account.realName)
                .put("ver_status", empty(account.idCardNo) ? 0 : 1)
                .put("coin_count", account.coins)
                .put("coupon_count", account.vouchers)
                .put("channel_no", "0");
        return ok("获取成功", data);
    }

    private JSONObject recordIdCard(Map<String, String> p) {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        String id = p.get("id_card_no");
        if (id == null || !id.matches("\\d{17}[\\dXx]|\\d{15}")) return result(101, "身份证号码有误");
        if (empty(p.get("real_name"))) return result(101, "姓名有误");
        account.idCardNo = id;
        account.realName = p.get("real_name");
        return result(100, "认证成功");
    }

    private JSONObject changeNickname(Map<String, String> p) {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        String name = p.get("nick_name");
        if (name == null || name.length() < 4 || name.length() > 16) return result(101, "昵称长度为4~16");
        account.nickName = name;
        return result(100, "修改成功");
    }

    private JSONObject bind(String path, Map<String, String> p) {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        String mobile = p.get("mobile");
        switch (path) {
            case "/user/rebindVer":
                if (mobile == null || !mobile.matches("[1][23456789]\\d{9}")) return result(101, "手机号有误");
                Account owner = find(mobile);
                if (owner != null && owner != account) return result(101, "该手机号已绑定其他账号");
                sendCode(mobile);
                return result(100, "验证码已发送");
            case "/user/rebind":
                if (!checkCode(mobile, p.get("ver_code"))) return result(101, "验证码错误");
                account.mobile = mobile;
                return result(100, "绑定成功");
            case "/user/unbindVer":
                if (empty(account.mobile)) return result(101, "该账号未绑定手机");
                sendCode(account.mobile);
                return result(100, "验证码已发送");
            default:
                if (empty(account.mobile)) return result(101, "该账号未绑定手机");
                if (!checkCode(account.mobile, p.get("ver_code"))) return result(101, "验证码错误");
                account.mobile = "";
                return result(100, "解绑成功");
        }
    }

    // 下单：支付宝（0）给出订单串，微信H5（3）给出 mweb_url
    private JSONObject createOrder(String path, Map<String, String> p, String raw) throws Exception {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        if (p.containsKey("sign") && !verify(raw)) return result(101, "签名错误");
        int channel = Integer.parseInt(p.get("pay_channel"));
        if (channel != 0 && channel != 3) return result(101, "支付方式有误");
        int count = Integer.parseInt(p.get("count"));
        if (path.equals("/pay/recharge") && count <= 0) return result(101, "充值数量有误");
        Order order = newOrder(account, channel == 0 ? "支付宝" : "微信");
        if (path.equals("/pay/recharge")) {
            order.goodsName = count + "竹子";
            order.total = String.valueOf(count / 10f);
        } else {
            order.goodsName = p.get("goods_name");
            order.total = String.valueOf(count * Float.parseFloat(p.get("sale_price")));
        }
        order.status = "未支付";
        JSONObject data = new JSONObject().put("pay_channel", channel).put("out_trade_no", order.outTradeNo);
        if (channel == 0) {
            data.put("sign", "out_trade_no=" + order.outTradeNo + "&total_amount=" + order.total + "&subject=" + order.goodsName);
        } else {
            data.put("sign", new JSONObject().put("mweb_url", baseUrl() + "/wechat/h5pay.html?out_trade_no=" + order.outTradeNo));
        }
        return ok("下单成功", data);
    }

    // 竹子（excharge_type 0）或代金券（1）支付，必须带正确签名
    private JSONObject excharge(Map<String, String> p, String raw) throws Exception {
        if (!p.containsKey("sign") || !verify(raw)) return result(101, "签名错误");
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        int cost = (int) (Integer.parseInt(p.get("count")) * Float.parseFloat(p.get("sale_price")) * 10);
        boolean voucher = "1".equals(p.get("excharge_type"));
        if (voucher ? account.vouchers < cost : account.coins < cost) {
            return result(101, voucher ? "代金券余额不足" : "竹子余额不足");
        }
        if (voucher) account.vouchers -= cost;
        else account.coins -= cost;
        Order order = newOrder(account, voucher ? "代金券" : "竹子");
        order.goodsName = p.get("goods_name");
        order.total = cost + (voucher ? "代金券" : "竹子");
        order.status = "支付成功";
        JSONObject data = new JSONObject().put("out_trade_no", order.outTradeNo)
                .put("user_icons", account.coins).put("coupon_count", account.vouchers);
        return ok("支付成功", data);
    }

    private JSONObject statements(Map<String, String> p) throws JSONException {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        String month = String.format("%s-%02d", p.get("year"), Integer.parseInt(p.get("month")));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray list = new JSONArray();
        for (Order order : orders.values()) {
            String time = format.format(order.time);
            if (order.userId.equals(account.userId) && order.status.equals("支付成功") && time.startsWith(month)) {
                list.put(new JSONArray().put(time).put(order.goodsName).put(order.total).put(order.method));
            }
        }
        return ok("查询成功", list);
    }

    private JSONObject coupon(String path, Map<String, String> p) throws JSONException {
        Account account = user(p);
        if (account == null) return result(101, "用户不存在");
        if (!GROUP_NO.equals(p.get("group_no"))) return ok("查询成功", new JSONArray());
        if (path.equals("/coupon/list")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> coupon : coupons.entrySet()) {
                list.put(new JSONObject().put("coupon_name", coupon.getKey())
                        .put("coupon_desc", "可获得" + coupon.getValue() + "张代金券"));
            }
            return ok("查询成功", list);
        }
        String name = p.get("coupon_name");
        Integer vouchers = coupons.get(name);
        if (vouchers == null) return result(101, "礼券不存在");
        if (!account.claimedCoupons.add(name)) return result(101, "您已领取过该礼券");
        account.vouchers += vouchers;
        return result(100, "领取成功，获得" + vouchers + "张代金券");
    }

    private JSONObject gameList(Map<String, String> p) throws JSONException {
        int size = Math.max(1, Integer.parseInt(p.get("page_size")));
        int page = Math.max(1, Integer.parseInt(p.get("page")));
        int totalPages = (GAME_COUNT + size - 1) / size;
        JSONArray games = new JSONArray();
        for (int i = (page - 1) * size + 1; i <= Math.min(GAME_COUNT, page * size); i++) {
            games.put(new JSONObject().put("id", "g" + i)
                    .put("name", GAME_NAMES[i % GAME_NAMES.length] + " " + i)
                    .put("category", i % 2 == 0 ? "休闲益智" : "动作冒险")
                    .put("icon", i % 5 == 0 ? "" : baseUrl() + "/icon/g" + i + ".png")
                    .put("size", (10 + i * 3) + "MB")
                    .put("enable_download", i % 5 != 0));
        }
        JSONObject data = new JSONObject().put("game_count", GAME_COUNT).put("page_size", size)
                .put("total_pages", totalPages).put("current_page", page)
                .put("page_data", new JSONArray().put(new JSONObject().put("gameslist", games)));
        return ok("查询成功", data);
    }

    private JSONObject gameDown(Map<String, String> p) throws JSONException {
        String id = p.get("game_id");
        int index = id != null && id.matches("g\\d+") ? Integer.parseInt(id.substring(1)) : 0;
        if (index < 1 || index > GAME_COUNT) return result(101, "游戏不存在");
        if (index % 5 == 0) return result(101, "该游戏暂不提供下载");
        JSONObject data = new JSONObject().put("download_url", baseUrl() + "/download/" + id + ".apk")
                .put("name", GAME_NAMES[index % GAME_NAMES.length] + " " + index)
                .put("group_no", GROUP_NO).put("app_no", APP_NO);
        return ok("获取成功", data);
    }

    private Account newAccount(String name, String password) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.account = name;
        account.nickName = name;
        account.password = password;
        accounts.put(account.userId, account);
        return account;
    }

    private Order newOrder(Account account, String method) {
        Order order = new Order();
        order.outTradeNo = "PD" + System.currentTimeMillis() + (nextOrder++);
        order.userId = account.userId;
        order.method = method;
        orders.put(order.outTradeNo, order);
        return order;
    }

    // 按账号名或已绑定的手机号查找
    private Account find(String name) {
        if (empty(name)) return null;
        for (Account account : accounts.values()) {
            if (name.equals(account.account) || name.equals(account.mobile)) return account;
        }
        return null;
    }

    private Account user(Map<String, String> p) {
        return accounts.get(p.get("user_id"));
    }

    private void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[platform server] 发送验证码到 " + mobile + "：" + code);
    }

    // 验证码只能用一次
    private boolean checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    // 签名内容为除 sign 外的原始参数按键名排序拼接；SHA1withRSA
    private boolean verify(String raw) {
        Map<String, String> pairs = new TreeMap<>();
        String sign = null;
        for (String pair : raw.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) continue;
            String key = pair.substring(0, index);
            if (key.equals("sign")) sign = pair.substring(index + 1);
            else pairs.put(key, pair.substring(index + 1));
        }
        if (empty(sign)) return false;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(pair.getKey()).append('=').append(pair.getValue());
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.toString().getBytes("UTF-8"));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static JSONObject result(int code, String desc) {
        try {
            return new JSONObject().put("resultCode", code).put("resultDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String desc, Object data) throws JSONException {
        return result(100, desc).put("data", data);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null) return params;
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
