/*
 * Called with the new user id after an account switch, or with no argument on logout.
 */
package cn.galsavo.core.handler;

/**
 * 切换账号与注销回调
 */
public abstract class SwitchAccountHandler {
    public abstract void switchAccount(String userId);

    public abstract void logout();
}
