/*
 * MyHttpClient routes a request's response to onSuccess, and its error to onFailure with a
 * non-null message.
 */
package cn.galsavo.core.common.tool;

import com.android.volley.VolleyError;

/**
 * 网络请求结果回调，在主线程回调
 */
public abstract class MyHttpResponseHandler {

	public abstract void onSuccess(String response);

	public abstract void onFailure(VolleyError error, String errMsg);
}
