/*
 * Robolectric tests cover the pay chooser opened from the demo's 支付 button, payments from the
 * bamboo balance, vouchers, the PayTask stub and the WeChat H5 browser, and order status queries.
 * Each test gets a fresh process and a stub server. Results arrive either as the demo's toasts, of
 * the form resultCode=… resultDesc=…, or through record handlers. These handlers append short
 * "CODE desc" strings, and the SubscribeHandler version marks calls made off the main thread.
 * Orders that need no UI are created on the server directly with Ui.post.
 */
package cn.galsavo.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.PandaH5PayBrowser;
import cn.galsavo.core.common.PandaPayBrowser;
import cn.galsavo.core.common.constants.Code;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.QueryOrderHnadler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.pridatra.fusion.paysdk.demo.MainActivity;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PlatformServer;
import testsupport.Ui;

/** The pay chooser from the demo's 支付 button, and order status polling. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private PlatformServer server;
    private Activity main;
    private String userId;
    /**
     * Filled by the SubscribeHandler from record(); tests wait on its size.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Ui.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds MainActivity, logs in a new player, keeps its id in userId and clicks 支付. With no
     * number bound yet, the first dialog is the bind prompt.
     */
    private void loginAndPay() throws Exception {
        // allowed at the splash, so the SDK asks for nothing here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        userId = Ui.newPlayer(server, "payer01", "secret1", true);
        Ui.login(main, "payer01", "secret1");
        Ui.click(main.getWindow().getDecorView(), "支付");
    }

    /** Skips the bind dialog that comes first, and gives the chooser. */
    private View chooser() throws Exception {
        Ui.close(Ui.root(Ui.waitForDialog("绑定账号")));
        return Ui.root(Ui.waitForDialog("支付方式"));
    }

    private List<String> choices(View chooser) {
        List<String> names = new ArrayList<>();
        for (View view : Ui.all(chooser)) {
            if (view instanceof RadioButton) {
                names.add(((RadioButton) view).getText().toString());
            }
        }
        return names;
    }

    /**
     * Selects a choice by its text, then confirms with 支付.
     */
    private void pay(View chooser, String choice) {
        ((RadioButton) Ui.find(chooser, choice)).performClick();
        Ui.click(chooser, "支付");
    }

    /**
     * Returns the first WebView in the activity's view tree.
     */
    private static WebView webView(Activity browser) {
        return (WebView) Ui.all(browser.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
    }

    /** A new player's Alipay order, unpaid; gives its out_trade_no. */
    private String unpaidOrder(String player, String appTradeNo) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        userId = Ui.newPlayer(server, player, "secret2", true);
        // The order goes straight to the server with pay_channel=0, without the chooser, and stays
        // unpaid until server.paid is called.
        return Ui.post(server, "/pay/subscribe", "user_id=" + userId + "&app_no=1001&app_trade_no=" + appTradeNo
                + "&goods_name=g&goods_info=g&count=1&sale_price=0.1&pay_channel=0")
                .getJSONObject("data").getString("out_trade_no");
    }

    /**
     * Records each order query result as "CODE desc", for example "WAITTOPAY 未支付".
     */
    private static QueryOrderHnadler record(List<String> statuses) {
        return new QueryOrderHnadler() {
            @Override
            public void onResult(OrderStatusCode resultCode, String resultDesc) {
                statuses.add(resultCode + " " + resultDesc);
            }
        };
    }

    /**
     * The suffix appears only off the main looper, so an exact match such as "FAIL 支付失败" also
     * shows that the callback ran on the main thread.
     */
    private SubscribeHandler record() {
        return new SubscribeHandler() {
            @Override
            public void onResult(OrderStatusCode resultCode, String resultDesc, String outTradeNo) {
                results.add(resultCode + " " + resultDesc
                        + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        };
    }

    @Test
    public void bambooPaymentAfterBindingSpendsTheBalance() throws Exception {
        loginAndPay();
        // Binding a number in the first dialog leads straight on to the chooser.
        View bind = Ui.root(Ui.waitForDialog("绑定账号"));
        EditText mobile = (EditText) Ui.all(bind).stream().filter(v -> v instanceof EditText).findFirst().get();
        mobile.setText("13700137000");
        Ui.click(bind, "获取验证码");
        Ui.waitForToast("验证码发送成功");
        EditText code = Ui.fieldWithHint(bind, "验证码");
        code.setText(server.codeFor("13700137000"));
        Ui.click(bind, "绑定");
        Ui.waitForToast("绑定成功");
        assertEquals("13700137000", SharedPreferUtil.read(main, "bind_number"));

        View chooser = Ui.root(Ui.waitForDialog("支付方式"));
        // Without the package com.tencent.mm installed, the chooser offers three choices.
        assertEquals(Set.of("支付宝", "竹子", "代金券"), Set.copyOf(choices(chooser)));
        pay(chooser, "竹子");
        View confirm = Ui.root(Ui.waitForDialog("友情提示"));
        // The demo's item costs 1竹子. Across these tests the amount is ten per unit of price: 0.5
        // gives 5竹子 and 2.0 gives 20代金券.
        assertTrue(Ui.texts(confirm).contains("本次购买需要消耗1竹子，请确认是否支付？"));
        Ui.click(confirm, "确定");
        String toast = Ui.waitForToast("resultCode=SUCCESS");
        // The order number is PD followed by digits.
        assertTrue(toast, toast.matches("resultCode=SUCCESS resultDesc=支付成功 订单号：PD\\d+"));
        // The balance stored under user_icon drops by one, while the vouchers under user_coupon
        // stay the same.
        assertEquals(String.valueOf(PlatformServer.START_COINS - 1), SharedPreferUtil.read(main, "user_icon"));
        assertEquals(String.valueOf(PlatformServer.START_VOUCHERS), SharedPreferUtil.read(main, "user_coupon"));

        // with the number bound the chooser opens at once; the radio buttons are one choice
        Ui.click(main.getWindow().getDecorView(), "支付");
        chooser = Ui.root(Ui.waitForDialog("支付方式"));
        ((RadioButton) Ui.find(chooser, "代金券")).performClick();
        ((RadioButton) Ui.find(chooser, "竹子")).performClick();
        assertFalse(((RadioButton) Ui.find(chooser, "代金券")).isChecked());
        assertFalse(((RadioButton) Ui.find(chooser, "支付宝")).isChecked());
        Ui.click(chooser, "支付");
        // Only 竹子 is selected, so the confirmation names the bamboo cost.
        Ui.waitForDialog("本次购买需要消耗1竹子，请确认是否支付？");

        // a balance payment from another screen shows its spinner there
        Activity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.sdk(other).CallPayItem(other, "T5", "大礼包", "礼包", 1, 0.1f, record());
        pay(Ui.root(Ui.waitForDialog("支付方式")), "竹子");
        Ui.click(Ui.root(Ui.waitForDialog("本次购买需要消耗1竹子，请确认是否支付？")), "确定");
        Ui.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("SUCCESS 支付成功"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last ProgressDialog shown must belong to the activity passed to CallPayItem, not to
        // main.
        Dialog spinner = shown.stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertSame(other, ((ContextWrapper) spinner.getContext()).getBaseContext());
    }

    @Test
    public void balancePaymentRefusals() throws Exception {
        loginAndPay();
        // Closing the chooser cancels the payment.
        Ui.close(chooser());
        Ui.waitForToast("resultCode=FAIL resultDesc=取消支付");

        // 20 vouchers are more than a new account has
        Ui.sdk(main).CallPayItem(main, "T1", "大礼包", "礼包", 1, 2.0f, record());
        pay(Ui.root(Ui.waitForDialog("支付方式")), "代金券");
        Ui.click(Ui.root(Ui.waitForDialog("本次购买需要消耗20代金券，请确认是否支付？")), "确定");
        Ui.waitFor(() -> !results.isEmpty());
        // The confirmation is accepted, but the account lacks the vouchers, so the handler gets
        // the shortage failure.
        assertEquals("FAIL 代金券余额不足", results.get(0));

        // cancelling the confirmation
        Ui.sdk(main).CallPayItem(main, "T2", "大礼包", "礼包", 1, 0.5f, record());
        pay(Ui.root(Ui.waitForDialog("支付方式")), "竹子");
        Ui.close(Ui.root(Ui.waitForDialog("本次购买需要消耗5竹子，请确认是否支付？")));
        // The cancel is the second entry in results.
        Ui.waitFor(() -> results.size() == 2);
        assertEquals("FAIL 取消支付", results.get(1));

        // a balance exchange without a valid sign is refused by the server
        JSONObject reply = Ui.post(server, "/pay/excharge", "app_no=1001&app_trade_no=T3&count=1&excharge_type=0"
                + "&goods_info=x&goods_name=x&pay_channel=4&sale_price=0.1&user_id=" + userId + "&sign=AAAA");
        // The server refuses the exchange itself, without going through the SDK.
        assertEquals("签名错误", reply.getString("resultDesc"));

        Ui.click(main.getWindow().getDecorView(), "注销");
        Ui.idle(100);
        // After 注销 the service reports no login, so 支付 fails at once with 未登陆.
        assertFalse(PaySDKCoreService.getInstance().isLoginOld(main));
        Ui.click(main.getWindow().getDecorView(), "支付");
        Ui.waitForToast("resultCode=FAIL resultDesc=未登陆");
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        loginAndPay();
        // With no status set on PayTask, the Alipay payment ends in 支付失败.
        pay(chooser(), "支付宝");
        Ui.waitForToast("resultCode=FAIL resultDesc=支付失败");

        // a recharge's caller hears of it on the main thread too
        PaySDKCoreService.getInstance().subscribePandaOld(main, 5, record());
        pay(Ui.root(Ui.waitForDialog("支付方式")), "支付宝");
        Ui.waitFor(() -> !results.isEmpty());
        assertEquals("FAIL 支付失败", results.get(0));
    }

    @Test
    public void paidAlipayOrderIsPolledUntilTheLimit() throws Exception {
        loginAndPay();
        // With this status set on the PayTask stub the payment goes on to polling. The stub server
        // never marks the order paid, so polling ends in WAITTOPAY.
        PayTask.setNextResultStatus("9000");
        pay(chooser(), "支付宝");
        String toast = Ui.waitForToast("resultCode=WAITTOPAY");
        assertTrue(toast, toast.startsWith("resultCode=WAITTOPAY resultDesc=未支付 订单号：PD"));
    }

    @Test
    public void wechatH5PaymentEndsInTheResultPage() throws Exception {
        // Installing a package named com.tencent.mm adds 微信 to the chooser.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        loginAndPay();
        View chooser = chooser();
        assertEquals(Set.of("支付宝", "微信", "竹子", "代金券"), Set.copyOf(choices(chooser)));
        pay(chooser, "微信");
        // The H5 page is started for a result; its intent carries the pay URL and out_trade_no
        // under Code enum names.
        Ui.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        String url = intent.getStringExtra(Code.PAYURL.name());
        String outTradeNo = intent.getStringExtra(Code.OutTradeNo.name());
        assertTrue(url, url.startsWith(server.baseUrl() + "/wechat/h5pay.html?out_trade_no=" + outTradeNo));

        Activity browser = Robolectric.buildActivity(PandaPayBrowser.class, intent).setup().get();
        WebView webView = webView(browser);
        // The browser appends a redirect_url parameter to the pay URL before loading it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(url + "&redirect_url="));
        JSONObject status = Ui.post(server, "/pay/status", "out_trade_no=" + outTradeNo);
        // Simulates the page redirecting to the result page with the order status JSON as data;
        // the browser finishes and reports that status.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://www.payhost.example/wechatPay/PayResult.html?data=" + Uri.encode(status.toString()));
        assertTrue(browser.isFinishing());
        assertEquals("resultCode=WAITTOPAY resultDesc=未支付 订单号：" + outTradeNo, Ui.waitForToast("WAITTOPAY"));
    }

    @Test
    public void wechatLinkWithNoAppToOpenItEndsThePayment() throws Exception {
        loginAndPay();
        // With checkActivities on, starting an activity that nothing resolves fails, so the weixin
        // link has no app to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(main, PandaPayBrowser.class).putExtra(Code.ISWXPAY.name(), true)
                .putExtra(Code.PAYURL.name(), server.baseUrl() + "/wechat/h5pay.html?out_trade_no=PD1");
        Activity browser = Robolectric.buildActivity(PandaPayBrowser.class, intent).setup().get();
        WebView webView = webView(browser);
        // The browser handles the link itself (true), finishes and reports ERR.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertTrue(browser.isFinishing());
        Ui.waitForToast("resultCode=ERR");

        // jumpToH5Pay starts PandaH5PayBrowser for a result; the same kind of link there leaves
        // exactly one ERR entry in results.
        PandaH5PayBrowser.jumpToH5Pay(main, userId, "H5T1", "大礼包", "礼包", 0.1f, record());
        Activity h5 = Robolectric.buildActivity(PandaH5PayBrowser.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        webView = webView(h5);
        // This browser loads an https page rather than the stub server's address.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=2");
        assertTrue(h5.isFinishing());
        assertEquals(List.of("ERR 支付失败或取消"), results);
    }

    @Test
    public void pollingWaitsBetweenQueriesForThePaymentToBeConfirmed() throws Exception {
        String outTradeNo = unpaidOrder("payer03", "T8");
        List<String> statuses = new ArrayList<>();
        // Starts polling for the unpaid order.
        PaySDKCoreService.getInstance().queryOrderStatusAgain(outTradeNo, record(statuses));
        // two seconds go by on the wall clock but not on the looper's: the second query still waits
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Nothing may be reported while the order is still unpaid.
        assertEquals(List.of(), statuses);
        // Once the server marks the order paid, a later query returns success.
        server.paid(outTradeNo);
        Ui.waitFor(() -> !statuses.isEmpty());
        assertEquals(List.of("SUCCESS 支付成功"), statuses);
    }

    @Test
    public void orderStatusQueryMapsTheServerText() throws Exception {
        String outTradeNo = unpaidOrder("payer02", "T9");
        List<String> statuses = new ArrayList<>();
        QueryOrderHnadler handler = record(statuses);
        // One handler serves both queries, and the answers may come in either order, so contains
        // is used.
        PaySDKCoreService.getInstance().queryOrderStatusOld(outTradeNo, handler);
        PaySDKCoreService.getInstance().queryOrderStatusOld("nope", handler);
        Ui.waitFor(() -> statuses.size() == 2);
        assertTrue(statuses.contains("WAITTOPAY 未支付"));
        assertTrue(statuses.contains("ERR 订单不存在"));
    }
}
