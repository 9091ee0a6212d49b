/*
 * Runs a dialog that binds a mobile number to the account, or unbinds it, using a text code; all
 * views are built in code. The buttons only post message codes to the shared handler, which then
 * runs the matching request method on its looper. Each request shows a spinner created on demand,
 * calls PaySDKCoreService, and turns the JSON reply into a success or failure message that the
 * same handler shows as a toast and, on success, uses to close the dialog. Two CountDownTimers run
 * a sixty-second resend countdown on the code buttons, also by posting messages whose arg1 picks
 * the step. An optional BindForPayHandler, set only by showDialogForPay, gets finish() after a
 * successful bind and cancel() when the close button is used.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.BindForPayHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Holds one dialog at a time. The fields that point at views are replaced each time a dialog is
 * built, and in unbind mode the bind-mode fields keep whatever the last bind dialog put in them.
 */
@SuppressLint("HandlerLeak") public class BindDialog {
	
	/**
	 * Context used to build every view, toast and dialog, and passed to each service call.
	 */
	private Context mContext;
	/**
	 * The dialog built last. It is null until the first show call and is kept after dismissal, so
	 * isShowing() can decide whether a new one must be built.
	 */
	private Dialog bindDialog;
	/**
	 * Accent colour for every outline, button fill and the pay tip text.
	 */
	private final String GREEN = "#66dec3";
	private final float FONTSIZE = 15;
	private EditText passwordEditText;
	private EditText mobileEditText;
	/**
	 * Code field of the bind layout, read by bind().
	 */
	private EditText verEditText;
	/**
	 * Code field of the unbind layout, read by unbind(). It exists only after an unbind dialog has
	 * been built.
	 */
	private EditText unbindVerEditText;
	private Button verifyCodeButton;
	private Button unbindCodeButton;
	/**
	 * One spinner shared by whichever request is running. Every result case dismisses it and sets
	 * it back to null, so the next request builds a fresh one.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Countdown length in seconds. It sets the first "N秒后重新获取" text, and times 1000 it gives each
	 * timer's total duration in milliseconds.
	 */
	final int verCodeTime = 60;//验证码倒计时时间
	
	/**
	 * Message codes for what. The request codes 0, 3, 6 and 13 tell the handler to start an
	 * operation. The success and fail codes carry the toast text in obj. Codes 9 and 10 carry
	 * countdown steps selected by arg1. The switch only needs each value to be distinct, not in
	 * order.
	 */
	private static final int HANDLER_UNBIND = 0;
	private static final int HANDLER_UNBIND_SUCCESS = 1;
	private static final int HANDLER_UNBIND_FAIL = 2;
	private static final int HANDLER_BIND = 3;//绑定
	private static final int HANDLER_BIND_SUCCESS = 4;
	private static final int HANDLER_BIND_FAIL = 5;
	private static final int HANDLER_BIND_VER = 6;//获取绑定验证码
	private static final int HANDLER_BIND_VER_SUCCESS = 7;
	private static final int HANDLER_BIND_VER_FAIL = 8;
	private static final int HANDLER_REGIST_UPDATECOUNT = 9;
	private static final int HANDLER_UNBIND_UPDATECOUNT = 10;//解绑验证码倒计时
	
	private static final int HANDLER_UNBIND_VER = 13;//获取解绑验证码
	private static final int HANDLER_UNBIND_VER_SUCCESS = 11;
	private static final int HANDLER_UNBIND_VER_FAIL = 12;
	
	/**
	 * Set only by showDialogForPay and cleared by showDialog. When non-null it gets finish() after
	 * a successful bind and cancel() when the pay dialog's close button is pressed.
	 */
	private BindForPayHandler mBindForPayHandler;
	
	/**
	 * Only stores the context. The handler and both timers are created by field initializers
	 * during construction, and new Handler() binds to the constructing thread's Looper, so
	 * construct this on a thread that has one, such as the UI thread.
	 */
	public BindDialog(Context context){
		mContext = context;
	}
	
	/**
	 * Builds and shows a bind layout (phone, code, 绑定) when isBind is true, or an unbind layout
	 * (code only, 解绑) otherwise. It does nothing while the last dialog is still showing, so
	 * repeated calls cannot stack dialogs.
	 */
	public void showDialog(boolean isBind){
		if(bindDialog == null || !bindDialog.isShowing()){
			// 普通的绑定/解绑不属于支付流程，不回调之前支付流程的 handler
			mBindForPayHandler = null;
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// The width is half of the longer screen side, so it is the same in portrait and
			// landscape. For a 1080x1920 display that is 1920 * 0.5 = 960 px.
			int dialog_w = (int)((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);
			bindDialog = new Dialog(mContext);
			bindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			bindDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Back and outside touches do not close the dialog. The close button or a successful
			// bind or unbind are the ways it goes away.
			bindDialog.setCancelable(false);
			
			LinearLayout rootView = new LinearLayout(mContext);
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			// Rounded white card with a one-pixel green outline. The window background was made
			// transparent above, so only these rounded corners show.
			rootView.setBackgroundDrawable(gd);
			
			LinearLayout rootLayout = new LinearLayout(mContext);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout iconLayout = new RelativeLayout(mContext);
			iconLayout.setPadding(0, 0, 0, 10);
			
			TextView title = new TextView(mContext);
			title.setText(isBind?"绑定账号":"解绑账号");
			title.setTextColor(Color.BLACK);
			title.setTextSize(20);
			
			iconLayout.addView(title);
			// This cast works because addView gave the title default RelativeLayout params.
			// Reading them must come after addView, since before that getLayoutParams() returns
			// null.
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLayoutParams.setMargins(0, 50, 0, 20);
			
			ImageButton backBtn = new ImageButton(mContext);
			backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
			backBtn.setPadding(5, 5, 5, 5);
			
			iconLayout.addView(backBtn);
			// The close button is 85x85 raw pixels, not scaled for density, and pinned to the
			// right edge while the title stays centred.
			RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)backBtn.getLayoutParams();
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconLayoutParams.height = 85;
			iconLayoutParams.width = 85;
			
			rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout lineLayout = new LinearLayout(mContext);
			// 定义子View布局参数
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// A grey view one pixel high acts as the divider under the title row.
			rootLayout.addView(lineLayout, lineLayoutParams);
			
			lineLayout.setBackgroundColor(Color.GRAY);
			rootLayout.setPadding(10, 10, 10, 10);
			
			// Bind mode. This also points mobileEditText, verEditText and verifyCodeButton at the
			// new views, which bind(), bindVer() and the bind countdown read later.
			if(isBind){
				LinearLayout inputLayout = new LinearLayout(mContext);
				inputLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout numberLayout = new LinearLayout(mContext);
				numberLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView info = new TextView(mContext);
				info.setText("手机号");
				info.setTextSize(FONTSIZE);
				info.setTextColor(Color.BLACK);
				info.setGravity(Gravity.LEFT);
				// 定义子View布局参数
				LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				infoLayoutParams.gravity = Gravity.CENTER;
				infoLayoutParams.setMargins(0, 10, 0, 10);
				numberLayout.addView(info, infoLayoutParams);

				mobileEditText = new EditText(mContext);
				mobileEditText.setSingleLine(true);
				mobileEditText.setTextColor(Color.BLACK);
				mobileEditText.setPadding(15, 15, 15, 15);
	            mobileEditText.setBackgroundColor(Color.TRANSPARENT);  //设置透明背景  
				mobileEditText.setTextSize(FONTSIZE);
				mobileEditText.setTextColor(Color.BLACK);
				GradientDrawable mobileEditTextGD = new GradientDrawable();
				mobileEditTextGD.setColor(Color.TRANSPARENT);
				mobileEditTextGD.setCornerRadius(30);
				mobileEditTextGD.setStroke(1, Color.parseColor(GREEN));
			    mobileEditText.setBackgroundDrawable(mobileEditTextGD);
			    mobileEditText.setGravity(Gravity.CENTER_VERTICAL);
			    mobileEditText.setMaxLines(1);
			    LinearLayout.LayoutParams countEdittextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				countEdittextLP.setMargins(10, 0, 10, 10);
			    numberLayout.addView(mobileEditText, countEdittextLP);
				
			    // 定义子View布局参数
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				inputLayout.addView(numberLayout, layoutParams);
				// The margin is set on the params object already attached to numberLayout, so
				// changing it after addView still takes effect at the next layout.
				layoutParams = (LinearLayout.LayoutParams)numberLayout.getLayoutParams();
				layoutParams.setMargins(20, 20, 20, 20);
			    
				//验证码
				LinearLayout verifyLayout = new LinearLayout(mContext);
				verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
				verEditText = new EditText(mContext);
				verEditText.setSingleLine(true);
				verEditText.setPadding(15, 15, 15, 15);
				verEditText.setBackgroundColor(Color.TRANSPARENT);  //设置透明背景  
				verEditText.setHint("验证码");
				verEditText.setHintTextColor(Color.GRAY);
				verEditText.setTextColor(Color.BLACK);
				verEditText.setTextSize(FONTSIZE);
				verEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				verifyLayout.addView(verEditText);
				GradientDrawable verEditTextGD = new GradientDrawable();
				verEditTextGD.setColor(Color.TRANSPARENT);
				verEditTextGD.setCornerRadius(30);
				verEditTextGD.setStroke(1, Color.parseColor(GREEN));
				verEditText.setBackgroundDrawable(verEditTextGD);
				LinearLayout.LayoutParams verifyCodeEditTextLp = (LinearLayout.LayoutParams)verEditText.getLayoutParams();
				verifyCodeEditTextLp.setMargins(20, 0, 20, 0);
				// In the horizontal row the code field (weight 2) and the button (weight 1) split
				// the spare width 2:1. For example, 600 px spare gives the field 400 and the
				// button 200 on top of their wrap-content widths.
				verifyCodeEditTextLp.weight = 2.0f;
				
				verifyCodeButton = new Button(mContext);
				verifyCodeButton.setText("获取验证码");
				verifyCodeButton.setTextSize(FONTSIZE);
				verifyCodeButton.setPadding(0, 5, 0, 5);
				GradientDrawable verifyCodeButtonGd = new GradientDrawable();
				verifyCodeButtonGd.setColor(Color.parseColor(GREEN));
				verifyCodeButtonGd.setCornerRadius(30);
				verifyCodeButtonGd.setStroke(1, Color.parseColor(GREEN));
				verifyCodeButton.setBackgroundDrawable(verifyCodeButtonGd);
				verifyLayout.addView(verifyCodeButton);
				
				LinearLayout.LayoutParams verifyCodeButtonLp = (LinearLayout.LayoutParams)verifyCodeButton.getLayoutParams();
				verifyCodeButtonLp.setMargins(0, 0, 20, 0);
				// The height is a raw pixel count, matching the 90 px submit button below.
				verifyCodeButtonLp.height = 90;
				verifyCodeButtonLp.weight = 1.0f;
				
				inputLayout.addView(verifyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutParams = (LinearLayout.LayoutParams)verifyLayout.getLayoutParams();
				layoutParams.setMargins(20, 20, 20, 20);
				
				rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutParams = (LinearLayout.LayoutParams)inputLayout.getLayoutParams();
				layoutParams.setMargins(20, 20, 20, 0);
				
				LinearLayout buttonLayout = new LinearLayout(mContext);
				Button submitButton = new Button(mContext);
				submitButton.setText("绑定");
				submitButton.setTextSize(FONTSIZE);
				submitButton.setPadding(0, 5, 0, 5);
				GradientDrawable payButtonGd = new GradientDrawable();
				payButtonGd.setColor(Color.parseColor(GREEN));
				payButtonGd.setCornerRadius(30);
				payButtonGd.setStroke(1, Color.parseColor(GREEN));
				submitButton.setBackgroundDrawable(payButtonGd);
				buttonLayout.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90));
				
				LinearLayout.LayoutParams payButtonLp = (LinearLayout.LayoutParams)submitButton.getLayoutParams();
				// Side margins of 150 px narrow the submit button inside the dialog width; on a
				// narrow dialog they take a large share of it.
				payButtonLp.setMargins(150, 50, 150, 50);
				rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				// Only the inner column gets the computed width. The outer rootView wraps around
				// it plus its 5 px padding.
				rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT));
			
				// The click listeners only post a message, so bind() and bindVer() run from
				// handleMessage on the handler's looper rather than inside the click callback.
				submitButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								handler.sendEmptyMessage(HANDLER_BIND);
							}
						});
				
				verifyCodeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.sendEmptyMessage(HANDLER_BIND_VER);
					}
				});
				
			}else{
				
				// Unbind mode shows only a code field and its button. No phone number is asked
				// for, and the bind-mode fields are left as they were.
				LinearLayout inputLayout = new LinearLayout(mContext);
				inputLayout.setOrientation(LinearLayout.VERTICAL);
				//验证码
				LinearLayout verifyLayout = new LinearLayout(mContext);
				verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
				unbindVerEditText = new EditText(mContext);
				unbindVerEditText.setSingleLine(true);
				unbindVerEditText.setPadding(15, 15, 15, 15);
				unbindVerEditText.setBackgroundColor(Color.TRANSPARENT);  //设置透明背景  
				unbindVerEditText.setHint("验证码");
				unbindVerEditText.setHintTextColor(Color.GRAY);
				unbindVerEditText.setTextColor(Color.BLACK);
				unbindVerEditText.setTextSize(FONTSIZE);
				unbindVerEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				verifyLayout.addView(unbindVerEditText);
				GradientDrawable verEditTextGD = new GradientDrawable();
				verEditTextGD.setColor(Color.TRANSPARENT);
				verEditTextGD.setCornerRadius(30);
				verEditTextGD.setStroke(1, Color.parseColor(GREEN));
				unbindVerEditText.setBackgroundDrawable(verEditTextGD);
				LinearLayout.LayoutParams verifyCodeEditTextLp = (LinearLayout.LayoutParams)unbindVerEditText.getLayoutParams();
				verifyCodeEditTextLp.setMargins(20, 0, 20, 0);
				// Here the field and the button both have weight 1, so the spare width splits
				// evenly, unlike the 2:1 split in bind mode.
				verifyCodeEditTextLp.weight = 1.0f;
				
				unbindCodeButton = new Button(mContext);
				unbindCodeButton.setText("获取验证码");
				unbindCodeButton.setTextSize(FONTSIZE);
				unbindCodeButton.setPadding(0, 5, 0, 5);
				GradientDrawable verifyCodeButtonGd = new GradientDrawable();
				verifyCodeButtonGd.setColor(Color.parseColor(GREEN));
				verifyCodeButtonGd.setCornerRadius(30);
				verifyCodeButtonGd.setStroke(1, Color.parseColor(GREEN));
				unbindCodeButton.setBackgroundDrawable(verifyCodeButtonGd);
				verifyLayout.addView(unbindCodeButton);
				
				LinearLayout.LayoutParams verifyCodeButtonLp = (LinearLayout.LayoutParams)unbindCodeButton.getLayoutParams();
				verifyCodeButtonLp.setMargins(0, 0, 20, 0);
				verifyCodeButtonLp.height = 90;
				verifyCodeButtonLp.weight = 1.0f;
				
				inputLayout.addView(verifyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)verifyLayout.getLayoutParams();
				layoutParams.setMargins(20, 20, 20, 20);
								
				rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams)inputLayout.getLayoutParams();
				inputLayoutLp.setMargins(20, 20, 20, 0);
				
				LinearLayout buttonLayout = new LinearLayout(mContext);
				Button submitButton = new Button(mContext);
				submitButton.setText("解绑");
				submitButton.setTextSize(FONTSIZE);
				submitButton.setPadding(0, 5, 0, 5);
				GradientDrawable payButtonGd = new GradientDrawable();
				payButtonGd.setColor(Color.parseColor(GREEN));
				payButtonGd.setCornerRadius(30);
				payButtonGd.setStroke(1, Color.parseColor(GREEN));
				submitButton.setBackgroundDrawable(payButtonGd);
				buttonLayout.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90));
				
				LinearLayout.LayoutParams payButtonLp = (LinearLayout.LayoutParams)submitButton.getLayoutParams();
				payButtonLp.setMargins(150, 50, 150, 50);
				rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.sendEmptyMessage(HANDLER_UNBIND);
					}
				});
				
				unbindCodeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.sendEmptyMessage(HANDLER_UNBIND_VER);
					}
				});
				
			}
			
			// Content is set before show(). The close listener below is attached to a view already
			// in the shown window.
			bindDialog.setContentView(rootView);
			bindDialog.show();
			
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing leaves bindDialog non-null but not showing, which lets the next
					// show call build a new dialog.
					bindDialog.dismiss();
				}
			});
			// Cancels any countdown left from an earlier dialog and posts a reset one second
			// later, so the new code buttons end up enabled with their default text. A tick
			// already queued runs first and the delayed reset overwrites it.
			finishVerCount();
			finishUnbindCount();
		}
	}
	
	/**
	 * Builds the bind layout for a payment flow, with a tip line and a close icon loaded by
	 * Picasso. The pay handler is stored before the showing check, so a call while a dialog is
	 * already open only changes which handler gets finish() or cancel().
	 */
	public void showDialogForPay(BindForPayHandler bindForPayHandler){
		mBindForPayHandler = bindForPayHandler;
		
		if(bindDialog == null || !bindDialog.isShowing()){
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Same half-of-the-longer-side width as showDialog, e.g. 960 px on a 1080x1920
			// display.
			int dialog_w = (int)((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);
			bindDialog = new Dialog(mContext);
			bindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			bindDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			bindDialog.setCancelable(false);
			
			LinearLayout rootView = new LinearLayout(mContext);
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);
			
			LinearLayout rootLayout = new LinearLayout(mContext);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout iconLayout = new RelativeLayout(mContext);
			iconLayout.setPadding(0, 0, 0, 10);
			
			TextView title = new TextView(mContext);
			title.setText("绑定账号");
			title.setTextColor(Color.BLACK);
			title.setTextSize(20);
			
			iconLayout.addView(title);
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLayoutParams.setMargins(0, 50, 0, 20);
			
			ImageButton backBtn = new ImageButton(mContext);
			backBtn.setBackgroundResource(Color.parseColor("#00000000"));
			backBtn.setPadding(10, 10, 10, 10);
			backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			
			iconLayout.addView(backBtn);
			RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)backBtn.getLayoutParams();
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconLayoutParams.height = 85;
			iconLayoutParams.width = 85;
			
			// Picasso fetches the close icon in the background and sets it into backBtn when it
			// arrives. The click listener set below works whether or not the image has loaded.
			Picasso.with(mContext).load("https://cdn.example/image/close_button.png").into(backBtn);
			
			rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout lineLayout = new LinearLayout(mContext);
			// 定义子View布局参数
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			rootLayout.addView(lineLayout, lineLayoutParams);
			
			lineLayout.setBackgroundColor(Color.GRAY);
			rootLayout.setPadding(10, 10, 10, 10);
			
			// Only the pay variant shows this prompt above the inputs.
			TextView tip = new TextView(mContext);
			tip.setText("您的账号未绑定手机号码，为方便找回账户，建议先绑定");
			tip.setTextColor(Color.parseColor("#66dec3"));
			tip.setGravity(Gravity.CENTER);
			tip.setTextSize(10);
			rootLayout.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout inputLayout = new LinearLayout(mContext);
			inputLayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout numberLayout = new LinearLayout(mContext);
			numberLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView info = new TextView(mContext);
			info.setText("手机号");
			info.setTextSize(FONTSIZE);
			info.setTextColor(Color.BLACK);
			info.setGravity(Gravity.LEFT);
			// 定义子View布局参数
			LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			infoLayoutParams.gravity = Gravity.CENTER;
			infoLayoutParams.setMargins(0, 10, 0, 10);
			numberLayout.addView(info, infoLayoutParams);

			// This rebinds the same fields as bind mode in showDialog, so bind() and the bind
			// countdown work the same way for both dialogs.
			mobileEditText = new EditText(mContext);
			mobileEditText.setSingleLine(true);
			mobileEditText.setTextColor(Color.BLACK);
			mobileEditText.setPadding(15, 15, 15, 15);
            mobileEditText.setBackgroundColor(Color.TRANSPARENT);  //设置透明背景  
			mobileEditText.setTextSize(FONTSIZE);
			mobileEditText.setTextColor(Color.BLACK);
			GradientDrawable mobileEditTextGD = new GradientDrawable();
			mobileEditTextGD.setColor(Color.TRANSPARENT);
			mobileEditTextGD.setCornerRadius(30);
			mobileEditTextGD.setStroke(1, Color.parseColor(GREEN));
		    mobileEditText.setBackgroundDrawable(mobileEditTextGD);
		    mobileEditText.setGravity(Gravity.CENTER_VERTICAL);
		    mobileEditText.setMaxLines(1);
		    LinearLayout.LayoutParams countEdittextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			countEdittextLP.setMargins(10, 0, 10, 10);
		    numberLayout.addView(mobileEditText, countEdittextLP);
			
		    // 定义子View布局参数
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			inputLayout.addView(numberLayout, layoutParams);
			layoutParams = (LinearLayout.LayoutParams)numberLayout.getLayoutParams();
			layoutParams.setMargins(20, 20, 20, 20);
		    
			//验证码
			LinearLayout verifyLayout = new LinearLayout(mContext);
			verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
			verEditText = new EditText(mContext);
			verEditText.setSingleLine(true);
			verEditText.setPadding(15, 15, 15, 15);
			verEditText.setBackgroundColor(Color.TRANSPARENT);  //设置透明背景  
			verEditText.setHint("验证码");
			verEditText.setHintTextColor(Color.GRAY);
			verEditText.setTextColor(Color.BLACK);
			verEditText.setTextSize(FONTSIZE);
			verEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			verifyLayout.addView(verEditText);
			GradientDrawable verEditTextGD = new GradientDrawable();
			verEditTextGD.setColor(Color.TRANSPARENT);
			verEditTextGD.setCornerRadius(30);
			verEditTextGD.setStroke(1, Color.parseColor(GREEN));
			verEditText.setBackgroundDrawable(verEditTextGD);
			LinearLayout.LayoutParams verifyCodeEditTextLp = (LinearLayout.LayoutParams)verEditText.getLayoutParams();
			verifyCodeEditTextLp.setMargins(20, 0, 20, 0);
			verifyCodeEditTextLp.weight = 2.0f;
			
			verifyCodeButton = new Button(mContext);
			verifyCodeButton.setText("获取验证码");
			verifyCodeButton.setTextSize(FONTSIZE);
			verifyCodeButton.setPadding(0, 5, 0, 5);
			GradientDrawable verifyCodeButtonGd = new GradientDrawable();
			verifyCodeButtonGd.setColor(Color.parseColor(GREEN));
			verifyCodeButtonGd.setCornerRadius(30);
			verifyCodeButtonGd.setStroke(1, Color.parseColor(GREEN));
			verifyCodeButton.setBackgroundDrawable(verifyCodeButtonGd);
			verifyLayout.addView(verifyCodeButton);
			
			LinearLayout.LayoutParams verifyCodeButtonLp = (LinearLayout.LayoutParams)verifyCodeButton.getLayoutParams();
			verifyCodeButtonLp.setMargins(0, 0, 20, 0);
			verifyCodeButtonLp.height = 90;
			verifyCodeButtonLp.weight = 1.0f;
			
			inputLayout.addView(verifyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams = (LinearLayout.LayoutParams)verifyLayout.getLayoutParams();
			layoutParams.setMargins(20, 20, 20, 20);
			
			rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams = (LinearLayout.LayoutParams)inputLayout.getLayoutParams();
			layoutParams.setMargins(20, 20, 20, 0);
			
			LinearLayout buttonLayout = new LinearLayout(mContext);
			Button submitButton = new Button(mContext);
			submitButton.setText("绑定");
			submitButton.setTextSize(FONTSIZE);
			submitButton.setPadding(0, 5, 0, 5);
			GradientDrawable payButtonGd = new GradientDrawable();
			payButtonGd.setColor(Color.parseColor(GREEN));
			payButtonGd.setCornerRadius(30);
			payButtonGd.setStroke(1, Color.parseColor(GREEN));
			submitButton.setBackgroundDrawable(payButtonGd);
			buttonLayout.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90));
			
			LinearLayout.LayoutParams payButtonLp = (LinearLayout.LayoutParams)submitButton.getLayoutParams();
			payButtonLp.setMargins(150, 50, 150, 50);
			rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT));
		
			// Uses the same message flow as the plain bind dialog. The difference is that
			// HANDLER_BIND_SUCCESS now finds a non-null pay handler to finish.
			submitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							handler.sendEmptyMessage(HANDLER_BIND);
						}
					});
			
			verifyCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.sendEmptyMessage(HANDLER_BIND_VER);
				}
			});
			bindDialog.setContentView(rootView);
			bindDialog.show();
			
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing ends the pay flow's bind step. The pay handler, if any, gets
					// cancel() after the dialog is dismissed.
					bindDialog.dismiss();
					if(mBindForPayHandler != null){
						mBindForPayHandler.cancel();
					}
				}
			});
			// Only the bind countdown is reset, because this layout has no unbind button. A
			// running unbind timer is left alone.
			finishVerCount();
		}
	}
	
	/**
	 * Checks both inputs and then submits the mobile number and code through rebindMobile. Every
	 * outcome of the callback, including a transport failure, comes back through handler as
	 * HANDLER_BIND_SUCCESS or HANDLER_BIND_FAIL, and the UI is touched only there.
	 */
	private void bind(){
		final String mobile = mobileEditText.getText().toString();
		// Only emptiness is checked; whether the number is well formed is not tested here.
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(mContext, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		final String ver = verEditText.getText().toString();
		if(TextUtils.isEmpty(ver)){
			Toast.makeText(mContext, "请正确输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Built again here because every result case sets the field to null after dismissing it.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在提交，请稍等...");
		}
		progressDialog.show();
		PaySDKCoreService.getInstance().rebindMobile(mContext, mobile, ver, new MyHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Message msg = handler.obtainMessage();
				try{
					JSONObject jo = new JSONObject(response);
					// getInt and getString throw if a key is missing or has the wrong type. A
					// reply therefore needs both resultCode and resultDesc, even on success, or it
					// ends in the catch as a generic failure.
					int resultCode = jo.getInt("resultCode");
					String resultDesc = jo.getString("resultDesc");
					// 100 is the success code. Any other value passes the server's resultDesc
					// through to the toast.
					if(resultCode == 100){
						msg.what = HANDLER_BIND_SUCCESS;
						msg.obj = "绑定成功";
						// The bound number is saved under "bind_number" only on success, before
						// the message is posted.
						SharedPreferUtil.write(mContext, "bind_number", mobile);
					}else{
						msg.what = HANDLER_BIND_FAIL;
						msg.obj = resultDesc;
					}
				}catch(Exception e){
					msg.what = HANDLER_BIND_FAIL;
					msg.obj = "系统错误，请重试";
				}
				// The send sits outside the try, so exactly one message goes out on every parse
				// path.
				msg.sendToTarget();
			}
			
			@Override
			public void onFailure(VolleyError error, String errMsg) {
				Message newMsg = handler.obtainMessage();
				newMsg.what = HANDLER_BIND_FAIL;
				newMsg.obj = "系统错误，请重试";
				newMsg.sendToTarget();
			}
		});
	}
	
	/**
	 * Asks for a bind code for the typed number. The countdown starts when the request is sent,
	 * before any reply, and only a failure reply stops it early.
	 */
	private void bindVer(){
		final String mobile = mobileEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(mContext, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
		}else{
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在提交，请稍等...");
			}
			progressDialog.show();
			// This posts arg1 = 1, so the button is disabled and the timer started when the
			// handler processes the message, which is after this method returns.
			startVerCount();
			PaySDKCoreService.getInstance().rebindVerCode(mContext, mobile, new MyHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Message msg = handler.obtainMessage();
					try{
						JSONObject jo = new JSONObject(response);
						int resultCode = jo.getInt("resultCode");
						String resultDesc = jo.getString("resultDesc");
						if(resultCode == 100){
							msg.what = HANDLER_BIND_VER_SUCCESS;
							msg.obj = "验证码发送成功，请注意查收短信";
						}else{
							msg.what = HANDLER_BIND_VER_FAIL;
							msg.obj = resultDesc;
						}
					}catch(Exception e){
						msg.what = HANDLER_BIND_VER_FAIL;
						msg.obj = "系统错误，请重试";
					}
					msg.sendToTarget();
				}
				
				@Override
				public void onFailure(VolleyError error, String errMsg) {
					Message newMsg = handler.obtainMessage();
					newMsg.what = HANDLER_BIND_VER_FAIL;
					newMsg.obj = "系统错误，请重试";
					newMsg.sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Asks for an unbind code without any user input. As in bindVer, the countdown starts before
	 * the reply and is stopped early only by a failure.
	 */
	private void unbindVer(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在提交，请稍等...");
		}
		progressDialog.show();
		startUnbindCount();
		PaySDKCoreService.getInstance().unbindVerCode(mContext, new MyHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Message msg = handler.obtainMessage();
				try{
					JSONObject jo = new JSONObject(response);
					int resultCode = jo.getInt("resultCode");
					String resultDesc = jo.getString("resultDesc");
					if(resultCode == 100){
						msg.what = HANDLER_UNBIND_VER_SUCCESS;
						msg.obj = "验证码发送成功，请注意查收短信";
					}else{
						msg.what = HANDLER_UNBIND_VER_FAIL;
						msg.obj = resultDesc;
					}
				}catch(Exception e){
					msg.what = HANDLER_UNBIND_VER_FAIL;
					msg.obj = "系统错误，请重试";
				}
				msg.sendToTarget();
			}
			
			@Override
			public void onFailure(VolleyError error, String errMsg) {
				Message newMsg = handler.obtainMessage();
				newMsg.what = HANDLER_UNBIND_VER_FAIL;
				newMsg.obj = "系统错误，请重试";
				newMsg.sendToTarget();
			}
		});
	}
	
	/**
	 * Submits the unbind code if one was typed. Success closes the dialog; the saved "bind_number"
	 * is not changed here.
	 */
	private void unbind(){
		//将账号与手机号解绑
		final String code = unbindVerEditText.getText().toString();
		if(!TextUtils.isEmpty(code)){
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在提交，请稍等...");
			}
			progressDialog.show();
			PaySDKCoreService.getInstance().unbindMobile(mContext, code, new MyHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							// Logs the raw reply at error level for every successful response.
							Log.e("BindDialog", "response="+response);
							Message msg = handler.obtainMessage();
							try{
								JSONObject jo = new JSONObject(response);
								int resultCode = jo.getInt("resultCode");
								String resultDesc = jo.getString("resultDesc");
								if(resultCode == 100){
									msg.what = HANDLER_UNBIND_SUCCESS;
									msg.obj = "解绑成功";
								}else{
									msg.what = HANDLER_UNBIND_FAIL;
									msg.obj = resultDesc;
								}
							}catch(Exception e){
								msg.what = HANDLER_UNBIND_FAIL;
								msg.obj = "系统错误，请重试";
							}
							msg.sendToTarget();
						}
						
						@Override
						public void onFailure(VolleyError error, String errMsg) {
							Message newMsg = handler.obtainMessage();
							newMsg.what = HANDLER_UNBIND_FAIL;
							newMsg.obj = "系统错误，请重试";
							newMsg.sendToTarget();
						}
					});
		}else{
			Toast.makeText(mContext, "请正确输入验证码", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Every UI change in the class happens here, whether started by a click, a service callback or
	 * a timer, so none of those callers touch views directly.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// Countdown steps in arg1, the same for both buttons: 1 starts it (disable, show
				// 60, start the timer), 2 is a tick with the seconds left in arg2, 3 means the
				// timer ran out, and 4 is the reset after a cancel. Steps 3 and 4 both re-enable
				// the button with its default text.
				case HANDLER_UNBIND_UPDATECOUNT://解绑验证码倒计时
					// A delayed reset can arrive before any unbind dialog has been built, for
					// example from a bind-mode showDialog, and this check skips it then.
					if(unbindCodeButton != null){
						if(msg.arg1 == 1){
							unbindCodeButton.setEnabled(false);
							unbindCodeButton.setText(verCodeTime+"秒后重新获取");
							// The timer starts after the button text is set, so its first tick
							// replaces the 60 with the seconds actually left.
							timerForUnbind.start();
						}else if(msg.arg1 == 2){
							unbindCodeButton.setEnabled(false);
							unbindCodeButton.setText(String.valueOf(msg.arg2)+"秒后重新获取");
						}else if(msg.arg1 == 3){
							unbindCodeButton.setEnabled(true);
							unbindCodeButton.setText("获取验证码");
						}else if(msg.arg1 == 4){
							unbindCodeButton.setEnabled(true);
							unbindCodeButton.setText("获取验证码");
						}
					}
					break;
				case HANDLER_REGIST_UPDATECOUNT://绑定验证码倒计时
					// A reset can arrive after an unbind-mode showDialog before any bind layout
					// exists, and this check skips it then.
					if(verifyCodeButton != null){
						if(msg.arg1 == 1){
							verifyCodeButton.setEnabled(false);
							verifyCodeButton.setText(verCodeTime+"秒后重新获取");
							timerForVer.start();
						}else if(msg.arg1 == 2){
							verifyCodeButton.setEnabled(false);
							verifyCodeButton.setText(String.valueOf(msg.arg2)+"秒后重新获取");
						}else if(msg.arg1 == 3){
							verifyCodeButton.setEnabled(true);
							verifyCodeButton.setText("获取验证码");
						}else if(msg.arg1 == 4){
							verifyCodeButton.setEnabled(true);
							verifyCodeButton.setText("获取验证码");
						}
					}
					break;
				// A failed unbind-code request stops the countdown, and the button is re-enabled
				// after the one-second delayed reset, so the user can ask again.
				case HANDLER_UNBIND_VER_FAIL:
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Every sender of a result code puts a non-null string in obj, and getString
					// never returns null, so toString() here has a value.
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finishUnbindCount();
					break;
				// Success leaves the countdown running, so the button stays disabled until the
				// timer ends.
				case HANDLER_UNBIND_VER_SUCCESS:
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_UNBIND_VER:
					unbindVer();
					break;		
				// Bind and unbind failures share one path: drop the spinner and show the toast.
				// The dialog stays open for another try and the typed values are kept.
				case HANDLER_BIND_FAIL://绑定失败
				case HANDLER_UNBIND_FAIL://解绑失败
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				// Success closes the dialog. In the pay flow it also tells the pay handler to
				// finish; after showDialog the handler is null and nothing more happens.
				case HANDLER_BIND_SUCCESS://绑定成功
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					bindDialog.dismiss();
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if(mBindForPayHandler != null){
						mBindForPayHandler.finish();
					}
					break;
				case HANDLER_BIND:
					// Reached from either bind button; the request runs on this looper after the
					// click returns.
					bind();
					break;
				case HANDLER_UNBIND:
					unbind();
					break;		
				// Unbind success only closes the dialog and shows a toast. The unbind countdown is
				// not stopped and keeps running on its button.
				case HANDLER_UNBIND_SUCCESS:
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					bindDialog.dismiss();
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
				// Same as the unbind-code failure: drop the spinner, show the toast, then reset
				// the bind countdown after one second.
				case HANDLER_BIND_VER_FAIL:
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finishVerCount();
					break;
				// Success keeps the bind countdown running until the timer finishes.
				case HANDLER_BIND_VER_SUCCESS:
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_BIND_VER:
					bindVer();
					break;
			}
		}
	};
	
	/**
	 * Posts step 1 rather than starting the timer directly, so the button change and timer start
	 * happen in the handler.
	 */
	private void startUnbindCount(){
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_UNBIND_UPDATECOUNT;
		msg.arg1 = 1;
		msg.sendToTarget();
	}
	
	/**
	 * Cancels the unbind timer at once but delays the reset by 1000 ms. cancel() stops further
	 * ticks but cannot recall one already posted to handler, and the later reset is what leaves
	 * the button in its final state.
	 */
	private void finishUnbindCount(){
		timerForUnbind.cancel();
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_UNBIND_UPDATECOUNT;
		msg.arg1 = 4;
		handler.sendMessageDelayed(msg, 1000l);
	}
	
	/**
	 * Sixty-second timer ticking about once a second. Each tick posts step 2 with whole seconds
	 * left; for example 42,730 ms gives (int)42730 / 1000 = 42, because the cast happens before
	 * the integer division.
	 */
	CountDownTimer timerForUnbind = new CountDownTimer(verCodeTime*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UNBIND_UPDATECOUNT;
			msg.arg1 = 2;
			msg.arg2 = (int)millisUntilFinished/1000;
			msg.sendToTarget();
		}
		
		@Override
		public void onFinish() {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UNBIND_UPDATECOUNT;
			msg.arg1 = 3;
			msg.sendToTarget();
		}
	};
	
	/**
	 * Posts step 1 for the bind button; bindVer calls it just before sending the request.
	 */
	private void startVerCount(){
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_UPDATECOUNT;
		msg.arg1 = 1;
		msg.sendToTarget();
	}
	
	/**
	 * Same stop-then-delayed-reset order as finishUnbindCount, applied to the bind countdown.
	 */
	private void finishVerCount(){
		if(timerForVer != null){
			timerForVer.cancel();
		}
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_UPDATECOUNT;
		msg.arg1 = 4;
		handler.sendMessageDelayed(msg, 1000l);
	}
	
	/**
	 * Same timing as timerForUnbind but posts code 9, so only verifyCodeButton changes; e.g.
	 * 59,990 ms left shows 59.
	 */
	CountDownTimer timerForVer = new CountDownTimer(verCodeTime*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REGIST_UPDATECOUNT;
			msg.arg1 = 2;
			msg.arg2 = (int)millisUntilFinished/1000;
			msg.sendToTarget();
		}
		
		@Override
		public void onFinish() {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REGIST_UPDATECOUNT;
			msg.arg1 = 3;
			msg.sendToTarget();
		}
	};
}
