/*
 * Tests the demo's SplashActivity and MainActivity under Robolectric against a PlatformServer that
 * each test starts in setUp and stops in tearDown. They check four things: the splash screen's
 * permission request, stored OAID and delayed launch of the main screen; how login, pause and
 * logout show or hide the floating button; the role report the server receives and the failure
 * callback once the server is down; and the exit confirmation. Player accounts are created on the
 * server before each login, because the login is checked against it.
 */
package cn.pridatra.fusion.paysdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.widget.CustomeMovebutton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oaid.device.OaidService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.PlatformServer;
import testsupport.Ui;

/** The demo's start and its main screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    /**
     * Each test gets its own server from setUp, and tearDown stops it, so a test that stops it
     * early still leaves tearDown a valid reference.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // This runs before the server starts, so that stored preferences such as user_id and
        // oaid_key begin each test empty.
        Ui.freshProcess();
        server = Ui.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the class names of the activities this activity has started, in order, and skips
     * intents that have no explicit component.
     */
    private List<String> startedActivities(Activity activity) {
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so a second call sees only
        // launches made after the first one; the 400 ms check therefore does not consume the later
        // launch of MainActivity.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    @Test
    public void splashAsksForThePhoneStateStoresTheOaidAndOpensMain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Before the permission answer, the OAID key reads back as an empty string, so the OAID is
        // only stored once the request is answered.
        assertEquals("", SharedPreferUtil.read(splash, "oaid_key"));

        // the user refuses; the start goes on all the same
        splash.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refusal still stores the OAID, and it equals the value OaidService reports for this
        // context.
        assertEquals(OaidService.getOaid(splash), SharedPreferUtil.read(splash, "oaid_key"));
        Ui.idle(400);
        // 400 ms after the answer, MainActivity has not started yet.
        assertFalse(startedActivities(splash).contains(MainActivity.class.getName()));
        Ui.idle(200);
        // By 600 ms in total it has started, so the delay lies between the two checks.
        assertTrue(startedActivities(splash).contains(MainActivity.class.getName()));
        assertTrue(splash.isFinishing());

        // MainActivity is built fresh, without the splash screen's intent, to check only what its
        // own start stores in preferences.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These two values are stored some time after start, which is why the test waits for them
        // instead of asserting right away.
        Ui.waitFor(() -> "false".equals(SharedPreferUtil.read(main, "bind_switch"))
                && "1".equals(SharedPreferUtil.read(main, "app_status")));
    }

    @Test
    public void logoutInfoAndPauseMoveTheFloatingButton() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        CustomeMovebutton button = Ui.floatingButton(main);
        // Before anyone logs in, the personal-centre button only shows a toast asking the user to
        // log in first.
        Ui.click(main.getWindow().getDecorView(), "个人中心");
        Ui.waitForToast("请先登录");

        Ui.newPlayer(server, "demo01", "secret1", true);
        Ui.login(main, "demo01", "secret1");
        // The button appears only after the login completes, and after that it follows the
        // activity: hidden on pause, shown again on resume.
        Ui.waitFor(button::isShowPanda);
        controller.pause();
        assertFalse(button.isShowPanda());
        controller.resume();
        assertTrue(button.isShowPanda());

        // Logging out hides the button and clears user_id to an empty string.
        Ui.click(main.getWindow().getDecorView(), "注销");
        Ui.waitFor(() -> !button.isShowPanda());
        assertEquals("", SharedPreferUtil.read(main, "user_id"));
        // After logout, a pause-resume cycle must not bring the button back.
        controller.pause().resume();
        assertFalse(button.isShowPanda());
        // A second logout while nobody is logged in leaves user_id empty and does not fail.
        Ui.click(main.getWindow().getDecorView(), "注销");
        Ui.idle(100);
        assertEquals("", SharedPreferUtil.read(main, "user_id"));

        // the user info is dropped at logout
        Ui.click(main.getWindow().getDecorView(), "个人中心");
        // The same toast as before login shows that the user info was dropped as well.
        Ui.waitForToast("请先登录");
        assertFalse(button.isShowPanda());
    }

    @Test
    public void roleDataIsSentWithTheLoggedInUser() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // newPlayer returns the id the server gave the account, so the report's user_id can be
        // compared against it.
        String userId = Ui.newPlayer(server, "demo02", "secret2", true);
        Ui.login(main, "demo02", "secret2");
        Ui.click(main.getWindow().getDecorView(), "上报角色");
        Ui.waitFor(() -> !server.roleReports().isEmpty());
        Map<String, String> report = server.roleReports().get(0);
        assertEquals(userId, report.get("user_id"));
        assertEquals("1001", report.get("app_no"));
        assertEquals("001", report.get("role_name"));
        assertEquals("1", report.get("event_type"));

        // With the server stopped, the same call can only fail; the handler must be called once,
        // with fail and not success.
        server.stop();
        List<String> results = new ArrayList<>();
        Ui.sdk(main).SubmitGameRoleData("1", "001", "1", "001", "2", 1L, 2L, 3, new SubmitGameRoleDataHandler() {
            @Override
            public void onResultSuccess() {
                results.add("success");
            }

            @Override
            public void onResultFail() {
                results.add("fail");
            }
        });
        Ui.waitFor(() -> !results.isEmpty());
        assertEquals(List.of("fail"), results);
    }

    @Test
    public void exitAsksFirst() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 退出 button must ask for confirmation first; the dialog's negative button cancels,
        // which shows the exit cancel toast.
        Ui.click(main.getWindow().getDecorView(), "退出");
        Ui.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.waitForToast("exit cancel");

        List<String> results = new ArrayList<>();
        // Calling CallExitGame directly raises the same kind of dialog; its positive button must
        // call success and only success.
        Ui.sdk(main).CallExitGame(main, new ExitHandler() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void fail() {
                results.add("fail");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        assertEquals(List.of("success"), results);
    }
}
