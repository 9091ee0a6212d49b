/*
 * Only success reports the user id; failure carries just the description text.
 */
package cn.galsavo.core.handler;

/**
 * 注销结果回调
 */
public abstract class LogoutHandler {
    public abstract void onResultSuccess(String resultDesc, String userId);

    public abstract void onResultFail(String resultDesc);
}
