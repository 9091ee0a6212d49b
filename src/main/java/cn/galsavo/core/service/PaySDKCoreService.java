/*
 * Implements the old SDK interface as a single shared instance that handles login state, payments,
 * order-status polling and account requests, all sent through one MyHttpClient. A payment starts
 * at subscribeOld or subscribePandaOld and goes through a channel-choice dialog, a Handler message
 * and a server order request. It then continues through the Alipay SDK, an in-app browser page or
 * a balance exchange, and the outcome reaches the caller's SubscribeHandler, sometimes only after
 * the order status has been polled. The flows share SDKContext, mSubscribeHandler and the polling
 * counter, so only the most recently started payment is tracked. init must run before any other
 * call, because it creates the instance and the shared helpers.
 */
package cn.galsavo.core.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.galsavo.core.OldPaySDKCore;
import cn.galsavo.core.common.DialogForPay;
import cn.galsavo.core.common.DialogTools;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.PandaPayBrowser;
import cn.galsavo.core.common.bean.PayResult;
import cn.galsavo.core.common.bean.SubscribeBean;
import cn.galsavo.core.common.bean.SubscribePandaBean;
import cn.galsavo.core.common.constants.Code;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.ConfirmDialogCallback;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.LogoutHandler;
import cn.galsavo.core.handler.OldPaySDKCoreHandler;
import cn.galsavo.core.handler.PayDialogCallback;
import cn.galsavo.core.handler.QueryOrderHnadler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.UserInfoHandler;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields are anonymous inner subclasses, and the lint warning about them holding the
 * outer instance is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class PaySDKCoreService implements OldPaySDKCore {

	/**
	 * Holds the single instance; getInstance returns null until init has run.
	 */
	private static PaySDKCoreService coreService = null;
	/**
	 * These three helpers are created only by the first init call, with that call's context, and
	 * later init calls reuse them.
	 */
	private static MyHttpClient client = null;
	private static DialogTools dialogTools = null;
	private static DialogForPay dialogForPay = null;
	private LoginHandler mLoginHandler;
	/**
	 * Context of the latest subscribe call, used after the request has returned by the dialogs,
	 * the Alipay task, the browser launch and the preference writes in finishPandaPay.
	 */
	private Context SDKContext;
	/**
	 * Replaced by every subscribe call and by startThirdPay, so asynchronous results go to
	 * whichever handler is stored when they arrive.
	 */
	private SubscribeHandler mSubscribeHandler;
	private ProgressDialog progressDialog;
	/**
	 * Trade number of the latest WeChat H5 order, also passed to the browser.
	 */
	private String myOutTradeNo;
	/**
	 * Counts the status queries answered in the current polling round; getOrderStatusHandler
	 * resets it to 0 and queryOrderStatusAgain reads it.
	 */
	private int getOrderStatusIndex = 0;

	public static PaySDKCoreService getInstance() {
		return coreService;
	}

	/**
	 * Creates each shared object only while it is still null. Every call still clears the cached
	 * user_icon and user_coupon values and then hands the instance to handler.initCallback.
	 */
	public static void init(Context context, OldPaySDKCoreHandler handler) {
		if (null == coreService) {
			coreService = new PaySDKCoreService();
		}
		if (null == client) {
			client = new MyHttpClient(context);
		}

		if (null == dialogTools) {
			dialogTools = new DialogTools(client);
		}

		if (null == dialogForPay) {
			dialogForPay = new DialogForPay(context);
		}

		SharedPreferUtil.write(context, "user_icon", "");
		SharedPreferUtil.write(context, "user_coupon", "");
		handler.initCallback(coreService);
	}

	/**
	 * A null client means init never ran and is reported as ERR, and an empty stored user_id is
	 * reported as FAIL before any dialog appears. Otherwise the chosen channel is written into the
	 * bean before it goes to startPayHandler, so subscribeTrue sees that channel.
	 */
	@Override
	public void subscribeOld(final Context context, final String app_trade_no, final String goods_name,
			final String goods_info, final int count, final float sale_price, final SubscribeHandler handler) {
		SDKContext = context;
		mSubscribeHandler = handler;
		if (null != client) {

			String appno = Tools.getAppNo(context);
			final SubscribeBean mSubscribeBean = new SubscribeBean();
			mSubscribeBean.setUser_id(SharedPreferUtil.read(context, "user_id"));
			mSubscribeBean.setApp_no(appno);
			mSubscribeBean.setApp_trade_no(app_trade_no);
			mSubscribeBean.setGoods_name(goods_name);
			mSubscribeBean.setGoods_info(goods_info);
			mSubscribeBean.setCount(count);
			mSubscribeBean.setSale_price(sale_price);

			if (TextUtils.isEmpty(mSubscribeBean.getUser_id())) {
				handler.onResult(OrderStatusCode.FAIL, "未登陆", null);
			} else {
				dialogForPay.showChoosePayDialog(context, false, new PayDialogCallback() {

					@Override
					public void payButtonCallback(int payType) {
						// startPayHandler reads only msg.obj; arg1 repeats the channel already
						// stored in the bean.
						Message msg = startPayHandler.obtainMessage();
						mSubscribeBean.setPay_channel(payType);
						msg.arg1 = payType;
						msg.obj = mSubscribeBean;
						msg.sendToTarget();
					}

					@Override
					public void cancelButtonCallback() {
						handler.onResult(OrderStatusCode.FAIL, "取消支付", null);
					}
				});

			}
		} else {
			handler.onResult(OrderStatusCode.ERR, "未知错误", null);
		}

	}

	/**
	 * Follows the same flow as subscribeOld for a recharge of count units. The dialog flag is true
	 * here, and the bean goes to startPayPandaHandler and then to the recharge-order endpoint.
	 */
	public void subscribePandaOld(final Context context, final int count, final SubscribeHandler handler) {
		SDKContext = context;
		mSubscribeHandler = handler;
		if (null != client) {
			String appno = Tools.getAppNo(context);
			final SubscribePandaBean mSubscribePandaBean = new SubscribePandaBean();

			mSubscribePandaBean.setUser_id(SharedPreferUtil.read(context, "user_id"));
			mSubscribePandaBean.setApp_no(appno);
			mSubscribePandaBean.setCount(count);

			if (TextUtils.isEmpty(mSubscribePandaBean.getUser_id())) {
				handler.onResult(OrderStatusCode.FAIL, "未登陆", null);
			} else {
				dialogForPay.showChoosePayDialog(context, true, new PayDialogCallback() {

					@Override
					public void payButtonCallback(int payType) {
						Message msg = startPayPandaHandler.obtainMessage();
						mSubscribePandaBean.setPay_channel(payType);
						msg.arg1 = payType;
						msg.obj = mSubscribePandaBean;
						msg.sendToTarget();
					}

					@Override
					public void cancelButtonCallback() {
						handler.onResult(OrderStatusCode.FAIL, "取消支付", null);
					}
				});

			}
		} else {
			handler.onResult(OrderStatusCode.ERR, "未知错误", null);
		}

	}

	/**
	 * Handlers created as field initializers bind to the Looper of the thread that constructed the
	 * service in init, so subscribeTrue runs on that thread whichever thread sent the message.
	 */
	Handler startPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubscribeBean mSubscribeBean = (SubscribeBean) msg.obj;

			// Passes the stored mSubscribeHandler, which is the latest subscribe call's handler at
			// the moment the message is handled.
			subscribeTrue(mSubscribeBean, mSubscribeHandler);
		}
	};

	Handler startPayPandaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubscribePandaBean mSubscribePandaBean = (SubscribePandaBean) msg.obj;

			subscribePandaTrue(mSubscribePandaBean, mSubscribeHandler);
		}
	};

	/**
	 * Posts the recharge order. Only resultCode 100 continues to startThirdPay with the returned
	 * data object. Other codes report the server's resultDesc as ERR, and a parse failure or a
	 * missing key lands in the catch as ERR with the exception text.
	 */
	private void subscribePandaTrue(final SubscribePandaBean mSubscribePandaBean, final SubscribeHandler handler) {

		client.postForm(Request.Method.POST, Config.getRechargeOrder(), mSubscribePandaBean.toFormString(),
				new MyHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("resultCode") == 100) {
								JSONObject data = jo.getJSONObject("data");
								startThirdPay(SDKContext, data, handler);
							} else {
								handler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"), null);
							}

						} catch (Exception e) {
							handler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
						}
					}

					@Override
					public void onFailure(VolleyError error, String errMsg) {
						handler.onResult(OrderStatusCode.ERR, "网络错误：" + errMsg, null);

					}
				});
	}

	/**
	 * Chooses between two payment paths. A balance payment is confirmed locally and charged
	 * through payByPanda; a third-party payment has its order created by the subscribe endpoint
	 * and is then handed to startThirdPay.
	 */
	private void subscribeTrue(final SubscribeBean mSubscribeBean, final SubscribeHandler handler) {
		// channels 4 and 5 are paid from the in-app balance after a confirmation dialog
		if (mSubscribeBean.getPay_channel() == 4 || mSubscribeBean.getPay_channel() == 5) {

			Log.e("payDebug", "aaaaaa PAY_PANDA");
			// Amount shown in the confirmation is count × sale_price × 10, truncated toward zero
			// by the cast. For example, 3 items at 1.5 give 45, and 1 item at 0.99 gives 9 rather
			// than 10.
			int count = (int) (mSubscribeBean.getCount() * mSubscribeBean.getSale_price() * 10);
			dialogForPay.confirmDialog(SDKContext, count, mSubscribeBean.getPay_channel(), new ConfirmDialogCallback() {

				@Override
				public void confirm() {
					// Shows the loading dialog before the exchange request starts; finishPandaPay
					// dismisses it on both success and failure.
					Message msg = showLoadingHandler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
					payByPanda(mSubscribeBean);
				}

				@Override
				public void cancel() {
					handler.onResult(OrderStatusCode.FAIL, "取消支付", null);
				}
			});
		} else {
			client.postForm(Request.Method.POST, Config.getSubscribe(), mSubscribeBean.toFormString(), new MyHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jo = new JSONObject(response);
						// Only resultCode 100 proceeds, and its data object must carry
						// pay_channel, sign and out_trade_no for startThirdPay.
						if (jo.getInt("resultCode") == 100) {
							JSONObject data = jo.getJSONObject("data");
							startThirdPay(SDKContext, data, handler);
						} else {
							handler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"), null);
						}

					} catch (Exception e) {
						handler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
					}
				}

				@Override
				public void onFailure(VolleyError error, String errMsg) {
					handler.onResult(OrderStatusCode.ERR, "网络错误：" + errMsg, null);

				}
			});
		}

	}

	private void payByPanda(final SubscribeBean mSubscribeBean) {
		// Sends the signed form, whereas the subscribe endpoint gets the unsigned one. Both
		// outcomes are forwarded to finishPandaPay, with arg1 1 for a response body and 2 for a
		// network error message.
		client.postForm(Request.Method.POST, Config.getExcharge(), mSubscribeBean.toFormStringWithSign(), new MyHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Log.e("payDebug", "onSuccess response=" + response);

				Message msg = finishPandaPay.obtainMessage();
				msg.arg1 = 1;
				msg.obj = response;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				Log.e("payDebug", "onFailure errMsg=" + errMsg);
				Message msg = finishPandaPay.obtainMessage();
				msg.arg1 = 2;
				msg.obj = errMsg;
				msg.sendToTarget();
			}
		});
	}

	Handler finishPandaPay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the loading dialog first, so it closes whatever the outcome.
			Message laodingmsg = showLoadingHandler.obtainMessage();
			laodingmsg.arg1 = 2;
			laodingmsg.sendToTarget();

			if (msg.arg1 == 1) {
				String response = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("resultCode") == 100) {
						String out_trade_no = jo.getJSONObject("data").getString("out_trade_no");
						
						// optInt yields 0 when a field is absent, so in that case the cached
						// values become 0 rather than staying empty.
						int user_icons = jo.getJSONObject("data").optInt("user_icons");
						SharedPreferUtil.write(SDKContext, "user_icon", String.valueOf(user_icons));
						
						int user_coupon = jo.getJSONObject("data").optInt("coupon_count");
						SharedPreferUtil.write(SDKContext, "user_coupon", String.valueOf(user_coupon));
						
						if (mSubscribeHandler != null) {
							mSubscribeHandler.onResult(OrderStatusCode.SUCCESS, jo.getString("resultDesc"),
									out_trade_no);
						}
					} else {
						if (mSubscribeHandler != null) {
							mSubscribeHandler.onResult(OrderStatusCode.FAIL, jo.getString("resultDesc"), null);
						}
					}
				} catch (Exception e) {
					if (mSubscribeHandler != null) {
						mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
					}
				}
			} else if (msg.arg1 == 2) {
				if (mSubscribeHandler != null) {
					mSubscribeHandler.onResult(OrderStatusCode.ERR, "网络错误：" + msg.obj.toString(), null);
				}
			}
		}
	};

	Handler showLoadingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each show builds the dialog with the SDKContext current at that moment, so a later
			// payment from another Activity does not reuse one that belongs to a closed screen.
			if(progressDialog==null || msg.arg1 == 1){
	        	progressDialog = new ProgressDialog(SDKContext);
	    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
	    		progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
	    		progressDialog.setMessage("加载中，请稍等...");
	    	}
       
           // arg1 1 shows the dialog; any other value, which is 2 in this file, dismisses it.
           if (msg.arg1 == 1) {
                progressDialog.show();
           } else {
        	   progressDialog.dismiss();
           }
           
       };
    };
    
    
	@Override
	public boolean loginOld(Context context, LoginHandler handler) {
		mLoginHandler = handler;
		dialogTools.login(context, mLoginHandler);
		return true;
	}

	@Override
	public boolean isLoginOld(Context context) {
		// Counts as logged in only when a non-null, non-empty user_id is stored.
		boolean isLogin = false;
		String userid = SharedPreferUtil.read(context, "user_id");
		if (userid != null && userid.length() > 0) {
			isLogin = true;
		}
		return isLogin;
	}
	
	/**
	 * A resultDesc equal to the CANCEL constant's name becomes a failure, and any other text is
	 * passed on as success together with the user id. Nothing is reported if no login handler was
	 * stored.
	 */
	public void loginCallback(String resultDesc, String userid) {
		if (null != mLoginHandler) {
			if (Code.CANCEL.name().equals(resultDesc)) {
				mLoginHandler.onResultFail("取消登录", null);
			} else {
				mLoginHandler.onResultSuccess(resultDesc, userid);
			}
		}
	}

	@Override
	public boolean logoutOld(Context context, LogoutHandler handler) {
		boolean isLogout = false;
		String userid = SharedPreferUtil.read(context, "user_id");
		if (userid != null && userid.length() > 0) {
			boolean isFinish = SharedPreferUtil.clean(context, "user_id");
			if (isFinish) {
				isLogout = true;
				handler.onResultSuccess("登出完成", userid);

			} else {
				handler.onResultFail("登出失败");

			}
		} else {
			handler.onResultFail("未登录");
		}
		return isLogout;
	}

	@Override
	public void onActivityCallBack(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Dispatches on the pay_channel chosen by the server. 0 runs the Alipay SDK with the sign
	 * string as order info, 3 opens the H5 payment URL in PandaPayBrowser, and other values take
	 * neither branch. The context must be an Activity on both paths.
	 */
	private void startThirdPay(Context context, JSONObject data, SubscribeHandler handler) {
		mSubscribeHandler = handler;
		try {
			int myPayType = data.getInt("pay_channel");
			if (myPayType == 0) {

				final String orderInfo = data.getString("sign");
				final String out_trade_no = data.getString("out_trade_no");
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// payV2 blocks until the Alipay flow finishes, so this runs on its own
						// thread rather than the caller's.
						PayTask alipay = new PayTask((Activity) context);
						Map<String, String> result = alipay.payV2(orderInfo, true);

						PayResult payResult = new PayResult(result);
						String resultStatus = payResult.getResultStatus();
						// Only status 9000 starts status polling through finishPay; any other
						// status reports FAIL at once without querying the server.
						if (TextUtils.equals(resultStatus, "9000")) {
							finishPay(out_trade_no);
						} else {
							// Like the success path, the caller's callback runs on the main thread.
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handler.onResult(OrderStatusCode.FAIL, "支付失败", null);
								}
							});
						}
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else if (myPayType == 3) {//微信

				myOutTradeNo =data.getString("out_trade_no");
				// getJSONObject throws when sign is absent or is not an object, and that case
				// reaches the catch below as ERR.
				JSONObject json = data.getJSONObject("sign");
				if(json!=null){
					String url = json.getString("mweb_url");
					startWXH5Pay(context, url, myOutTradeNo);
				}else{
					handler.onResult(OrderStatusCode.ERR, "微信签名数据错误，请稍后再试", null);
				}

			}

		} catch (Exception e) {
			handler.onResult(OrderStatusCode.ERR, "系统错误：" + e.toString(), null);
		}
	}

	private void startWXH5Pay(Context context, String url, String myOutTradeNo) {
		// The browser receives the URL, a WeChat flag and the trade number as extras keyed by Code
		// constant names, and its result returns to the launching Activity under request code
		// 20000.
		Intent intent = new Intent(context, PandaPayBrowser.class);
		intent.putExtra(Code.PAYURL.name(), url);
		intent.putExtra(Code.ISWXPAY.name(), true);
		intent.putExtra(Code.OutTradeNo.name(), myOutTradeNo);

		((Activity) context).startActivityForResult(intent, 20000);
	}

	@Override
	public void queryOrderStatusOld(final String out_trade_no, final QueryOrderHnadler handler) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("out_trade_no").append("=").append(encodeFormValue(out_trade_no));
		client.postForm(Request.Method.POST, Config.getStatus(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("resultCode") == 100) {
						String order_status = jo.getJSONObject("data").getString("order_status");
						if (order_status.contains("成功")) {
							handler.onResult(OrderStatusCode.SUCCESS, order_status);
						} else if (order_status.contains("未支付")) {
							handler.onResult(OrderStatusCode.WAITTOPAY, order_status);
						} else if (order_status.contains("失败")) {
							handler.onResult(OrderStatusCode.FAIL, order_status);
						} else {
							handler.onResult(OrderStatusCode.ERR, order_status);
						}
					} else {
						handler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"));
					}

				} catch (Exception e) {
					handler.onResult(OrderStatusCode.ERR, "系统错误：" + e.toString());
				}
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onResult(OrderStatusCode.ERR, "网络错误：" + errMsg);

			}
		});
	}

	/**
	 * SUCCESS and FAIL end polling at once, while WAITTOPAY and ERR, including network errors,
	 * trigger another query one second later. Starting from 0, queries 1 to 10 each schedule a
	 * retry and raise the counter to 10, so query 11 delivers its result, giving at most 11
	 * queries over about 10 seconds.
	 */
	public void queryOrderStatusAgain(final String out_trade_no, final QueryOrderHnadler handler) {

		queryOrderStatusOld(out_trade_no, new QueryOrderHnadler() {
			@Override
			public void onResult(OrderStatusCode resultCode, String resultDesc) {
				if (OrderStatusCode.SUCCESS.equals(resultCode) || OrderStatusCode.FAIL.equals(resultCode)) {
					handler.onResult(resultCode, resultDesc);
				} else {
					// poll again, a second apart, until a final status arrives or the retry limit is
					// reached
					if (getOrderStatusIndex < 10) {
						getOrderStatusHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								queryOrderStatusAgain(out_trade_no, handler);
							}
						}, 1000);
					} else {
						handler.onResult(resultCode, resultDesc);
					}
				}
				// This runs after the next query has been scheduled, but that query is asynchronous,
				// so its response will see the new value.
				getOrderStatusIndex++;
			}
		});

	}

	String[] payTypes = null;
	int chooseIndex = 0;

	/**
	 * Starts a polling round for the trade number in msg.obj, resetting the shared counter first.
	 * The final status is reported, with that trade number, to the stored subscribe handler, and
	 * postDelayed on this same handler schedules the retries.
	 */
	Handler getOrderStatusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String out_trade_no = msg.obj.toString();
			getOrderStatusIndex = 0;
			queryOrderStatusAgain(out_trade_no, new QueryOrderHnadler() {

				@Override
				public void onResult(OrderStatusCode resultCode, String resultDesc) {
					mSubscribeHandler.onResult(resultCode, resultDesc, out_trade_no);

				}
			});
		}

	};

	/**
	 * Called from the Alipay worker thread. Sending through getOrderStatusHandler moves polling
	 * and the caller's callback onto that handler's Looper thread.
	 */
	private void finishPay(String out_trade_no) {
		Message msg = getOrderStatusHandler.obtainMessage();
		msg.obj = out_trade_no;
		getOrderStatusHandler.sendMessage(msg);

	}

	/**
	 * Expects resultCode and a data object holding out_trade_no and order_status. Unlike
	 * queryOrderStatusOld, it maps any status that is neither success nor unpaid to FAIL. Null
	 * data, a resultCode other than 100, or JSON without those fields falls through to the generic
	 * ERR report at the end.
	 */
	public void finishWXH5Callback(String data) {
		if (data != null) {
			try {

				JSONObject jo = new JSONObject(data);
				if (jo.getInt("resultCode") == 100) {
					JSONObject dataJo = jo.getJSONObject("data");
					String out_trade_no = dataJo.getString("out_trade_no");
					String order_status = dataJo.getString("order_status");
					if (mSubscribeHandler != null) {

						if (order_status.contains("成功")) {
							mSubscribeHandler.onResult(OrderStatusCode.SUCCESS, order_status, out_trade_no);
						} else if (order_status.contains("未支付")) {
							mSubscribeHandler.onResult(OrderStatusCode.WAITTOPAY, order_status, out_trade_no);
						} else {
							mSubscribeHandler.onResult(OrderStatusCode.FAIL, order_status, out_trade_no);
						}
						// Returning here skips the generic ERR report below.
						return;
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误，请稍后再试", null);
	}

	@Override
	public void getUser(Context context, final UserInfoHandler handler) {

		String appno = Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("app_no").append("=").append(encodeFormValue(appno)).append("&user_id=")
				.append(encodeFormValue(userId));

		client.postForm(Request.Method.POST, Config.getUserCenter(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onResultSuccess(OrderStatusCode.SUCCESS.name(), response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onResultFail(errMsg);

			}
		});
	}

	/**
	 * Like the account methods below, builds an encoded form body from the stored user_id and the
	 * arguments. The raw response or error is forwarded to the caller's handler unchanged.
	 */
	public void recordIdCard(Context context, String realName, String idCardNo, final MyHttpResponseHandler handler) {

		Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&real_name=")
				.append(encodeFormValue(realName)).append("&id_card_no=").append(encodeFormValue(idCardNo));

		client.postForm(Request.Method.POST, Config.getRecordIdCard(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}

	public void changeNickName(Context context, String nickName, final MyHttpResponseHandler handler) {

		Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&nick_name=")
				.append(encodeFormValue(nickName));

		client.postForm(Request.Method.POST, Config.getChangeNickname(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}

	/**
	 * year and month are sent exactly as given, with no range check.
	 */
	public void getOrderStatements(Context context, String year, String month, final MyHttpResponseHandler handler) {

		Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&year=").append(encodeFormValue(year))
				.append("&month=").append(encodeFormValue(month));

		client.postForm(Request.Method.POST, Config.getOrderStatements(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}

	public void getListCoupons(Context context, final MyHttpResponseHandler handler) {

		Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		// The group_no form field is filled from the group_id preference.
		String group_no = SharedPreferUtil.read(context, "group_id");
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&group_no=")
				.append(encodeFormValue(group_no));

		client.postForm(Request.Method.POST, Config.getListCoupons(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}

	public void applyCoupon(Context context, String coupon_name, final MyHttpResponseHandler handler) {

		Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		// Adds the coupon name to the same user_id and group_no fields that getListCoupons sends.
		String group_no = SharedPreferUtil.read(context, "group_id");
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&group_no=")
				.append(encodeFormValue(group_no)).append("&coupon_name=").append(encodeFormValue(coupon_name));

		client.postForm(Request.Method.POST, Config.applyCoupon(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	
	public void unbindMobile(Context context,String code,  final MyHttpResponseHandler handler) {

		String userId = SharedPreferUtil.read(context, "user_id");
		
		StringBuffer stringBuffer = new StringBuffer();
		SharedPreferUtil.read(context, "group_id");
		// Sends user_id and the verification code under the field name ver_code.
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append( "&ver_code=").append(encodeFormValue(code));
	
		client.postForm(Request.Method.POST, Config.unbind(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	
	
	/**
	 * Sends the new mobile number together with its verification code.
	 */
	public void rebindMobile(Context context,String mobile,String ver_code,  final MyHttpResponseHandler handler) {

		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		SharedPreferUtil.read(context, "group_id");
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&mobile=").append(encodeFormValue(mobile))
				.append("&ver_code=").append(encodeFormValue(ver_code));
		
		client.postForm(Request.Method.POST, Config.rebind(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	

	/**
	 * Sends user_id and the mobile number the verification code is requested for.
	 */
	public void rebindVerCode(Context context,String mobile, final MyHttpResponseHandler handler) {

		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		SharedPreferUtil.read(context, "group_id");
		stringBuffer.append("user_id=").append(encodeFormValue(userId)).append("&mobile=").append(encodeFormValue(mobile));
		
		client.postForm(Request.Method.POST, Config.rebindVer(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	
	
	/**
	 * Needs only the stored user_id; if none is stored, encodeFormValue sends the text null.
	 */
	public void unbindVerCode(Context context, final MyHttpResponseHandler handler) {

		String userId = SharedPreferUtil.read(context, "user_id");

		StringBuffer stringBuffer = new StringBuffer();
		SharedPreferUtil.read(context, "group_id");
		stringBuffer.append("user_id=").append(encodeFormValue(userId));
		
		client.postForm(Request.Method.POST, Config.unbindVer(), stringBuffer, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	

	/**
	 * Uses a GET URL built by Config.appList, which receives size before index, the reverse of
	 * this method's parameter order.
	 */
	public void getAppList(Context context,final int index,int size, final MyHttpResponseHandler handler) {
		String appno = Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");

		client.get(Config.appList(appno, userId, size, index), new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	
	/**
	 * Percent-encodes a form value with Uri.encode, so a value like a b&c becomes a%20b%26c and
	 * cannot break the field separators. A null value is sent as the four-letter text null.
	 */
	private static String encodeFormValue(String value) {
		return value == null ? String.valueOf(value) : Uri.encode(value);
	}

	/**
	 * GET request whose URL carries the app number, the user id, the stored channel_no and the
	 * game id.
	 */
	public void getDownurl(Context context,String gameId, final MyHttpResponseHandler handler) {
		String appno = Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");
		String channel_no = SharedPreferUtil.read(context, "channel_no");

		client.get(Config.downUrl(appno, userId,channel_no,gameId), new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				handler.onFailure(error, errMsg);

			}
		});
	}
	

}
