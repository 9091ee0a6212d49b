/*
 * Builds a coupon dialog in code, shows it with a loading line, then asks PaySDKCoreService for
 * the coupon list. The network callbacks do not touch views themselves. They post messages to the
 * handler field, which either fills the list or shows a toast. Each listed coupon gets a claim
 * button that sends the coupon name back to the service and toasts the server's reply. The dialog
 * and the list container are kept in fields so that the later list fill can reach the layout that
 * showDialog built.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼券对话框：列出用户分组可领取的礼券，点击领取后提示服务器返回的结果
 */
@SuppressLint("HandlerLeak")
public class CouponsDialog {
	private Context mContext;
	private Dialog couponsDialog;
	private LinearLayout listLayout;
	private final String GREEN = "#66dec3";
	private final float fontSize = 15;
	private final int HANDLER_LIST = 0;
	private final int HANDLER_SHOW_LOG = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * CouponsDialog must be created on the main thread for the list fill and the toasts to run
	 * there. HANDLER_LIST messages carry a JSONArray and HANDLER_SHOW_LOG messages carry a String.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LIST:
				showCoupons((JSONArray) msg.obj);
				break;
			case HANDLER_SHOW_LOG:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	public CouponsDialog(Context context) {
		mContext = context;
	}

	public void showDialog() {
		// Stops a second dialog from stacking on one that is still visible; once dismissed, the
		// next call rebuilds everything from scratch and sends a new list request.
		if (couponsDialog != null && couponsDialog.isShowing()) {
			return;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Uses half of the longer screen side, so the width is the same in portrait and landscape;
		// e.g. 1080x1920 gives 1920 * 0.5 = 960 px.
		int dialog_w = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);
		couponsDialog = new Dialog(mContext);
		couponsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		couponsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// With cancel off, the back key and outside touches do not close the dialog; only
		// backBtn's listener dismisses it.
		couponsDialog.setCancelable(false);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setPadding(5, 5, 5, 5);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#ffffff"));
		gd.setCornerRadius(30);
		gd.setStroke(1, Color.parseColor(GREEN));
		rootView.setBackgroundDrawable(gd);

		LinearLayout rootLayout = new LinearLayout(mContext);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setPadding(10, 10, 10, 10);

		RelativeLayout iconLayout = new RelativeLayout(mContext);
		iconLayout.setPadding(0, 0, 0, 10);
		TextView title = new TextView(mContext);
		title.setText("礼券");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		iconLayout.addView(title);
		// getLayoutParams is non-null here only because addView has already given the title
		// RelativeLayout params, so this cast and the rules after it must come after addView.
		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(0, 50, 0, 20);

		ImageButton backBtn = new ImageButton(mContext);
		backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		backBtn.setPadding(5, 5, 5, 5);
		iconLayout.addView(backBtn);
		RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The close button is fixed at 85 px square in raw pixels, not density-scaled.
		iconLayoutParams.height = 85;
		iconLayoutParams.width = 85;
		rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout lineLayout = new LinearLayout(mContext);
		// A 1 px high gray strip that acts as the divider under the title row.
		rootLayout.addView(lineLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		lineLayout.setBackgroundColor(Color.GRAY);

		// 礼券列表，数据返回后填充
		listLayout = new LinearLayout(mContext);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setPadding(20, 20, 20, 20);
		// This placeholder stays until showCoupons runs, which clears listLayout before adding
		// rows; on an error it stays and only a toast appears.
		addText(listLayout, "加载中，请稍等...", Color.GRAY);
		ScrollView scrollView = new ScrollView(mContext);
		scrollView.addView(listLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The fixed dialog_w is applied to the inner layout, and this is what sets the dialog's
		// width.
		rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT));

		couponsDialog.setContentView(rootView);
		couponsDialog.show();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				couponsDialog.dismiss();
			}
		});

		PaySDKCoreService.getInstance().getListCoupons(mContext, new MyHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// Only resultCode 100 counts as success. Any other code toasts resultDesc, and
					// non-JSON text or a missing field lands in the catch below with a generic
					// message.
					if (jo.getInt("resultCode") == 100) {
						Message msg = handler.obtainMessage(HANDLER_LIST);
						msg.obj = jo.getJSONArray("data");
						msg.sendToTarget();
					} else {
						showLog(jo.getString("resultDesc"));
					}
				} catch (Exception e) {
					showLog("系统错误，请重试");
				}
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				showLog("网络错误：" + errMsg);
			}
		});
	}

	// 每张礼券一行：名称、说明和领取按钮
	private void showCoupons(JSONArray coupons) {
		// Removes the loading placeholder (or rows from an earlier fill) before adding the new
		// rows.
		listLayout.removeAllViews();
		// With an empty array the loop below does not run, so this message is the only content.
		if (coupons.length() == 0) {
			addText(listLayout, "暂无可领取的礼券", Color.GRAY);
		}
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject coupon = coupons.optJSONObject(i);
			// Declared final so the click listener can capture it; this name is what applyCoupon
			// sends to the server.
			final String couponName = coupon.optString("coupon_name");

			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout textLayout = new LinearLayout(mContext);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			addText(textLayout, couponName, Color.BLACK);
			addText(textLayout, coupon.optString("coupon_desc"), Color.GRAY);
			// Zero width with weight 1 lets the text column take all the width the button does not
			// use.
			row.addView(textLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			Button applyButton = new Button(mContext);
			applyButton.setText("领取");
			applyButton.setTextSize(fontSize);
			applyButton.setPadding(30, 5, 30, 5);
			GradientDrawable applyButtonGd = new GradientDrawable();
			applyButtonGd.setColor(Color.parseColor(GREEN));
			applyButtonGd.setCornerRadius(30);
			applyButton.setBackgroundDrawable(applyButtonGd);
			// The claim button is 90 px high in raw pixels, with the width set by its text.
			row.addView(applyButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90));
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					applyCoupon(couponName);
				}
			});
			LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowLp.setMargins(0, 10, 0, 10);
			listLayout.addView(row, rowLp);
		}
	}

	/**
	 * Sends the coupon name and toasts resultDesc from any JSON reply, without checking resultCode
	 * and without reloading the list.
	 */
	private void applyCoupon(String couponName) {
		PaySDKCoreService.getInstance().applyCoupon(mContext, couponName, new MyHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					showLog(new JSONObject(response).getString("resultDesc"));
				} catch (Exception e) {
					showLog("系统错误，请重试");
				}
			}

			@Override
			public void onFailure(VolleyError error, String errMsg) {
				showLog("网络错误：" + errMsg);
			}
		});
	}

	/**
	 * Appends a TextView with the shared font size and default layout params to the given layout.
	 */
	private void addText(LinearLayout layout, String text, int color) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextSize(fontSize);
		textView.setTextColor(color);
		layout.addView(textView);
	}

	/**
	 * Callable from any thread, because the toast is posted through the handler instead of being
	 * shown directly.
	 */
	private void showLog(String str) {
		Message msg = handler.obtainMessage(HANDLER_SHOW_LOG);
		msg.obj = str;
		msg.sendToTarget();
	}
}
