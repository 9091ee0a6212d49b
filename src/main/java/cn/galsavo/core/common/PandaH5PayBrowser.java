/*
 * Runs an H5 payment page inside a WebView and reports the outcome to a SubscribeHandler.
 * jumpToH5Pay stores the handler in a static field and starts this activity with the order fields
 * as intent extras. onCreate turns those extras into a query string on the pay page and loads it.
 * A reaching the success or fail prefix, a weixin: pay link that no app can open, or the back key
 * each reports a result and clears the static handler, so each payment is reported at most once.
 */
package cn.galsavo.core.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.SubscribeHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PandaH5PayBrowser extends Activity {
	private WebView browserView;
	
	/**
	 * Static so that jumpToH5Pay can hand it over before the activity exists; it is null once a
	 * result has been reported.
	 */
	private static SubscribeHandler mSubscribeHandler;
	
	//支付用的URL
	private final String PAY_URL = "https://cms.vendor.example/fusionRoute/h5/pay_index";
	//支付成功的url
	private final String SUCCESS_URL = "https://cms.vendor.example/fusionRoute/h5/pay_success";
	//支付失败或取消的url
	private final String FAIL_URL = "https://cms.vendor.example/fusionRoute/h5/pay_fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化控件
		browserView = new WebView(this);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
		viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		viewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		browserView.setLayoutParams(viewLayoutParams);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(browserView);

		setContentView(layout);

		// 获取webView的设置
		WebSettings webSettings = browserView.getSettings();
		// JavaScript is on so the pay page's scripts run, and the cache is off so the page is
		// fetched fresh on each load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		String pay = getPayUrl();
		Log.e("paydebug_aa", "pay="+pay);
		Map<String,String> extraHeaders = new HashMap<String, String>();
		// The extra headers apply only to this initial request.
		extraHeaders.put("Referer", "http://www.vendor.example");
		browserView.loadUrl(pay, extraHeaders);
		// 设置处理webView的Client
		browserView.setWebViewClient(new BrowserWebViewClient());
		
		//设置长按不弹出选择框
	    browserView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView shows no text selection
				// popup.
				return true;
			}
	    	
	    });
	}
	
	/**
     * 监听返回事件
     */ 
	@Override    
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final boolean result;
        // The back key reports FAIL with a user-cancel message before the default handling closes
        // the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            	if(mSubscribeHandler != null){
            		mSubscribeHandler.onResult(OrderStatusCode.FAIL, "用户取消", "");
    				mSubscribeHandler = null;
    			}
                result = super.onKeyUp(keyCode, event);
        }else{
        	result = super.onKeyUp(keyCode, event);
        }
        return result;
    }


	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("paydebug_aa", "url="+url);
			// Matched by prefix, so a query string added to the result pages still matches; the
			// activity finishes without loading the page.
			if (url.startsWith(SUCCESS_URL)) {
				if(mSubscribeHandler != null){
					mSubscribeHandler.onResult(OrderStatusCode.SUCCESS, "支付完成", "");
    				mSubscribeHandler = null;
    			}
				PandaH5PayBrowser.this.finish();
			}else if(url.startsWith(FAIL_URL)) {
				payFailed();
			}else if(url.startsWith("weixin://wap/pay?")){
				//交给微信客户端打开支付链接
				Intent intent = new Intent();
				// Links with this scheme are handed to another app through ACTION_VIEW, and
				// returning true stops the WebView from loading them itself.
				intent.setAction(Intent.ACTION_VIEW);

				Uri contentUrl = Uri.parse(url);
				intent.setData(contentUrl);
				try {
					PandaH5PayBrowser.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有能打开支付链接的应用，按支付失败处理
					payFailed();
				}
				return true;
			}
			// Any other URL returns false and loads in the WebView as usual.
			return false;
		}

		// 支付失败或取消：通知调用方一次，并关闭页面
		private void payFailed() {
			if(mSubscribeHandler != null){
				mSubscribeHandler.onResult(OrderStatusCode.ERR, "支付失败或取消", "");
				mSubscribeHandler = null;
			}
			PandaH5PayBrowser.this.finish();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * context must be an Activity because of the cast, and the result arrives under request code
	 * 20000; the handler is stored before the activity starts so the later callbacks can find it.
	 */
	public static void jumpToH5Pay(Context context, String user_id, String app_trade_no, String goods_name, String goods_info, float sale_price, SubscribeHandler handler){
		mSubscribeHandler = handler;
		String appno = Tools
				.getAppNo(context);
		Intent intent = new Intent(context, PandaH5PayBrowser.class);
		intent.putExtra("app_no", appno);
		intent.putExtra("user_id", user_id);
		intent.putExtra("app_trade_no", app_trade_no);
		intent.putExtra("goods_name", goods_name);
		intent.putExtra("goods_info", goods_info);
		intent.putExtra("sale_price", sale_price);
		((Activity) context).startActivityForResult(intent, 20000);
	}
	
	public String getPayUrl(){
		String url = "";
		try {
			Bundle bundle = getIntent().getExtras();
			String app_no = bundle.getString("app_no");
			String user_id = bundle.getString("user_id");
			String app_trade_no = bundle.getString("app_trade_no");
			String goods_name = bundle.getString("goods_name");
			String goods_info = bundle.getString("goods_info");
			// A missing extras bundle or a null string makes getString or encode throw, and the
			// catch then leaves url empty.
			float sale_price = bundle.getFloat("sale_price");
			StringBuffer sb = new StringBuffer();
			// Strings are URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c"; the price is
			// appended by Float.toString, e.g. 6.0.
			sb.append(PAY_URL)
			.append("?")
			.append("app_no="+URLEncoder.encode(app_no, "UTF-8"))
			.append("&user_id="+URLEncoder.encode(user_id, "UTF-8"))
			.append("&app_trade_no="+URLEncoder.encode(app_trade_no, "UTF-8"))
			.append("&goods_name="+URLEncoder.encode(goods_name, "UTF-8"))
			.append("&goods_info="+URLEncoder.encode(goods_info, "UTF-8"))
			.append("&sale_price="+sale_price);
			url = sb.toString();
		} catch (Exception e) {
		}
		return url;
	}

}
