/*
 * Builds, entirely in code, a modal dialog where a nickname can be entered, submitted and reported
 * back through a ChangeNicknameHandler. showDialog builds the views and wires the submit button to
 * post a start message to the inner Handler. That Handler validates the text, shows a spinner and
 * calls PaySDKCoreService.changeNickName. The network callback turns the JSON reply into a success
 * or failure message posted back to the same Handler, so view and toast updates happen on that
 * Handler's thread. The dialog, spinner and text field are fields shared between showDialog and
 * the Handler.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.handler.ChangeNicknameHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the anonymous Handler keeps a reference to this object and its
 * Context while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class ChangeNicknameDialog {
	private Context mContext;
	private ProgressDialog progressDialog;
	private Dialog changeNickNameDialog;
	private EditText nicknameEditText;
	private ChangeNicknameHandler mChangeNicknameHandler;
	/**
	 * Accent color used for the outer border, the input border and the submit button fill.
	 */
	private final String GREEN = "#66dec3";
	private final float fontSize = 15;
	/**
	 * Message codes for the inner Handler: a submit click, a reply with resultCode 100, and any
	 * other reply or network error.
	 */
	private final int HANDLER_START_REQUEST = 0;
	private final int HANDLER_REQUEST_SUCCESS = 1;
	private final int HANDLER_REQUEST_FAIL = 2;
	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, so this
	 * class must be created on a thread that has a Looper, normally the UI thread, or construction
	 * throws.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_START_REQUEST:
				String nickName = "";
				if (nicknameEditText != null) {
					nickName = nicknameEditText.getText().toString();
				}
				// Trim is used only for the emptiness test, while the 4 to 16 bounds apply to the
				// raw text. So "  ab" (length 4) passes and "abc" fails. Invalid input shows a
				// toast and sends no request.
				if (TextUtils.isEmpty(nickName.trim()) || nickName.length() < 4 || nickName.length() > 16) {
					Toast.makeText(mContext, "输入正确输入昵称,长度为：4~16", Toast.LENGTH_SHORT).show();
					return;
				}
				// The spinner is created lazily and reused. It cannot be cancelled by back or
				// outside touches while the request runs.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progressDialog.setCancelable(false);
            		progressDialog.setCanceledOnTouchOutside(false);
            		progressDialog.setMessage("正在提交，请稍等...");
				}
				progressDialog.show();
				PaySDKCoreService.getInstance().changeNickName(mContext,nickName, new MyHttpResponseHandler(){

					@Override
					public void onSuccess(String response) {
						// obtainMessage targets this same Handler, so the reply is processed on
						// its thread whichever thread the network callback runs on.
						Message newMsg = obtainMessage();
						try{
							JSONObject jo = new JSONObject(response);
							// A reply without resultCode or resultDesc, or one that is not JSON,
							// throws and falls into the catch below as a generic failure.
							int resultCode = jo.getInt("resultCode");
							String resultDesc = jo.getString("resultDesc");
							
							newMsg.obj = resultDesc;
							// Only resultCode 100 counts as success. Any other code shows the
							// server's resultDesc as the failure toast.
							if (resultCode == 100) {
								newMsg.what = HANDLER_REQUEST_SUCCESS;
							}else {
								newMsg.what = HANDLER_REQUEST_FAIL;
							}
						}catch (Exception e) {
							newMsg.what = HANDLER_REQUEST_FAIL;
							newMsg.obj = "系统错误，请重试";
						}
						newMsg.sendToTarget();
					}

					@Override
					public void onFailure(VolleyError ve, String errMsg) {
						Message newMsg = obtainMessage();
						newMsg.what = HANDLER_REQUEST_FAIL;
						newMsg.obj = "系统错误，请重试";
						newMsg.sendToTarget();
					}
					
				});
				break;
			case HANDLER_REQUEST_SUCCESS:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The nickname passed to the handler is read from the field at this point; the
				// message carries only the server's description.
				if (mChangeNicknameHandler != null && nicknameEditText != null) {
					mChangeNicknameHandler.finish(nicknameEditText.getText().toString());
				}
				if (changeNickNameDialog != null) {
					changeNickNameDialog.dismiss();
					// Nulling the reference after a successful change means the next showDialog
					// starts from a new dialog instance.
					changeNickNameDialog = null;
				}
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_REQUEST_FAIL:
				// On failure the spinner reference is dropped too, so the next submit builds a new
				// one. The input dialog stays open for another try.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	public ChangeNicknameDialog(Context context) {
		mContext = context;
	}

	/**
	 * Returns at once while a previous dialog is still showing, so repeated calls cannot stack
	 * dialogs. Otherwise it replaces the stored handler and rebuilds every view.
	 */
	public void showDialog(ChangeNicknameHandler changeNicknameHandler) {
		if (changeNickNameDialog != null && changeNickNameDialog.isShowing()) {
			return;
		}
		mChangeNicknameHandler = changeNicknameHandler;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The content width is half of the longer screen side, so it is the same in both
		// orientations. For example, 1080x1920 gives 960 pixels.
		int temp = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		int dialog_w =  (int)(temp * 0.5f);
		changeNickNameDialog = new Dialog(mContext);
		changeNickNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changeNickNameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		changeNickNameDialog.setCancelable(false);

		LinearLayout rootView = new LinearLayout(mContext);
		int rootPadding = 5;
		rootView.setPadding(rootPadding, rootPadding, rootPadding, rootPadding);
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
		title.setText("修改昵称");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		iconLayout.addView(title);
		// addView has already given the title default RelativeLayout params. That is why the cast
		// works, and why it must come after addView.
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
		rootLayout.addView(iconLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout lineLayout = new LinearLayout(mContext);
		rootLayout.addView(lineLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		lineLayout.setBackgroundColor(Color.GRAY);

		rootLayout.setPadding(10, 10, 10, 10);


		LinearLayout inputLayout = new LinearLayout(mContext);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(mContext);
		info.setText("请输入新用户名");
		info.setTextSize(20);
		info.setTextColor(Color.BLACK);
		info.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		infoLayoutParams.gravity = Gravity.CENTER;
		infoLayoutParams.setMargins(0, 10, 0, 10);
		inputLayout.addView(info, infoLayoutParams);
		
		int editPadding = 15;
		nicknameEditText = new EditText(mContext);
		nicknameEditText.setSingleLine(true);
		nicknameEditText.setPadding(editPadding, editPadding, editPadding, editPadding);
		nicknameEditText.setTextColor(Color.BLACK);
		int bgcolor = 0;
		nicknameEditText.setBackgroundColor(bgcolor);
		nicknameEditText.setTextSize(fontSize);
		GradientDrawable nicknameEditTextGD = new GradientDrawable();
		nicknameEditTextGD.setColor(bgcolor);
		nicknameEditTextGD.setCornerRadius(30);
		nicknameEditTextGD.setStroke(1, Color.parseColor(GREEN));
		nicknameEditText.setBackgroundDrawable(nicknameEditTextGD);
		nicknameEditText.setGravity(Gravity.CENTER_VERTICAL);
		nicknameEditText.setMaxLines(1);
		LinearLayout.LayoutParams countEdittextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		countEdittextLP.setMargins(10, 0, 10, 10);
		inputLayout.addView(nicknameEditText, countEdittextLP);
		rootLayout.addView(inputLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// These are the params passed in the addView just above, so the margins can still be
		// changed after adding.
		LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
		inputLayoutLp.setMargins(20, 20, 20, 0);
		
		LinearLayout buttonLayout = new LinearLayout(mContext);
		Button submitButton = new Button(mContext);
		submitButton.setText("修改");
		submitButton.setTextSize(fontSize);
		submitButton.setPadding(0, 5, 0, 5);
		GradientDrawable payButtonGd = new GradientDrawable();
		payButtonGd.setColor(Color.parseColor(GREEN));
		payButtonGd.setCornerRadius(30);
		payButtonGd.setStroke(1, Color.parseColor(GREEN));
		submitButton.setBackgroundDrawable(payButtonGd);
		buttonLayout.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90));
		LinearLayout.LayoutParams payButtonLp = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
		payButtonLp.setMargins(150, 50, 150, 50);
		rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rootView.addView(rootLayout, new LinearLayout.LayoutParams(dialog_w, LinearLayout.LayoutParams.WRAP_CONTENT));

		changeNickNameDialog.setContentView(rootView);
		changeNickNameDialog.show();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button only dismisses the dialog; the handler is not notified. Because
				// showDialog checks isShowing, a later call rebuilds the dialog.
				changeNickNameDialog.dismiss();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click only posts a message; validation and the request run inside the
				// Handler.
				handler.sendEmptyMessage(HANDLER_START_REQUEST);
			}
		});
	}
}
