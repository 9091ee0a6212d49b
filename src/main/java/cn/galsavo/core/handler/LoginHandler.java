/*
 * Both outcomes carry the server's description text and a user id.
 */
package cn.galsavo.core.handler;

/**
 * 登录结果回调
 */
public abstract class LoginHandler {
    public abstract void onResultSuccess(String resultDesc, String userId);

    public abstract void onResultFail(String resultDesc, String userId);
}
