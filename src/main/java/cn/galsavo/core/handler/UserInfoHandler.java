/*
 * Success passes the description text together with the raw data; failure passes only the
 * description.
 */
package cn.galsavo.core.handler;

/**
 * 用户信息回调，data 为服务器返回的原始内容
 */
public abstract class UserInfoHandler {
    public abstract void onResultSuccess(String resultDesc, String data);

    public abstract void onResultFail(String resultDesc);
}
