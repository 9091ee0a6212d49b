package cn.pridatra.fusion.paysdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.PlatformServer;
import testsupport.Ui;

/**
 * Starts the H5 game host as its host would: the platform server stand-in with one registered
 * player, then H5WebActivity; a user logs in through its dialog, and the page it loads is
 * printed. Screenshots of the login dialog and the host go to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5GameHostExample {

    /**
     * Asserts nothing: it prints what it sees and passes unless a step throws or a wait gives up.
     */
    @Test
    public void start() throws Exception {
        PlatformServer server = Ui.startServer();
        System.out.println("platform server stand-in at " + server.baseUrl());
        // Registered before the host starts, because the login dialog is up as soon as
        // H5WebActivity is set up.
        Ui.newPlayer(server, "h5demo", "h5secret", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity host = Robolectric.buildActivity(H5WebActivity.class).setup().get();
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        System.out.println("login dialog: " + Ui.texts(login));
        Ui.type(login, "userName", "h5demo");
        Ui.type(login, "passWord", "h5secret");
        System.out.println("screenshot: " + Ui.screenshot(login, "h5-login"));
        Ui.click(login, "登录游戏");

        WebView webView = H5WebActivityTest.webView(host);
        // The page is loaded only after the login completes, so wait for a URL before printing it.
        Ui.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());
        // Prints the object the page reaches as PandaPay, or null if none was added under that
        // name.
        System.out.println("bridge: PandaPay = " + shadowOf(webView).getJavascriptInterface("PandaPay"));
        System.out.println("screenshot: " + Ui.screenshot(host.getWindow().getDecorView(), "h5-host"));
        server.stop();
    }
}
