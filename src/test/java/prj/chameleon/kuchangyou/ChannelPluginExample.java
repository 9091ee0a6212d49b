/*
 * Plays the channel host for KuchangyouChannelAPI inside a plain Activity: it sets the channel id,
 * then calls onCreate, init, login, buy, uploadUserData, logout and exit, and finally passes on
 * pause and resume. Dialogs are answered as a player would, and every callback is printed. Fixed
 * idle periods stand in for waiting on callbacks, so the printed order follows the timing.
 */
package prj.chameleon.kuchangyou;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import stub.server.PlatformServer;
import testsupport.Ui;

/**
 * Does the channel host's part for the plug-in: loads it into a game activity and calls it in
 * the order a host does, while a player answers its dialogs. Prints every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginExample {

    /**
     * Prints every callback's code and data; it is shared by every plug-in call in the run.
     */
    private final IDispatcherCb cb = new IDispatcherCb() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            System.out.println("callback: code " + retCode + ", data " + data);
        }
    };

    @Test
    public void run() throws Exception {
        PlatformServer server = Ui.startServer();
        System.out.println("platform server stand-in at " + server.baseUrl());
        Ui.newPlayer(server, "channeldemo", "chsecret", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A plain Activity is enough as the game screen, because only the plug-in draws anything.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();

        KuchangyouChannelAPI plugin = new KuchangyouChannelAPI();
        // The channel id is set before onCreate and init, the same order ChannelPluginTest uses,
        // and the login callback reports it back as channel.
        plugin.setChannelId("kuchangyou");
        plugin.onCreate(activity);
        plugin.init(activity, false, cb);

        plugin.login(activity, cb, () -> System.out.println("account listener: logout"));
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        Ui.type(login, "userName", "channeldemo");
        Ui.type(login, "passWord", "chsecret");
        Ui.click(login, "登录游戏");
        // Nothing waits for the login callback here, so the fixed idle period gives the login time
        // to finish before buy.
        Ui.idle(2000);

        // The price is given in fen, so 600 means 6.00, and the confirm dialog then asks for 60
        // 竹子.
        plugin.buy(activity, new PayParam("ORDER-600", "钻石", "60钻石", 600), cb);
        // The binding dialog comes first and has to be closed before the pay chooser opens.
        Ui.close(Ui.root(Ui.waitForDialog("绑定账号")));
        View chooser = Ui.root(Ui.waitForDialog("支付方式"));
        ((RadioButton) Ui.find(chooser, "竹子")).performClick();
        Ui.click(chooser, "支付");
        View confirm = Ui.root(Ui.waitForDialog("确定"));
        System.out.println("confirm dialog: " + Ui.texts(confirm));
        Ui.click(confirm, "确定");
        Ui.idle(2000);

        // Two uploads with event types 1 and 9; ChannelPluginTest shows that only the first one
        // reaches the server.
        plugin.uploadUserData(activity, new UserUploadParam(1, "s1", "一区", "r1", "剑客", 5, 1L, 2L));
        plugin.uploadUserData(activity, new UserUploadParam(9, "s1", "一区", "r1", "剑客", 6, 1L, 3L));
        Ui.idle(1000);
        System.out.println("role reports on the server: " + server.roleReports());

        plugin.logout(activity, cb);
        Ui.idle(100);
        plugin.exit(activity, cb);
        // exit raises a confirmation dialog, and its positive button confirms the exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);

        // The game activity is paused before the plug-in is told, and resumed before the plug-in
        // is told, following the host's lifecycle order.
        game.pause();
        plugin.onPause(activity);
        game.resume();
        plugin.onResume(activity);
        server.stop();
    }
}
