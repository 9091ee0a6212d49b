/*
 * Builds a non-cancelable purchase dialog in code and reads a whole-number count from its input
 * field. On a valid count it closes the dialog and passes count*10 and the caller's
 * SubscribeHandler to PaySDKCoreService.subscribePandaOld. showRechargeDialog creates the views
 * and wires the close and pay buttons. startPay runs on a pay click and reads the countEditText
 * and rechargeDialog fields that showRechargeDialog assigned, so it depends on that method having
 * run first. Invalid input keeps the dialog open and reports OrderStatusCode.TIP with a message
 * through the handler.
 */
package cn.galsavo.core.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import java.util.regex.Pattern;

public class RechargeDialog {
	 private Dialog rechargeDialog;
	 private EditText countEditText;
	 private final String GREEN ="#66dec3";

	private final float fontSize=15;
	 DialogForPay dialogForPay;
	
	/**
	 * The constructor keeps nothing; views are built with the context later given to
	 * showRechargeDialog.
	 */
	public RechargeDialog(Context context){
		 
	 }
	
	public void showRechargeDialog(final Context mContext,final SubscribeHandler handler) {
		// A call while the dialog is still showing does nothing, so the buttons stay bound to the
		// earlier call's context and handler; otherwise rechargeDialog and countEditText are
		// replaced with fresh instances.
		if ((rechargeDialog == null) || !rechargeDialog.isShowing()) {

			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int max = dm.widthPixels;
			int min = dm.heightPixels;
			// The content width is half the longer screen side in either orientation: a 1080x1920
			// screen gives max 1920, so dialog_w is 960 pixels.
			int dialog_w = (max > min) ? max : min;
			dialog_w = (int) (dialog_w * 0.5f);
			
			rechargeDialog = new Dialog(mContext);
			rechargeDialog.requestWindowFeature(1);
			rechargeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Back presses do not close it; only the close button or a successful startPay
			// dismisses it.
			rechargeDialog.setCancelable(false);

			LinearLayout rootView = new LinearLayout(mContext);
			rootView.setPadding(5, 5, 5, 5);

			//背景圆角
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);

			LinearLayout rootLayout = new LinearLayout(mContext);
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			//标题布局
	        RelativeLayout iconLayout=new RelativeLayout(mContext);
			iconLayout.setPadding(0, 0, 0, 10);
			
			//标题
			TextView title=new TextView(mContext);
			title.setText("立即充值");
			title.setTextColor(Color.BLACK);
			title.setTextSize(20);
			iconLayout.addView(title);
			// The params are read after addView because adding a child without params makes the
			// parent give it default RelativeLayout.LayoutParams; before that getLayoutParams
			// returns null and the cast and addRule would fail.
			RelativeLayout.LayoutParams titleLayoutParams=(RelativeLayout.LayoutParams)title.getLayoutParams();
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLayoutParams.setMargins(0, 50, 0, 20);
			
			//返回按钮
			ImageButton backBtn=new ImageButton(mContext);
			backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
			backBtn.setPadding(5, 5, 5, 5);
		
			iconLayout.addView(backBtn);
			RelativeLayout.LayoutParams iconLayoutParams=(RelativeLayout.LayoutParams)backBtn.getLayoutParams();
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconLayoutParams.height=85;
			iconLayoutParams.width=85;
			
			//标题布局加入主布局
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(iconLayout, layoutParams);
			
			LinearLayout lineLayout=new LinearLayout(mContext);
			// A full-width, 1-pixel-high gray strip acts as the divider under the title row.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			rootLayout.addView(lineLayout, layoutParams);
			lineLayout.setBackgroundColor(Color.GRAY);
			rootLayout.setPadding(10, 10, 10, 10);
			
			LinearLayout inputLayout=new LinearLayout(mContext);
			inputLayout.setOrientation(LinearLayout.VERTICAL);
			
			//充值金额提示
			TextView info =new TextView(mContext);
			info.setText("1元=10个竹子\n请输入需要购买的竹子数量（以10为倍数）。");
			info.setTextSize(15);
			info.setTextColor(Color.BLACK);
			info.setGravity(Gravity.CENTER);
			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity=Gravity.CENTER;
			inputLayout.addView(info, layoutParams);
			
			LinearLayout countLinearLayout=new LinearLayout(mContext);
			countLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			countLinearLayout.setPadding(30, 10, 30, 10);
			//充值金额输入
			countEditText=new EditText(mContext);
			countEditText.setSingleLine(true);
			countEditText.setPadding(15, 15, 15, 15);
			countEditText.setBackgroundColor(Color.TRANSPARENT);
			countEditText.setTextSize(15);
			countEditText.setTextColor(Color.BLACK);
			countEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			//editText背景圆角
			GradientDrawable countEditTextGD = new GradientDrawable();
			countEditTextGD.setColor(Color.TRANSPARENT);
			countEditTextGD.setCornerRadius(30);
			countEditTextGD.setStroke(1, Color.parseColor(GREEN));
			countEditText.setBackgroundDrawable(countEditTextGD);
			

			countEditText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			// Width 0 with weight 1 lets the input take all horizontal space left after the unit
			// label.
			layoutParams =new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight=1;
			countLinearLayout.addView(countEditText, layoutParams);
			
			//单位textview
			TextView unit =new TextView(mContext);
			unit.setTextSize(15);
			unit.setTextColor(Color.GRAY);
			unit.setGravity(Gravity.CENTER);
			unit.setText(" x10个竹子");
			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			countLinearLayout.addView(unit, layoutParams);
			

			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			inputLayout.addView(countLinearLayout, layoutParams);
			
			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(inputLayout, layoutParams);
			layoutParams=(LinearLayout.LayoutParams)inputLayout.getLayoutParams();
			layoutParams.setMargins(20, 20, 20, 0);
			
			LinearLayout buttonLayout=new LinearLayout(mContext);
			
			//充值按钮
			Button payButton=new Button(mContext);
			payButton.setText("充值");
			payButton.setTextSize(fontSize);
			payButton.setPadding(0, 5, 0, 5);
			//button背景圆角
			GradientDrawable payButtonGd = new GradientDrawable();
			payButtonGd.setColor(Color.parseColor(GREEN));
			payButtonGd.setCornerRadius(30);
			payButtonGd.setStroke(1, Color.parseColor(GREEN));
			payButton.setBackgroundDrawable(payButtonGd);
			// The pay button is 90 pixels high; its 150-pixel side margins are set afterwards on
			// the params that addView stored.
			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,90);
			buttonLayout.addView(payButton, layoutParams);
			layoutParams =(LinearLayout.LayoutParams)payButton.getLayoutParams();
			layoutParams.setMargins(150, 50, 150, 50);
			
			//按钮布局加入主布局
			layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(buttonLayout, layoutParams);
			
			//主布局加入根布局
			layoutParams = new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootView.addView(rootLayout, layoutParams);
			rechargeDialog.setContentView(rootView);
			rechargeDialog.show();

			//返回按钮监听
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rechargeDialog.dismiss();
					Toast.makeText(mContext, "充值取消", Toast.LENGTH_SHORT).show();
				}
			});

			//充值按钮监听
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPay(mContext,handler);
				}
			});
		}
	}

	/**
	 * 充值
	 * @param mContext Context 上下文对象
	 * @param handler 支付回调
	 */
	private void startPay(Context mContext,SubscribeHandler handler){
		String  str = countEditText.getText().toString();
		// Empty text, text failing isNumerEX and any count that is not a positive int all produce
		// the same TIP result. The dialog stays open so the user can correct the input.
		if(TextUtils.isEmpty(str)){
			handler.onResult(OrderStatusCode.TIP, "请正确输入需要购买的数量", "");
		}else	if(!isNumerEX(str)){
			handler.onResult(OrderStatusCode.TIP, "请正确输入需要购买的数量", "");
		}else{
			int count;
			try {
				// Text that passes isNumerEX can still fail here, for example "1.5" or a digit
				// string larger than Integer.MAX_VALUE; such text falls through to count 0 and the
				// TIP result.
				count = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// not a valid int (e.g. too many digits): treat as invalid count
				count = 0;
			}
			if(count<=0){
				handler.onResult(OrderStatusCode.TIP, "请正确输入需要购买的数量", "");
			}else{
				// The dialog is dismissed before the service call, so it is gone whatever the
				// service then reports; entering 5 passes 50 as the amount argument.
				rechargeDialog.dismiss();
				PaySDKCoreService.getInstance().subscribePandaOld(mContext, count*10, handler);
			}
		}
	}

	/**
	 * Returns true when the whole string matches either pattern. reg2 accepts any run of digits,
	 * including the empty string. reg1 accepts an optional minus, digits, one optional character
	 * of any kind, then more digits. So "-12" passes, parseInt yields -12, and startPay rejects it
	 * as not positive.
	 */
	public static boolean isNumerEX(String str) {
		String reg1 = "-?[0-9]+.?[0-9]+";
		String reg2 = "[0-9]*";
		Pattern p1 = Pattern.compile(reg1);
		Pattern p2 = Pattern.compile(reg2);
		return (p1.matcher(str).matches() || p2.matcher(str).matches());
	}
}
