/*
 * Tests H5WebActivity, which asks for a login through a dialog and then loads the game page into
 * its WebView with a PandaPay JavaScript bridge. Each test starts from a fresh process and a new
 * server, and grants READ_PHONE_STATE before the activity is built. The test calls the bridge's
 * methods by reflection, the way page script would, and checks what reaches the server and which
 * dialogs follow.
 */
package cn.pridatra.fusion.paysdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import cn.galsavo.core.common.tool.SharedPreferUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.PlatformServer;
import testsupport.Ui;

/** The H5 game host logs in, loads the game page and serves the page's PandaPay bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5WebActivityTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Ui.startServer();
        // The permission is granted before any activity starts, so the host is not held back by a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first WebView in the host's view tree; the stream's get throws if none is
     * present. It is package-private so that H5GameHostExample can reuse it.
     */
    static WebView webView(Activity host) {
        return (WebView) Ui.all(host.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
    }

    @Test
    public void loginLoadsTheGameAndTheBridgePaysAndReportsRoles() throws Exception {
        String userId = Ui.newPlayer(server, "h5player", "secret1", true);
        Activity host = Robolectric.buildActivity(H5WebActivity.class).setup().get();
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        // Closing the first login dialog makes the host show a logout fail:CANCEL toast and then
        // open the login dialog again, so login is retried instead of given up.
        Ui.close(login);
        Ui.waitForToast("logout fail:CANCEL");
        login = Ui.root(Ui.waitForDialog("登录游戏"));
        Ui.type(login, "userName", "h5player");
        Ui.type(login, "passWord", "secret1");
        Ui.click(login, "登录游戏");

        WebView webView = webView(host);
        Ui.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The URL loaded is the one stored under h5_url, and the request carries a fixed Referer
        // header.
        assertEquals(SharedPreferUtil.read(host, "h5_url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://www.gamehost.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // getJavascriptInterface returns a plain Object, so the bridge's methods are looked up by
        // name and exact parameter types; the signature has 13 parameters, with int in the 10th
        // and 13th places.
        Object bridge = shadowOf(webView).getJavascriptInterface("PandaPay");
        bridge.getClass().getMethod("updateRoleInfo", String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class, int.class, String.class,
                String.class, int.class).invoke(bridge, userId, "1001", "0", "H5", "", "7", "七区", "r1", "侠客", 12,
                "1480747870001", "1480747870002", 2);
        Ui.waitFor(() -> !server.roleReports().isEmpty());
        assertEquals("侠客", server.roleReports().get(0).get("role_name"));
        // The 12th argument, 1480747870002, arrives as role_level_m_time, and role_name is the 9th
        // argument.
        assertEquals("1480747870002", server.roleReports().get(0).get("role_level_m_time"));

        Method doPay = bridge.getClass().getMethod("doPay", String.class, String.class, String.class, int.class,
                String.class);
        doPay.invoke(bridge, "H5ORDER1", "测试商品", "商品描述", 1, "0.10");
        // a second tap while the first payment is on screen starts nothing
        doPay.invoke(bridge, "H5ORDER2", "测试商品", "商品描述", 1, "0.10");
        // Payment first opens the account-binding dialog; while it is open, no pay chooser is
        // shown.
        View bind = Ui.root(Ui.waitForDialog("绑定账号"));
        Ui.idle(100);
        assertNull(Ui.dialog("支付方式"));
        Ui.close(bind);
        // Closing the binding dialog leads to the chooser, and the login dialog must not come back
        // along the way.
        Ui.waitForDialog("支付方式");
        assertNull(Ui.dialog("登录游戏"));
    }
}
