package cn.pridatra.fusion.paysdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
 * target/demo-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoAppExample {

    @Test
    public void start() throws Exception {
        PlatformServer server = Ui.startServer();
        System.out.println("platform server stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.idle(500);

        System.out.println("screen: " + main.getClass().getSimpleName());
        for (String text : Ui.texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("screenshot: " + Ui.screenshot(main.getWindow().getDecorView(), "demo-main"));
        server.stop();
    }
}
