package cn.pridatra.fusion.paysdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.galsavo.core.widget.CustomeMovebutton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.PlatformServer;
import testsupport.Ui;

/**
 * Starts the demo app as its host would: the platform server stand-in, the permission the user
 * allows, the launcher activity, the main looper; then prints the main screen and saves it to
 * target/demo-main.png. A player then logs in: the floating button and the pay chooser are saved
 * beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoAppExample {

    /**
     * Asserts nothing: it prints what it sees and passes unless a step throws or a wait gives up.
     */
    @Test
    public void start() throws Exception {
        PlatformServer server = Ui.startServer();
        System.out.println("platform server stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash starts, so the splash has no permission answer to wait for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Main is built from the very intent the splash started, so any extras the splash put in
        // it reach MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.idle(500);

        System.out.println("screen: " + main.getClass().getSimpleName());
        for (String text : Ui.texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("screenshot: " + Ui.screenshot(main.getWindow().getDecorView(), "demo-main"));

        // a player logs in; the floating button shows the platform's picture, and 支付 opens the chooser
        Ui.newPlayer(server, "demo01", "secret1", true);
        Ui.login(main, "demo01", "secret1");
        CustomeMovebutton button = Ui.floatingButton(main);
        // The button's picture is set some time after login; a screenshot taken before the
        // drawable is set would show no picture.
        Ui.waitFor(() -> button.isShowPanda() && button.getDrawable() != null);
        System.out.println("screenshot: " + Ui.screenshot(button, "demo-floating-button"));
        Ui.click(main.getWindow().getDecorView(), "支付");
        // For this player, 支付 first shows "绑定账号"; the "支付方式" chooser only appears once that dialog
        // is closed.
        Ui.close(Ui.root(Ui.waitForDialog("绑定账号")));
        View chooser = Ui.root(Ui.waitForDialog("支付方式"));
        System.out.println("pay chooser: " + Ui.texts(chooser));
        System.out.println("screenshot: " + Ui.screenshot(chooser, "demo-pay-chooser"));
        // This class has no @After, so the server is stopped here at the end of the method.
        server.stop();
    }
}
