/*
 * Robolectric tests drive the account dialogs of the demo's MainActivity against a stub
 * PlatformServer, using the Ui helpers. Each test starts from a fresh process and a new server,
 * opens the 登录 dialog from the main screen, and types into fields found by tag or hint. It clicks
 * buttons by their text, then waits for toasts or for the next dialog. Outcomes are checked in
 * SharedPreferUtil storage and in the server's replies. The server is stopped after each test.
 */
package cn.galsavo.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.pridatra.fusion.paysdk.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.PlatformServer;
import testsupport.Ui;

/** Login, phone and account registration, password reset, real-name check. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    private PlatformServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Called before the server starts and MainActivity is built, so stored values such as
        // user_id begin empty, as loginRefusesBadInputAndReportsClose asserts.
        Ui.freshProcess();
        server = Ui.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the main screen's 登录 button and returns the root view of the 登录游戏 dialog once it is
     * showing.
     */
    private View openLogin() throws Exception {
        Ui.click(main.getWindow().getDecorView(), "登录");
        return Ui.root(Ui.waitForDialog("登录游戏"));
    }

    /**
     * Reads the text of the view tagged tag under root; a missing tag or a non-EditText view
     * throws.
     */
    private String field(View root, String tag) {
        return ((EditText) root.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void loginStoresTheUserAndShowsTheFloatingButton() throws Exception {
        // The last argument true lets this login finish directly; realNameCheckCompletesTheLogin
        // passes false and gets the 实名认证 dialog instead.
        String userId = Ui.newPlayer(server, "panda01", "secret1", true);

        Ui.login(main, "panda01", "secret1");

        assertEquals(userId, SharedPreferUtil.read(main, "user_id"));
        assertEquals("", SharedPreferUtil.read(main, "bind_number"));
        assertEquals("1001", SharedPreferUtil.read(main, "group_id"));
        // startsWith(baseUrl) checks that the stored h5_url points at this run's stub server.
        assertTrue(SharedPreferUtil.read(main, "h5_url").startsWith(server.baseUrl()));
        // The floating button appears some time after login, so its state is polled rather than
        // asserted once.
        Ui.waitFor(() -> isShowing());
        // 记住密码 fills the next dialog, from a password that is stored encrypted
        String stored = SharedPreferUtil.read(main, "app_password");
        // The stored value is the failure message, so a failing run shows it; it must be non-empty
        // and must not contain the plain password.
        assertFalse(stored, stored.isEmpty() || stored.contains("secret1"));
        // Reopening the login dialog must show the remembered account and the password decrypted
        // back to its plain text.
        View login = openLogin();
        assertEquals("panda01", field(login, "userName"));
        assertEquals("secret1", field(login, "passWord"));
    }

    /**
     * Used inside the Ui.waitFor lambda; the checked exception from the floating-button lookup
     * becomes an AssertionError so the test fails at once.
     */
    private boolean isShowing() {
        try {
            return Ui.floatingButton(main).isShowPanda();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginRefusesBadInputAndReportsClose() throws Exception {
        Ui.newPlayer(server, "panda02", "secret2", true);
        View login = openLogin();
        // Three failures in order, each with its own toast: an empty account, the short password
        // abc, then a well-formed but wrong password.
        Ui.type(login, "userName", "");
        Ui.click(login, "登录游戏");
        Ui.waitForToast("账号有误");
        Ui.type(login, "userName", "panda02");
        Ui.type(login, "passWord", "abc");
        Ui.click(login, "登录游戏");
        Ui.waitForToast("密码有误");
        Ui.type(login, "passWord", "wrong-pass");
        Ui.click(login, "登录游戏");
        Ui.waitForToast("密码错误");
        // No failed attempt may store a user id.
        assertEquals("", SharedPreferUtil.read(main, "user_id"));

        // Closing the dialog without logging in reports the CANCEL failure through the demo's
        // callback toast.
        Ui.close(login);
        Ui.waitForToast("logout fail:CANCEL");
    }

    @Test
    public void phoneRegistrationCountsDownAndReturnsToLogin() throws Exception {
        Ui.click(openLogin(), "手机注册");
        View regist = Ui.root(Ui.waitForDialog("游戏注册"));
        // 12345 is not accepted as a phone number, so the code request is refused with 手机号有误.
        Ui.type(regist, "userName", "12345");
        Ui.click(regist, "获取验证码");
        Ui.waitForToast("手机号有误");

        Ui.type(regist, "userName", "13800138000");
        Ui.click(regist, "获取验证码");
        Ui.waitForToast("获取验证码成功");
        // After a successful request, the code button's text becomes a countdown ending in 秒后重新获取.
        // The button is found by that suffix and must be disabled while it counts.
        Button codeButton = (Button) Ui.all(regist).stream()
                .filter(v -> v instanceof Button && ((Button) v).getText().toString().endsWith("秒后重新获取"))
                .findFirst().get();
        assertFalse(codeButton.isEnabled());
        // The stub server keeps the code it sent for each number.
        String code = server.codeFor("13800138000");

        Ui.type(regist, "passWord", "pass138");
        Ui.type(regist, "verifyPassWord", "pass139");
        Ui.click(regist, "注册");
        Ui.waitForToast("输入的密码和确认密码不一致");
        Ui.type(regist, "verifyPassWord", "pass138");
        EditText codeField = Ui.fieldWithHint(regist, "验证码");
        // A one-character code gets 验证码有误. A six-digit code that surely differs from the sent one
        // then gets 验证码错误: if the sent code is 000000 the test types 111111, otherwise 000000.
        codeField.setText("1");
        Ui.click(regist, "注册");
        Ui.waitForToast("验证码有误");
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        Ui.click(regist, "注册");
        Ui.waitForToast("验证码错误");
        // the countdown ends after 60 s and the button can be used again
        Ui.idle(61000);
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());
        codeField.setText(code);
        Ui.click(regist, "注册");
        Ui.waitForToast("注册成功");

        // Registration closes 游戏注册 and reopens login with the phone number filled in. This new
        // account is not yet real-name checked, so logging in stops at 实名认证.
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        assertEquals("13800138000", field(login, "userName"));
        Ui.type(login, "passWord", "pass138");
        Ui.click(login, "登录游戏");
        Ui.waitForDialog("实名认证");
    }

    @Test
    public void accountRegistrationReturnsToLoginWithTheAccount() throws Exception {
        Ui.click(openLogin(), "账号注册");
        View regist = Ui.root(Ui.waitForDialog("账号注册"));
        Ui.type(regist, "userName", "bamboo88");
        Ui.type(regist, "passWord", "grove88");
        // The mismatched confirmation must be refused before the matching one registers.
        Ui.type(regist, "verifyPassWord", "grove89");
        Ui.click(regist, "注册");
        Ui.waitForToast("输入的密码和确认密码不一致");
        Ui.type(regist, "verifyPassWord", "grove88");
        Ui.click(regist, "注册");
        Ui.waitForToast("注册成功");

        // Unlike 记住密码 after a login, registration fills only the account and leaves the password
        // empty.
        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        assertEquals("bamboo88", field(login, "userName"));
        assertEquals("", field(login, "passWord"));
    }

    @Test
    public void passwordResetChangesThePassword() throws Exception {
        String userId = Ui.newPlayer(server, "forgetful", "oldpass", true);
        // Binds 13900139000 through the server directly (rebindVer sends a code, rebind confirms
        // it), so the reset code for this account goes to that number.
        Ui.post(server, "/user/rebindVer", "user_id=" + userId + "&mobile=13900139000");
        Ui.post(server, "/user/rebind", "user_id=" + userId + "&mobile=13900139000&ver_code="
                + server.codeFor("13900139000"));

        Ui.click(openLogin(), "忘记密码");
        View forget = Ui.root(Ui.waitForDialog("重置密码"));
        Ui.type(forget, "userName", "forgetful");
        Ui.click(forget, "获取验证码");
        Ui.waitForToast("获取验证码成功");
        Ui.type(forget, "passWord", "newpass");
        Ui.type(forget, "verifyPassWord", "newpass");
        EditText codeField = Ui.fieldWithHint(forget, "验证码");
        // The reset code is read for the bound number, not for the account name that was typed.
        codeField.setText(server.codeFor("13900139000"));
        Ui.click(forget, "重置密码");
        Ui.waitForToast("密码修改成功");

        View login = Ui.root(Ui.waitForDialog("登录游戏"));
        assertEquals("forgetful", field(login, "userName"));
        // After the reset the old password must fail and the new one must log in.
        Ui.type(login, "passWord", "oldpass");
        Ui.click(login, "登录游戏");
        Ui.waitForToast("密码错误");
        Ui.type(login, "passWord", "newpass");
        Ui.click(login, "登录游戏");
        Ui.waitForToast("login success");
    }

    @Test
    public void realNameCheckCompletesTheLogin() throws Exception {
        // false gives a player who has to pass the real-name check before login completes.
        Ui.newPlayer(server, "newcomer", "secret3", false);
        View login = openLogin();
        Ui.type(login, "userName", "newcomer");
        Ui.type(login, "passWord", "secret3");
        Ui.click(login, "登录游戏");
        View check = Ui.root(Ui.waitForDialog("实名认证"));
        // The login dialog is closed once the check dialog opens.
        assertNull(Ui.dialog("登录游戏"));

        // The first id has a wrong check character and is refused; the same digits ending in X
        // pass, as in RulesTest.
        Ui.type(check, "addCertification_realname", "李雷");
        Ui.type(check, "addCertification_id", "110105194912310021");
        Ui.click(check, "实名认证");
        Ui.waitForToast("请正确输入身份证号码");
        Ui.type(check, "addCertification_id", "11010519491231002X");
        Ui.click(check, "实名认证");
        Ui.waitForToast("login success");
        // The check dialog's notice text is gone, so the dialog has closed.
        assertNull(Ui.dialog("信息仅用于认证且绝对保密"));
        // The server now reports ver_status 1 for the stored user id.
        assertEquals(1, Ui.post(server, "/user/center", "user_id=" + SharedPreferUtil.read(main, "user_id"))
                .getJSONObject("data").getInt("ver_status"));
    }
}
