/*
 * Hosts a full-screen WebView for a game page and connects the page's JavaScript to the payment
 * SDK. onCreate builds the view and registers a "PandaPay" JavaScript object whose doPay and
 * updateRoleInfo methods forward to the SDK. It then creates the SDK and starts login. When login
 * succeeds, the URL stored under "h5_url" is read on the main thread and sent through MyHandler to
 * openUrl, which loads it. When login fails, a toast is shown and login is retried. Every
 * lifecycle callback is forwarded to the SDK after the superclass call, and the static isShowPay
 * flag blocks a second doPay while one payment is pending.
 */
package cn.pridatra.fusion.paysdk.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class H5WebActivity extends Activity {
    private PandaSDK sdk;
    private WebView browserView;
    private ProgressDialog progressBar;
    /**
     * Holds this activity only weakly; login's success path posts the open-URL message to it.
     */
    private MyHandler mMyHandler;
    private static final int HANDLER_OPEN_URL = 1;
    /**
     * Static, so it outlives a single activity instance. It is set by doPay and cleared by the pay
     * result callback, openUrl and onCreate.
     */
    private static boolean isShowPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browserView = new WebView(this);
        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        browserView.setLayoutParams(viewLayoutParams);
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.addView(browserView);
        setContentView(layout);
        // Shown at once, before any page starts loading; the client's onPageFinished override
        // hides and then dismisses it.
        progressBar = ProgressDialog.show(this, "", "Loading...");
        WebSettings browserSettings = browserView.getSettings();
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        browserSettings.setDomStorageEnabled(true);
        browserSettings.setDatabaseEnabled(true);
        // Makes every page load come from the network rather than the WebView cache.
        browserSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Extends BrowserWebViewClient. The finish override first runs the base hide, then
        // dismisses the dialog entirely.
        browserView.setWebViewClient(new BrowserWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.dismiss();
                }
            }
        });
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not run.
        browserView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Exposed to page scripts as window.PandaPay. JavascriptInterface methods run on a WebView
        // thread, not the UI thread, and read the sdk field when called, so they need onCreate to
        // have finished.
        browserView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void doPay(String app_trade_no, String goods_name, String goods_info, int count, String sale_price) {

                // A second doPay made before the SDK reports a result finds the flag already true
                // and returns without calling the SDK.
                if (!isShowPay) {
                    isShowPay = true;
                    // The price stays 0 when sale_price is null or not numeric: "6.5" gives 6.5f,
                    // but "abc" gives 0f.
                    float price = 0f;
                    try {
                        price = Float.parseFloat(sale_price);
                    } catch (Exception e) {

                    }
                    Log.e("h5web_aa","app_trade_no=" + app_trade_no + " goods_name="+ goods_name +  " goods_info=" + goods_info
                            + " count="+ count + " sale_price="+ price);
                    // The page values fill the interface's customNo, itemId, subCustomNo, payType
                    // and money parameters, in that order.
                    sdk.CallPayItem(H5WebActivity.this, app_trade_no, goods_name, goods_info, count, price,
                            new SubscribeHandler() {
                                @Override
                                public void onResult(OrderStatusCode resultCode,
                                                     String resultDesc, String customNo) {

                                    // Any result code, success or not, clears the flag so the page
                                    // can start another payment.
                                    isShowPay = false;

                                }
                            });
                }
            }

            @JavascriptInterface
            public void updateRoleInfo(String user_id, String app_no, String channel_no, String game_name, String channel_name, String zone_id, String zone_name, String role_id, String role_name, int role_level, String role_c_time, String role_level_m_time, int event_type){
                Log.e("h5web_aa","zone_id=" + zone_id + " zone_name=" + zone_name + " role_id="+ role_id + " role_level="+role_level + " event_type="+ event_type);

                // Both times default to now. If role_c_time parses but role_level_m_time does not,
                // the first keeps its parsed value and the second stays at the current time.
                long roleC_Time = System.currentTimeMillis();
                long role_m_time = System.currentTimeMillis();
                try {
                    roleC_Time = Long.parseLong(role_c_time);
                    role_m_time = Long.parseLong(role_level_m_time);
                } catch (Exception e) {

                }
                // role_level is turned into text because SubmitGameRoleData takes the level as a
                // String.
                sdk.SubmitGameRoleData(zone_id, zone_name, role_id, role_name, String.valueOf(role_level),
                        roleC_Time, role_m_time, event_type,
                        new SubmitGameRoleDataHandler() {

                            @Override
                            public void onResultSuccess() {
                            }

                            @Override
                            public void onResultFail() {
                            }
                        });
            }
        }, "PandaPay");

        // Created before login so that login's success callback has a handler to post to.
        mMyHandler = new MyHandler(this);
        sdk = new PandaSDK(this, new SwitchAccountHandler() {

            @Override
            public void switchAccount(String userId) {
            }

            @Override
            public void logout() {
            }
        });
        sdk.onCreate(this);

        // No page is loaded until this login succeeds.
        login();

        // Clears a pay flag that a previous instance may have left set, since the field is static.
        isShowPay = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping the superclass for the back key stops Activity's default tracking, which would
        // lead to onBackPressed. As a result, back does not leave the game page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Resets the pay guard so the freshly loaded page can start a payment. The page loads with a
     * Referer header.
     */
    private void openUrl(String url) {
        isShowPay = false;
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.gamehost.example");
        browserView.loadUrl(url, extraHeaders);
    }

    /**
     * Both login callbacks post their work to the main looper, so UI work runs on the main thread
     * whichever thread the SDK calls from.
     */
    private void login() {
        sdk.CallLogin(this, new LoginHandler() {
            @Override
            public void onResultSuccess(String resultDesc,
										String userId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If nothing is stored under "h5_url", or it is empty, no message is sent
                        // and the WebView stays blank.
                        String game_url = SharedPreferUtil.read(H5WebActivity.this, "h5_url");
                        if (mMyHandler != null && !TextUtils.isEmpty(game_url)) {
                            Message msg = mMyHandler.obtainMessage(HANDLER_OPEN_URL);
                            msg.obj = game_url;
                            msg.sendToTarget();
                        }
                    }
                });
            }

            @Override
            public void onResultFail(String statusDesc, String status) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
						// Each failure shows a toast and calls login again, so login keeps
						// retrying until it succeeds.
						Toast.makeText(H5WebActivity.this, "logout fail:" + statusDesc, Toast.LENGTH_SHORT).show();
                        login();
                    }
                });
            }
        });
    }

    /**
     * Shows the progress dialog while a page loads, hides it on finish or error, and keeps
     * navigation inside the WebView.
     */
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The default WebViewClient handling cancels the load when an SSL error occurs.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("h5web", "url=" + url);
            // Returning false lets the WebView load the URL itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null && progressBar.isShowing()) {
                // Uses hide rather than dismiss, so onPageStarted can show the same dialog again
                // for the next page.
                progressBar.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null && !progressBar.isShowing()) {
                progressBar.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.hide();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk != null)
            sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBar != null)
            progressBar.dismiss();
        // The WebView is destroyed before the SDK's onDestroy runs.
        browserView.destroy();

        if (sdk != null)
            sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdk != null)
            sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk != null)
            sdk.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk != null)
            sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk != null)
            sdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdk != null)
            sdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdk != null)
            sdk.onStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (sdk != null)
            sdk.onBackPressed(this);
    }


    /**
     * Static, with a weak reference, so a queued message does not keep the activity alive. If the
     * activity is already collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<H5WebActivity> mH5WebActivitys;

        private MyHandler(H5WebActivity mH5WebActivity) {
            mH5WebActivitys = new WeakReference<H5WebActivity>(mH5WebActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            H5WebActivity mH5WebActivity = mH5WebActivitys.get();
            if (mH5WebActivity != null) {
                switch (msg.what) {
                    case HANDLER_OPEN_URL:
                        // msg.obj is the non-empty URL string that login placed there.
                        mH5WebActivity.openUrl(msg.obj.toString());
                        break;
                }
            }
        }
    }
}
