/*
 * Shows a fixed-text information dialog built in code: a title, a divider, one message line and a
 * close button, sized to half the longer screen side. The dialog cannot be cancelled by back or
 * outside touch, so the close button is the only way to dismiss it.
 */
package cn.galsavo.core.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogInfo
{
	private final String GREEN = "#66dec3";
	private final float fontSize = 15;

	/**
	 * Overwritten on every showInfo call, so it holds only the latest dialog.
	 */
	private Dialog infoDialog;

	public void showInfo(final Context mContext)
	{
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// E.g. a 1280x720 screen gives 640 px, the same in either orientation.
		int dialog_w = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels) * 0.5f);

		infoDialog = new Dialog(mContext);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// With cancelling off, the close button wired below is the only way out.
		infoDialog.setCancelable(false);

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
		title.setText("关于我们");
		title.setTextSize(fontSize + 5);
		iconLayout.addView(title);
		// The cast holds because RelativeLayout attaches its own params type in addView.
		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayoutParams.setMargins(0, 50, 0, 20);

		rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// line
		LinearLayout lineLayout = new LinearLayout(mContext);
		rootLayout.addView(lineLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		lineLayout.setBackgroundColor(Color.GRAY);

		rootLayout.setPadding(10, 10, 10, 10);

		LinearLayout inputLayout = new LinearLayout(mContext);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(mContext);
		text.setText("即将上线，请期待");
		text.setTextSize(fontSize);
		text.setPadding(0, 5, 0, 5);
		text.setBackgroundColor(Color.TRANSPARENT);
		inputLayout.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams inputLayoutLp = (LayoutParams) inputLayout.getLayoutParams();
		// Left and right margins of 20 keep the text off the rounded border; the bottom is 0 since
		// the button row adds its own margin.
		inputLayoutLp.setMargins(20, 20, 20, 0);

		LinearLayout buttonLayout = new LinearLayout(mContext);
		Button payButton = new Button(mContext);
		payButton.setText("关闭");
		payButton.setTextSize(fontSize);
		payButton.setPadding(0, 5, 0, 5);
		GradientDrawable payButtonGd = new GradientDrawable();
		payButtonGd.setColor(Color.parseColor(GREEN));
		payButtonGd.setCornerRadius(30);
		payButtonGd.setStroke(1, Color.parseColor(GREEN));
		payButton.setBackgroundDrawable(payButtonGd);

		buttonLayout.addView(payButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 90));
		LinearLayout.LayoutParams payButtonLp = (LayoutParams) payButton.getLayoutParams();
		// Margins of 150 on each side narrow the full-width button; on very narrow dialogs this
		// leaves little width for it.
		payButtonLp.setMargins(150, 50, 150, 50);
		rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LayoutParams.WRAP_CONTENT));

		infoDialog.setContentView(rootView);

		infoDialog.show();

		// 关闭按钮只关闭它自己所在的对话框
		final Dialog dialog = infoDialog;
		// Uses the captured local instead of infoDialog, because a later showInfo call would have
		// replaced the field.
		payButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}
}
