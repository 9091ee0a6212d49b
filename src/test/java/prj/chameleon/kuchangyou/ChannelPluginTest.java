/*
 * Tests KuchangyouChannelAPI as a channel host would drive it, recording each callback as a "code
 * data" string in calls. The setup builds a plain game Activity, sets the channel id and calls
 * onCreate before any test runs. One test follows the successful path through login, payment, role
 * upload, logout and exit; the other checks which codes a cancelled login and a cancelled payment
 * report.
 */
package prj.chameleon.kuchangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import cn.galsavo.core.common.tool.SharedPreferUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import stub.server.PlatformServer;
import testsupport.Ui;

/** The channel plug-in as its host calls it, and how it maps the SDK's answers to codes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginTest {

    private PlatformServer server;
    private Activity game;
    private KuchangyouChannelAPI plugin;
    /**
     * Each entry is the code, a space, then the JSON data or null, such as "0 null"; the account
     * listener adds a bare "logout".
     */
    private final List<String> calls = new ArrayList<>();
    private final IDispatcherCb cb = new IDispatcherCb() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            calls.add(retCode + " " + data);
        }
    };

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Ui.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new KuchangyouChannelAPI();
        plugin.setChannelId("kuchangyou");
        plugin.onCreate(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns once any callback is recorded, so callers clear calls first if they want
     * calls.get(0) to be the login result.
     */
    private void login(String name, String password) throws Exception {
        plugin.login(game, cb, () -> calls.add("logout"));
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        Ui.type(login, "userName", name);
        Ui.type(login, "passWord", password);
        Ui.click(login, "登录游戏");
        Ui.waitFor(() -> !calls.isEmpty());
    }

    /**
     * Clears calls, asks for a payment of the given number of fen, closes the binding dialog that
     * comes first and returns the pay chooser's root view.
     */
    private View buy(int fen) throws Exception {
        calls.clear();
        plugin.buy(game, new PayParam("ORDER1", "钻石", "60钻石", fen), cb);
        Ui.close(Ui.root(Ui.waitForDialog("绑定账号")));
        return Ui.root(Ui.waitForDialog("支付方式"));
    }

    @Test
    public void hostCallsGoThroughTheSdk() throws Exception {
        plugin.init(game, false, cb);
        // init reports code 0 at once, with no data.
        assertEquals(List.of("0 null"), calls);
        calls.clear();

        String userId = Ui.newPlayer(server, "channel01", "secret1", true);
        login("channel01", "secret1");
        // The entry reads "0 {...}", so substring(2) drops "0 " and leaves the JSON with uid and
        // channel.
        JSONObject login = new JSONObject(calls.get(0).substring(2));
        assertEquals(userId, login.getString("uid"));
        assertEquals("kuchangyou", login.getString("channel"));

        View chooser = buy(600);
        ((RadioButton) Ui.find(chooser, "竹子")).performClick();
        Ui.click(chooser, "支付");
        // 600 fen shows as 60 竹子 in the confirmation text, which is why the dialog is found by
        // that exact text.
        Ui.click(Ui.root(Ui.waitForDialog("本次购买需要消耗60竹子，请确认是否支付？")), "确定");
        Ui.waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("0 null"), calls);

        plugin.uploadUserData(game, new UserUploadParam(1, "s1", "一区", "r1", "剑客", 5, 1L, 2L));
        plugin.uploadUserData(game, new UserUploadParam(9, "s1", "一区", "r1", "剑客", 6, 1L, 3L));
        // Only the event type 1 upload produces a report; the extra 500 ms confirms the event type
        // 9 upload does not add a second one, and the report keeps level 5.
        Ui.waitFor(() -> server.roleReports().size() == 1);
        Ui.idle(500);
        assertEquals(1, server.roleReports().size());
        assertEquals("5", server.roleReports().get(0).get("role_level"));

        calls.clear();
        plugin.logout(game, cb);
        Ui.idle(100);
        // logout does not call cb; only the account listener given to login fires, and user_id is
        // cleared.
        assertEquals(List.of("logout"), calls);
        assertEquals("", SharedPreferUtil.read(game, "user_id"));

        calls.clear();
        plugin.exit(game, cb);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        // The exit entry reads "25 {...}"; the code is two digits, so substring(3) drops "25 "
        // before the JSON is parsed.
        assertEquals(25, Integer.parseInt(calls.get(0).split(" ")[0]));
        assertEquals("退出游戏", new JSONObject(calls.get(0).substring(3)).getString("msg"));
    }

    @Test
    public void failuresMapToTheHostsCodes() throws Exception {
        plugin.login(game, cb, () -> calls.add("logout"));
        Ui.close(Ui.root(Ui.waitForDialog("登录游戏")));
        Ui.waitFor(() -> !calls.isEmpty());
        // Closing the login dialog counts as a cancelled login and reports code 4.
        assertEquals(List.of("4 null"), calls);

        calls.clear();
        Ui.newPlayer(server, "channel02", "secret2", true);
        login("channel02", "secret2");
        Ui.close(buy(100));
        Ui.waitFor(() -> !calls.isEmpty());
        // Closing the pay chooser reports code 11 and leaves no chooser showing.
        assertEquals(List.of("11 null"), calls);
        assertTrue(Ui.dialog("支付方式") == null);
    }
}
