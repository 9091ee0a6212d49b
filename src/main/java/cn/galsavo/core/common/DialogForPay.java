/*
 * Builds and shows payment dialogs entirely in code: an optional binding step, then a pay-method
 * chooser, plus a separate spend confirmation. showChoosePayDialog decides from stored preferences
 * whether to run BindDialog first; either way it ends in showChooseDialog. The chooser lists
 * labels from payTypes as radio buttons, records the checked index in chooseIndex, and asks the
 * server for coin and voucher counts to fill iconTip. On pay, getPayType turns the index into a
 * numeric type code for the callback. confirmDialog is independent and shows a count with confirm
 * or cancel.
 */
package cn.galsavo.core.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.BindForPayHandler;
import cn.galsavo.core.handler.ConfirmDialogCallback;
import cn.galsavo.core.handler.PayDialogCallback;
import cn.galsavo.core.widget.MyRadioGroup;
import cn.galsavo.core.widget.MyRadioGroup.OnCheckedChangeListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class DialogForPay
{

	private final String GREEN = "#66dec3";
	private final float fontSize = 15;

	private Dialog confirmDialog;
	private Context bindDialogContext;

	private Dialog chooseDialog;
	private BindDialog mBindDialog;
	/**
	 * Static, so every instance shares one client, built from the context of the first instance
	 * constructed.
	 */
	private static MyHttpClient client = null;
	/**
	 * Radio id of the checked option; radio ids equal their index in payTypes, so this indexes
	 * that array. Reset to 0 each time the chooser is rebuilt.
	 */
	private int chooseIndex;

	/**
	 * Label order decides both display order and, through getPayType, the type code sent back; the
	 * three-entry form drops the second label of the four-entry form.
	 */
	private String[] payTypes;
	private TextView iconTip;
	private TextView mPayTip;

	public DialogForPay(Context context)
	{
		// Decided once per instance, so the option list does not change for this object after
		// construction.
		if (Tools.isWeixinAvilible(context))
			payTypes = new String[] { "支付宝", "微信", "竹子", "代金券" };
		else
			payTypes = new String[] { "支付宝", "竹子", "代金券" };
		if (client == null)
			client = new MyHttpClient(context);
	}

	/**
	 * Reuses one BindDialog per instance; it is built from bindDialogContext, so
	 * showChoosePayDialog must set that field before this runs.
	 */
	private void showBind(final BindForPayHandler callback)
	{// 显示绑定
		if (mBindDialog == null)
		{
			mBindDialog = new BindDialog(bindDialogContext);
		}
		mBindDialog.showDialogForPay(callback);
	}

	public void showChoosePayDialog(final Context mContext, final boolean isBuyPanda, final PayDialogCallback mPayDialogCallback)
	{
		bindDialogContext = mContext;

		String isBind = SharedPreferUtil.read(mContext, "is_bind");
		String bindMobile = SharedPreferUtil.read(mContext, "bind_number");
		String bindSwitch = SharedPreferUtil.read(mContext, "bind_switch");

		Log.e("paydev_aa", "111 isBind="+isBind+" bindMobile="+bindMobile+" bindSwitch="+bindSwitch);

		// Parsed as (no is_bind AND no usable bind_number) OR bind_switch is "true". Example:
		// is_bind empty and bind_number "null" shows binding; once is_bind is written below, later
		// calls skip it unless the switch is "true".
		if (TextUtils.isEmpty(isBind) && (TextUtils.isEmpty(bindMobile) || bindMobile.contains("null")) || (!TextUtils.isEmpty(bindSwitch) && bindSwitch.equals("true")))
		{
			// Written before the bind dialog opens, so the flag is set even if the user cancels
			// binding.
			SharedPreferUtil.write(mContext, "is_bind", "true");
			showBind(new BindForPayHandler()
			{

				@Override
				public void finish()
				{
					// Finishing and cancelling both continue to the chooser, so binding never
					// blocks payment.
					showChooseDialog(mContext, isBuyPanda, mPayDialogCallback);
				}

				@Override
				public void cancel()
				{
					showChooseDialog(mContext, isBuyPanda, mPayDialogCallback);
				}
			});
		}
		else
		{
			showChooseDialog(mContext, isBuyPanda, mPayDialogCallback);
		}
	}

	public void showChooseDialog(final Context mContext, final boolean isBuyPanda, final PayDialogCallback mPayDialogCallback)
	{
		// If a chooser is already showing, the call does nothing: no second dialog, no new
		// callback wiring.
		if (chooseDialog == null || !chooseDialog.isShowing())
		{
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Half of the longer screen side, e.g. 1920x1080 gives 960 px, so the width is the
			// same in portrait and landscape.
			int dialog_w = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);

			chooseDialog = new Dialog(mContext);
			chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Not cancelable, so only the close or pay buttons end it, and each reports to the
			// callback.
			chooseDialog.setCancelable(false);

			LinearLayout rootView = new LinearLayout(mContext);
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);

			LinearLayout rootLayout = new LinearLayout(mContext);
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			// icon
			RelativeLayout iconLayout = new RelativeLayout(mContext);
			iconLayout.setPadding(0, 0, 0, 10);

			TextView title = new TextView(mContext);
			title.setText("支付方式");
			title.setTextSize(fontSize + 5);
			title.setTextColor(Color.BLACK);
			iconLayout.addView(title);
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLayoutParams.setMargins(0, 50, 0, 20);

			ImageButton backBtn = new ImageButton(mContext);
			backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
			backBtn.setPadding(5, 5, 5, 5);
			iconLayout.addView(backBtn);
			RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconLayoutParams.height = 85;
			iconLayoutParams.width = 85;

			rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// line
			LinearLayout lineLayout = new LinearLayout(mContext);
			rootLayout.addView(lineLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			lineLayout.setBackgroundColor(Color.GRAY);

			rootLayout.setPadding(10, 10, 10, 10);

			LinearLayout inputLayout = new LinearLayout(mContext);
			inputLayout.setOrientation(LinearLayout.HORIZONTAL);

			int length = payTypes.length;
			if (isBuyPanda)
			{
				// Hides the last two labels. With four labels only the first two show; with three,
				// only the first remains.
				length = length - 2;
			}
			MyRadioGroup radioGroup = new MyRadioGroup(mContext);

			// 支付水平layout
			LinearLayout radioGroupView = new LinearLayout(mContext);
			radioGroupView.setOrientation(LinearLayout.HORIZONTAL);
			// 左侧垂直layout，第一、第三等项入左，第二、第四等项入右
			LinearLayout leftView = new LinearLayout(mContext);
			leftView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams leftViewLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			radioGroupView.addView(leftView, leftViewLp);
			// 右侧垂直layout
			LinearLayout rightView = new LinearLayout(mContext);
			rightView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams rightViewLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			radioGroupView.addView(rightView, rightViewLp);

			for (int i = 0; i < length; i++)
			{
				RadioButton rb = new RadioButton(mContext);
				StateListDrawable drawable = createDrawableSelector(mContext);
				if (drawable != null)
				{
					rb.setButtonDrawable(drawable);
				}
				rb.setText(payTypes[i]);
				rb.setTextSize(fontSize);
				rb.setTextColor(Color.BLACK);
				rb.setId(i);
				rb.setChecked(i == 0);
				// Index 0 and 2 go to the left column, 1 and 3 to the right, filling two
				// equal-weight columns row by row.
				if (i % 2 == 0)
				{// 双数靠左
					leftView.addView(rb, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				else
				{// 单数靠右
					rightView.addView(rb, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				// Cast is valid because addView just attached LinearLayout params to the button.
				LinearLayout.LayoutParams rbLp = (LayoutParams) rb.getLayoutParams();
				rbLp.setMargins(0, 20, 0, 0);
			}
			radioGroup.addView(radioGroupView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			inputLayout.addView(radioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Matches the button checked by default at index 0, since the listener fires only on a
			// change.
			chooseIndex = 0;

			rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams inputLayoutLp = (LayoutParams) inputLayout.getLayoutParams();
			inputLayoutLp.setMargins(20, 20, 20, 0);

			iconTip = new TextView(mContext);
			iconTip.setText("剩余");
			iconTip.setGravity(Gravity.CENTER_HORIZONTAL);
			iconTip.setTextSize(fontSize - 5);
			iconTip.setTextColor(Color.GRAY);
			rootLayout.addView(iconTip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Hidden until getUserInfo gets a valid reply; INVISIBLE keeps its space so the layout
			// does not jump.
			iconTip.setVisibility(View.INVISIBLE);

			// Request starts before the dialog is shown; the reply reaches this dialog's tip only
			// through the iconTip field.
			getUserInfo(mContext);

			LinearLayout buttonLayout = new LinearLayout(mContext);
			Button payButton = new Button(mContext);
			payButton.setText("支付");
			payButton.setTextSize(fontSize);
			payButton.setPadding(0, 5, 0, 5);
			GradientDrawable payButtonGd = new GradientDrawable();
			payButtonGd.setColor(Color.parseColor(GREEN));
			payButtonGd.setCornerRadius(30);
			payButtonGd.setStroke(1, Color.parseColor(GREEN));
			payButton.setBackgroundDrawable(payButtonGd);

			buttonLayout.addView(payButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90));
			LinearLayout.LayoutParams payButtonLp = (LayoutParams) payButton.getLayoutParams();
			payButtonLp.setMargins(150, 50, 150, 50);
			rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LayoutParams.WRAP_CONTENT));

			chooseDialog.setContentView(rootView);

			chooseDialog.show();

			backBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					chooseDialog.dismiss();
					mPayDialogCallback.cancelButtonCallback();
				}
			});

			payButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					chooseDialog.dismiss();
					// Passes the type code, not the index; getPayType does the mapping.
					mPayDialogCallback.payButtonCallback(getPayType(chooseIndex));
				}
			});

			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(MyRadioGroup group, int checkedId)
				{
					chooseIndex = checkedId;

					Log.e("paydev", "chooseIndex=" + chooseIndex);
				}
			});
		}
	}

	// 设置支付单选按钮图标选择器
	private StateListDrawable createDrawableSelector(Context context)
	{
		StateListDrawable drawable = null;
		try
		{
			Drawable[] drawables = new Drawable[4];
			Drawable checked = context.getResources().getDrawable(android.R.drawable.radiobutton_on_background);
			Drawable unchecked = context.getResources().getDrawable(android.R.drawable.radiobutton_off_background);
			Drawable disabled = context.getResources().getDrawable(android.R.drawable.radiobutton_off_background);
			drawables[0] = disabled;
			drawables[1] = checked;
			drawables[2] = checked;
			drawables[3] = checked;
			drawable = new StateListDrawable();

			int state_pressed = android.R.attr.state_pressed;
			int state_checked = android.R.attr.state_checked;
			int state_focused = android.R.attr.state_focused;
			int state_enabled = android.R.attr.state_enabled;
			// disabled
			drawable.addState(new int[] { -state_enabled }, drawables[0]);
			// checked
			drawable.addState(new int[] { state_checked }, drawables[1]);
			// pressed
			drawable.addState(new int[] { state_pressed }, drawables[2]);
			// focused
			drawable.addState(new int[] { state_focused }, drawables[3]);
			// default
			drawable.addState(new int[] {}, unchecked);
		}
		catch (Exception e)
		{
			drawable = null;
		}
		return drawable;
	}

	// 获取用户信息
	private void getUserInfo(final Context context)
	{
		String appno = Tools.getAppNo(context);
		String userId = SharedPreferUtil.read(context, "user_id");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("app_no").append("=").append(appno).append("&user_id=").append(userId);
		client.postForm(Request.Method.POST, Config.getUserCenter(), stringBuffer, new MyHttpResponseHandler()
		{

			@Override
			public void onSuccess(final String response)
			{
				// Writes to whichever iconTip the field holds when the reply arrives, i.e. the
				// most recently built chooser.
				if (iconTip != null)
					iconTip.post(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								JSONObject jo = new JSONObject(response);
								int resultCode = jo.getInt("resultCode");
								JSONObject dataObj = jo.getJSONObject("data");
								// Only resultCode 100 shows the counts; other codes, missing keys
								// or bad JSON leave the tip hidden, since the exception is
								// swallowed.
								if (resultCode == 100 && dataObj != null)
								{
									int coinCount = dataObj.getInt("coin_count");
									int couponCount = dataObj.getInt("coupon_count");
									iconTip.setText("剩余竹子" + coinCount + "个，剩余代金券" + couponCount + "张");
									iconTip.setVisibility(View.VISIBLE);
								}
							}
							catch (Exception e)
							{
							}
						}
					});
			}

			// Failures are ignored; the tip just stays invisible.
			@Override
			public void onFailure(VolleyError error, String errMsg)
			{

			}
		});
	}

	/**
	 * Builds a new non-cancelable dialog on each call, replacing the field; type picks the message
	 * wording and count is shown as given.
	 */
	public void confirmDialog(final Context mContext, final int count, final int type, final ConfirmDialogCallback mConfirmDialogCallback)
	{
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int dialog_w = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);

		confirmDialog = new Dialog(mContext);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		confirmDialog.setCancelable(false);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setPadding(5, 5, 5, 5);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#ffffff"));
		gd.setCornerRadius(30);
		gd.setStroke(1, Color.parseColor(GREEN));
		rootView.setBackgroundDrawable(gd);

		LinearLayout rootLayout = new LinearLayout(mContext);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// icon
		RelativeLayout iconLayout = new RelativeLayout(mContext);
		iconLayout.setPadding(0, 0, 0, 10);

		TextView title = new TextView(mContext);
		title.setText("友情提示");
		title.setTextColor(Color.BLACK);
		title.setTextSize(fontSize + 5);
		iconLayout.addView(title);
		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(0, 50, 0, 20);

		ImageButton backBtn = new ImageButton(mContext);
		backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		backBtn.setPadding(5, 5, 5, 5);
		iconLayout.addView(backBtn);
		RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLayoutParams.height = 85;
		iconLayoutParams.width = 85;

		rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// line
		LinearLayout lineLayout = new LinearLayout(mContext);
		rootLayout.addView(lineLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		lineLayout.setBackgroundColor(Color.GRAY);

		rootLayout.setPadding(10, 10, 10, 10);

		LinearLayout inputLayout = new LinearLayout(mContext);
		inputLayout.setOrientation(LinearLayout.VERTICAL);

		TextView info = new TextView(mContext);
		// Type 5 is the code getPayType gives the voucher label, so the voucher wording follows
		// that code; every other type uses the coin wording.
		if (type == 5) // 代金券
			info.setText("本次购买需要消耗" + count + "代金券，请确认是否支付？");
		else
			info.setText("本次购买需要消耗" + count + "竹子，请确认是否支付？");
		info.setTextColor(Color.BLACK);
		info.setTextSize(fontSize + 5);
		info.setPadding(20, 30, 20, 30);
		info.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		infoLayoutParams.gravity = Gravity.CENTER;
		inputLayout.addView(info, infoLayoutParams);

		rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams inputLayoutLp = (LayoutParams) inputLayout.getLayoutParams();
		inputLayoutLp.setMargins(20, 20, 20, 0);

		LinearLayout buttonLayout = new LinearLayout(mContext);
		Button payButton = new Button(mContext);
		payButton.setText("确定");
		payButton.setTextColor(Color.BLACK);
		payButton.setTextSize(fontSize);
		payButton.setPadding(0, 5, 0, 5);
		GradientDrawable payButtonGd = new GradientDrawable();
		payButtonGd.setColor(Color.parseColor(GREEN));
		payButtonGd.setCornerRadius(30);
		payButtonGd.setStroke(1, Color.parseColor(GREEN));
		payButton.setBackgroundDrawable(payButtonGd);

		buttonLayout.addView(payButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90));
		LinearLayout.LayoutParams payButtonLp = (LayoutParams) payButton.getLayoutParams();
		payButtonLp.setMargins(150, 50, 150, 50);
		rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LayoutParams.WRAP_CONTENT));

		confirmDialog.setContentView(rootView);

		confirmDialog.show();

		backBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				confirmDialog.dismiss();
				// Cleared so a later call starts clean; both buttons dismiss before running the
				// callback.
				confirmDialog = null;
				mConfirmDialogCallback.cancel();
			}
		});

		payButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				confirmDialog.dismiss();
				confirmDialog = null;
				mConfirmDialogCallback.confirm();
			}
		});
	}

	/**
	 * An index past the array falls back to the first label; a label matching none of the branches
	 * yields 0.
	 */
	private int getPayType(int chooseIndex)
	{
		String payType = payTypes[0];
		if (chooseIndex < payTypes.length)
		{
			// Codes follow the label, not the index: with four labels index 1 gives 3, with three
			// labels index 1 gives 4.
			payType = payTypes[chooseIndex];
		}
		int type = 0;
		if (payType.equals("支付宝支付") || payType.equals("支付宝"))
		{// 支付宝支付
			type = 0;
		}
		else if (payType.equals("微信支付") || payType.equals("微信"))
		{// 微信支付
			type = 3;
		}
		else if (payType.equals("竹子支付") || payType.equals("竹子"))
		{// 竹子支付
			type = 4;
		}
		else if (payType.equals("代金券"))
		{// 代金券支付
			type = 5;
		}
		return type;
	}
}
