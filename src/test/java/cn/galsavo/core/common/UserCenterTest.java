/*
 * Robolectric tests cover the 账户中心 dialog opened from the floating button, and the DialogInfo
 * about dialog. NATIVE graphics mode lets Ui.screenshot render real pixels. setUp grants
 * phone-state permission, builds MainActivity and logs in a new player. openCenter waits for the
 * floating button, taps it, checks that the button hides, and returns the center's root view. Tabs
 * and items are then chosen by clicking their text within that root. bindNumber runs both the bind
 * and unbind dialogs against codes kept by the stub server.
 */
package cn.galsavo.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.galsavo.core.common.bean.UserCenterBean;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.widget.CustomeMovebutton;
import cn.pridatra.fusion.paysdk.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.PlatformServer;
import testsupport.Ui;

/** The floating button's user center, and the about dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest {

    private PlatformServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Ui.startServer();
        // Granted before MainActivity is built, so no permission prompt appears during the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.newPlayer(server, "centerfan", "secret1", true);
        Ui.login(main, "centerfan", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View openCenter() throws Exception {
        CustomeMovebutton button = Ui.floatingButton(main);
        // The button appears some time after login, so its state is polled.
        Ui.waitFor(button::isShowPanda);
        Ui.tap(button);
        assertFalse(button.isShowPanda());
        return Ui.root(Ui.waitForDialog("账户中心"));
    }

    /**
     * Drives the dialog titled by button. For 绑定 the first EditText takes mobile, while 解绑 types
     * no number. The code is read from the server for mobile, and the method waits for button plus
     * 成功, for example 绑定成功.
     */
    private String bindNumber(String mobile, String button) throws Exception {
        View bind = Ui.root(Ui.waitForDialog(button));
        if (button.equals("绑定")) {
            ((EditText) Ui.all(bind).stream().filter(v -> v instanceof EditText).findFirst().get()).setText(mobile);
        }
        Ui.click(bind, "获取验证码");
        Ui.waitForToast("验证码发送成功");
        Ui.fieldWithHint(bind, "验证码").setText(server.codeFor(mobile));
        Ui.click(bind, button);
        return Ui.waitForToast(button + "成功");
    }

    @Test
    public void accountCenterChangesNicknameBindsAndLogsOut() throws Exception {
        View center = openCenter();
        // Saves a picture of the center under the name user-center.
        Ui.screenshot(center, "user-center");
        Ui.click(center, "账户中心");
        Ui.click(center, "昵称");
        View nickname = Ui.root(Ui.waitForDialog("修改昵称"));
        EditText field = (EditText) Ui.all(nickname).stream().filter(v -> v instanceof EditText).findFirst().get();
        // 熊猫 is refused with the 4~16 length toast; 熊猫玩家01 is accepted.
        field.setText("熊猫");
        Ui.click(nickname, "修改");
        Ui.waitForToast("长度为：4~16");
        field.setText("熊猫玩家01");
        Ui.click(nickname, "修改");
        Ui.waitForToast("修改成功");
        // The new nickname shows in the open center at once.
        assertNotNull(Ui.find(center, "熊猫玩家01"));

        Ui.click(center, "绑定账号");
        bindNumber("13600136000", "绑定");
        assertEquals("13600136000", SharedPreferUtil.read(main, "bind_number"));
        Ui.click(center, "解绑账号");
        bindNumber("13600136000", "解绑");
        // Unbinding clears the mobile stored on the server.
        assertEquals("", Ui.post(server, "/user/center", "user_id=" + SharedPreferUtil.read(main, "user_id"))
                .getJSONObject("data").getString("mobile"));

        Ui.click(center, "注销账号");
        Ui.idle(100);
        // 注销账号 closes the center.
        assertNull(Ui.dialog("账户中心"));

        // the next player sees his own data
        Ui.newPlayer(server, "nextfan", "secret2", true);
        // A second login in the same activity must replace the first player's data in the center.
        Ui.login(main, "nextfan", "secret2");
        center = openCenter();
        Ui.click(center, "账户中心");
        assertNotNull(Ui.find(center, "nextfan"));
        // The previous player's nickname must not remain.
        assertNull(Ui.find(center, "熊猫玩家01"));
    }

    @Test
    public void nicknameIsShownWhereThereWasNone() throws Exception {
        // A bean with an empty nickname is shown directly, without a server round trip. Changing
        // the nickname must write into this same bean object.
        UserCenterBean bean = new UserCenterBean();
        bean.setNick_name("");
        new PandaCenterView(main).showView(bean, null, null);
        View center = Ui.root(Ui.waitForDialog("账户中心"));
        Ui.click(center, "账户中心");
        Ui.click(center, "昵称");
        View nickname = Ui.root(Ui.waitForDialog("修改昵称"));
        ((EditText) Ui.all(nickname).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("熊猫玩家02");
        Ui.click(nickname, "修改");
        Ui.waitForToast("修改成功");
        assertNotNull(Ui.find(center, "熊猫玩家02"));
        assertEquals("熊猫玩家02", bean.getNick_name());
    }

    @Test
    public void walletRechargeCouponsAndStatements() throws Exception {
        View center = openCenter();
        Ui.click(center, "我的钱包");
        // The wallet tab shows the stub server's starting coin balance.
        assertTrue(Ui.texts(center).contains(String.valueOf(PlatformServer.START_COINS)));

        Ui.click(center, "立即充值");
        Dialog recharge = Ui.waitForDialog("充值");
        // An empty amount is refused. With 5, the bind dialog comes first and is closed to reach
        // the pay chooser, where 支付 ends in 支付失败 on the stub.
        Ui.click(Ui.root(recharge), "充值");
        Ui.waitForToast("请正确输入需要购买的数量");
        ((EditText) Ui.all(Ui.root(recharge)).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("5");
        Ui.click(Ui.root(recharge), "充值");
        Ui.close(Ui.root(Ui.waitForDialog("绑定账号")));
        View chooser = Ui.root(Ui.waitForDialog("支付方式"));
        Ui.click(chooser, "支付");
        Ui.waitForToast("支付失败");

        Ui.click(center, "礼券");
        View coupons = Ui.root(Ui.waitForDialog("新手礼券"));
        // A coupon can be taken once; a second try is refused.
        Ui.click(coupons, "领取");
        Ui.waitForToast("领取成功，获得5张代金券");
        Ui.click(coupons, "领取");
        Ui.waitForToast("您已领取过该礼券");

        Ui.click(center, "消费记录");
        // Confirming the month picker for a new player with no records shows an alert with the
        // empty-month message.
        Ui.click(Ui.root(Ui.waitForDialog("请选择充值记录的月份")), "确定");
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("本月您还没有任何交易记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void realNameStoreAndServiceTab() throws Exception {
        View center = openCenter();
        Ui.click(center, "实名认证");
        EditText name = Ui.fieldWithHint(center, "请输入真实姓名");
        EditText id = Ui.fieldWithHint(center, "请输入身份证号");
        name.setText("韩梅梅");
        // 17 characters fail the id check. After a successful check both fields are cleared.
        id.setText("11010519491231002");
        Ui.click(center, "确认提交");
        Ui.waitForToast("请正确输入身份证号码");
        id.setText("11010519491231002X");
        Ui.click(center, "确认提交");
        Ui.waitForToast("实名认证成功");
        assertEquals("", name.getText().toString());
        assertEquals("", id.getText().toString());

        Ui.click(center, "商城");
        // The started intent is read from the application's shadow and must name PandaList.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PandaList.class.getName(), store.getComponent().getClassName());

        Ui.click(center, "客服");
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("QQ：123456789", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Cancelling the center brings the floating button back.
        Ui.dialog("账户中心").cancel();
        Ui.idle(100);
        assertTrue(Ui.floatingButton(main).isShowPanda());
    }

    @Test
    public void aboutDialogClosesOnItsButton() throws Exception {
        // Two showInfo calls open two separate dialogs, and each 关闭 closes only its own.
        DialogInfo info = new DialogInfo();
        info.showInfo(main);
        Dialog first = Ui.waitForDialog("关于我们");
        assertTrue(Ui.texts(Ui.root(first)).contains("即将上线，请期待"));
        info.showInfo(main);
        Dialog second = Ui.dialog("关于我们");
        Ui.click(Ui.root(first), "关闭");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        Ui.click(Ui.root(second), "关闭");
        assertNull(Ui.dialog("关于我们"));
    }
}
