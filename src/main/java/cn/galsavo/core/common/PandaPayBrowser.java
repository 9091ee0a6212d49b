package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.galsavo.core.common.constants.Code;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.service.PaySDKCoreService;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 加载网页界面，包括登录和第三方支付
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PandaPayBrowser extends Activity {

	private WebView browserView;

	/**
	 * Read once in onCreate; it decides which URL is loaded, which links are intercepted and
	 * whether Back works.
	 */
	private boolean isWXPay = false;

	@SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		browserView = new WebView(this);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		browserView.setLayoutParams(viewLayoutParams);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(browserView);
		setContentView(layout);
	
		// The starting intent must carry extras; ISWXPAY defaults to false, which selects login
		// mode.
		Bundle bundle = this.getIntent().getExtras();

		isWXPay = bundle.getBoolean(Code.ISWXPAY.name());

		WebSettings settings = browserView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Caching is off, so every opening fetches the page afresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		browserView.setWebViewClient(new BrowserWebViewClient());
		browserView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The long press is consumed, so no selection or context menu appears.
				return true;// 禁用长按事件
			}
		});

		if (isWXPay) {
			String uri = bundle.getString(Code.PAYURL.name());
			String myOutTradeNo = bundle.getString(Code.OutTradeNo.name());
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "http://www.payhost.example");
			// The redirect target is percent-encoded so it stays one query value; myOutTradeNo
			// follows an encoded "?" and "=", so it travels inside that target.
			uri += "&redirect_url=http%3a%2f%2fcms.payhost.example%2fhtmlRoute%2fwechatPay%2fPayFinish.html" + "%3fmyOutTradeNo%3d" + myOutTradeNo;
			Log.e("PayBrowser", "aaaa=" + uri);
			browserView.loadUrl(uri, extraHeaders);
		} else {
			String appno = Tools.getAppNo(this);
			String uri = Config.getLogin() + "?app_no=" + appno;
			browserView.loadUrl(uri);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!isWXPay) {// 普通支付和注册登录
				return super.onKeyDown(keyCode, event);
			} else {
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!isWXPay) {
				PaySDKCoreService.getInstance().loginCallback(Code.CANCEL.name(), null);
				return super.onKeyUp(keyCode, event);
			} else {
				return false;
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			Log.e("PayBrowser", "url=" + url);
			if (!isWXPay) {
				//普通登录成功的跳转地址里会有 PandaSDKSuccess.html
				if (url.indexOf("PandaSDKSuccess.html") != -1) {
					ret = false;
					Uri uri = Uri.parse(url);
					String userid = uri.getQueryParameter("userid");
					String resultDesc = uri.getQueryParameter("resultDesc");
					// resultDesc is both shown and passed on as the result, and userid is stored
					// under "user_id" before the callback runs.
					Toast.makeText(PandaPayBrowser.this, resultDesc, Toast.LENGTH_SHORT).show();
					SharedPreferUtil.write(PandaPayBrowser.this, "user_id", userid);
					PaySDKCoreService.getInstance().loginCallback(resultDesc, userid);
					finish();
				}
			} else {
				//微信支付
				if (url.startsWith("weixin://wap/pay?")) {
					ret = true;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(url);
					intent.setData(contentUrl);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 没有能打开支付链接的应用：结束支付并通知调用方
						PaySDKCoreService.getInstance().finishWXH5Callback(null);
						finish();
					}

				} else if (url.startsWith("http://www.payhost.example/wechatPay/PayResult.html") || url.startsWith("http://cms.payhost.example/htmlRoute/wechatPay/PayResult.html")) {//支付完成返回地址
					// The data query value is passed on unchanged and may be null when absent.
					Uri uri = Uri.parse(url);
					String data = uri.getQueryParameter("data");
					PaySDKCoreService.getInstance().finishWXH5Callback(data);
					finish();
				}
			}
			return ret;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view,url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	

}
