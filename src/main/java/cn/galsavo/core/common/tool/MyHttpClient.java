/*
 * Each instance owns one Volley request queue. postForm and get both send a Utf8Request, which
 * decodes the response bytes as UTF-8 and passes the result or the error to a
 * MyHttpResponseHandler. Caching is turned off for every request.
 */
package cn.galsavo.core.common.tool;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;

/**
 * 基于 Volley 的网络请求工具，请求体和返回内容均为 UTF-8
 */
public class MyHttpClient {

	private static final Charset UTF8 = Charset.forName("utf-8");
	private RequestQueue requestQueue;

	public MyHttpClient(Context context) {
		// The application context keeps the queue from holding an Activity; each new MyHttpClient
		// creates and starts a queue of its own.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * 以表单方式提交，method 为 Volley 的请求方式（Request.Method）
	 */
	public void postForm(int method, String url, final StringBuffer params, final MyHttpResponseHandler handler) {
		requestQueue.add(new Utf8Request(method, url, handler) {
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=utf-8";
			}

			@Override
			public byte[] getBody() {
				// params is sent as is, so it must already be an encoded "k=v&k=v" string; null
				// sends no body.
				return params == null ? null : params.toString().getBytes(UTF8);
			}
		});
	}

	/**
	 * GET 请求
	 */
	public void get(String url, MyHttpResponseHandler handler) {
		requestQueue.add(new Utf8Request(Request.Method.GET, url, handler));
	}

	// 按 UTF-8 读取返回内容，结果交给 handler
	private static class Utf8Request extends StringRequest {

		Utf8Request(int method, String url, final MyHttpResponseHandler handler) {
			super(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					handler.onSuccess(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Some VolleyErrors, such as timeouts, carry no message, so toString (the
					// class name) gives the handler non-null text.
					handler.onFailure(error, error.getMessage() == null ? error.toString() : error.getMessage());
				}
			});
			// With caching off, repeated calls to the same URL always go to the network.
			setShouldCache(false);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// StringRequest normally takes the charset from the Content-Type header and falls back
			// to ISO-8859-1; this override always decodes as UTF-8.
			return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
