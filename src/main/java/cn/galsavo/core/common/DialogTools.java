/*
 * Builds a chain of account dialogs in code, without layout resources: login, phone registration
 * with an SMS code, account-name registration, password reset, and a real-name check that follows
 * a login. Button listeners check the input, fill a request bean and post it to one Handler. The
 * Handler runs the matching network method, and the network callbacks post messages back so that
 * dialogs, toasts, the progress spinner and the countdown buttons all change on the Handler's
 * thread. Shared preferences keep the remember flag, the saved account and password, the user id,
 * the bound number, the group and a game URL between sessions. login must be called first, because
 * it stores the Context and the LoginHandler that every later step and the final success or cancel
 * report use.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.bean.AccountRegistBean;
import cn.galsavo.core.common.bean.LoginBean;
import cn.galsavo.core.common.bean.RegistBean;
import cn.galsavo.core.common.bean.ResetBean;
import cn.galsavo.core.common.bean.VerRegBean;
import cn.galsavo.core.common.constants.Code;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.IMEITool;
import cn.galsavo.core.common.tool.JIdCardUtils;
import cn.galsavo.core.common.tool.MacTools;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Lint's new-API check is turned off for the whole class, so calls such as setScaleX and
 * setBackgroundDrawable are not flagged against the project's minimum SDK. One instance serves one
 * flow at a time: every rebuild of a dialog overwrites its dialog and view fields, so the handler
 * cases and listeners always act on the dialog of each kind that was built last.
 */
@SuppressLint("NewApi")
public class DialogTools {
	/**
	 * Kept so that loginDialog can skip rebuilding while this dialog is showing. The handler also
	 * dismisses it on finish and cancel, and checkRealName dismisses it before the real-name step.
	 */
	private Dialog loginDialog;
	private Dialog registDialog;
	private Dialog forgetDialog;
	/**
	 * Rebuilt on every call of registDialogWithAccount, then dismissed by the
	 * HANDLER_REGIST_ACCOUNT_BACK case.
	 */
	private Dialog registAccountDialog;
	/**
	 * Dismissed only when a HANDLER_FINISH_RECORD_ID message reports success, so a failed
	 * submission leaves it on screen.
	 */
	private Dialog certificationDialog;
	/**
	 * The login view fields are bound by findViewWithTag after addEditTextView has built the rows.
	 * setLoginDialog fills them and the login button reads them.
	 */
	private EditText login_userName;
	private EditText login_passWord;
	private CheckBox login_checkbox;
	private EditText regist_userName;
	private EditText regist_passWord;
	private EditText regist_verifyPassWord;
	/**
	 * The registration code field and button are created directly in registDialog, not through
	 * addEditTextView. The button is later driven by the HANDLER_REGIST_UPDATECOUNT states.
	 */
	private EditText regist_verifyCodeEditText;
	private Button regist_verifyCodeButton;
	private EditText registAccount_userName;
	private EditText registAccount_passWord;
	private EditText registAccount_verifyPassWord;
	private EditText forget_userName;
	private EditText forget_passWord;
	private EditText forget_verifyPassWord;
	/**
	 * Read by the reset button. The button next to it is driven by HANDLER_FORGET_UPDATECOUNT.
	 */
	private EditText forget_verifyCodeEditText;
	private Button forget_verifyCodeButton;
	/**
	 * Created lazily the first time HANDLER_SHOW_PROGRESS arrives, then reused for every show and
	 * hide.
	 */
	private ProgressDialog progressDialog;
	private EditText addCertificationRealName;
	private EditText addCertificationId;
	private Button addCertificationBtn;
	/**
	 * Set only in login. The handler cases, the network callbacks and the countdown-driven dialog
	 * rebuilds all use this stored Context, not the one passed to the builder methods.
	 */
	private Context context;
	/**
	 * Countdown length in seconds. Both timers run verCodeTime * 1000 = 60000 ms with a 1000 ms
	 * tick, and the button text starts at this number.
	 */
	final int verCodeTime = 60;
	/**
	 * The shared accent colour for borders, buttons and dividers, parsed again at each use with
	 * Color.parseColor.
	 */
	private final String GREEN = "#66dec3";
	/**
	 * TextView.setTextSize with one argument treats this as scaled pixels. The login checkbox uses
	 * fontSize + 5 = 20 before it is scaled down.
	 */
	private final float fontSize = 15;
	/**
	 * When this is null, every net method returns without showing the spinner or sending a
	 * request.
	 */
	private MyHttpClient client = null;
	/**
	 * Message codes routed by the handler below. Each listed code has its own case, and the arg1
	 * meaning depends on the code.
	 */
	private final int HANDLER_LOGIN = 0, HANDLER_VERREG = 1, HANDLER_SHOW_LOG = 5,
			HANDLER_SHOW_PROGRESS = 6, HANDLER_FINISH_LOGIN = 7,
			HANDLER_CHECK = 8, HANDLER_FINISH_RECORD_ID = 9,
			HANDLER_REGIST = 10, HANDLER_REGIST_UPDATECOUNT = 11,
			HANDLER_REGIST_BACK = 12, HANDLER_REGIST_ACCOUNT_BACK = 13,
			HANDLER_REGIST_ACCOUNT = 14, HANDLER_FORGET_BACK = 15,
			HANDLER_FORGET_UPDATECOUNT = 16, HANDLER_FORGET_VER = 17,
			HANDLER_FORGET = 18;
	/**
	 * Receives the final result: onResultSuccess after login or real-name success, onResultFail
	 * with the CANCEL code name when the user closes the login dialog.
	 */
	private LoginHandler loginHandler;
	/**
	 * Each stays null until a code request for that flow returns resultCode 100. It is then taken
	 * from data.user_id and sent unchanged with the registration or reset request.
	 */
	private String regist_user_id, forget_user_id;
	/**
	 * HandlerLeak is suppressed because the anonymous Handler subclass holds a reference to this
	 * instance. The no-argument Handler constructor binds to the Looper of the constructing
	 * thread, so DialogTools must be created on a thread with a Looper (normally the main thread),
	 * and every dialog and view change below runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Central dispatcher. Listeners and callbacks never touch dialogs directly; they post a
		// what code with arg1, arg2 and obj, and the case below does the work on the Handler's
		// thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj must be a LoginBean. Posting it rather than calling netLogin from the click
			// means the request starts after the click handler has returned.
			case HANDLER_LOGIN:
				netLogin((LoginBean) msg.obj);
				break;
			case HANDLER_VERREG:
				getVerReg((VerRegBean) msg.obj);
				break;
			// Uses obj.toString(), so every HANDLER_SHOW_LOG message must carry a non-null object.
			// showLog always sets one.
			case HANDLER_SHOW_LOG:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case HANDLER_SHOW_PROGRESS:
				if (progressDialog == null) { // 初始化进度框
					progressDialog = new ProgressDialog(context);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("加载中，请稍等...");
				}
				// arg1 == 1 shows the spinner and any other value hides it; showLoading sends 1 or
				// 0. The dialog cannot be cancelled, so each request path must send a matching
				// hide on success, error and failure.
				if (msg.arg1 == 1) {
					progressDialog.show();
				} else {
					progressDialog.dismiss();
				}
				break;
			// netLogin success sends arg1 1 with resultDesc as obj, and the stored user_id is read
			// back and passed along. The login dialog's close button sends arg1 0, which reports
			// cancellation through the CANCEL code name. Either way the login dialog must already
			// exist.
			case HANDLER_FINISH_LOGIN:
				loginDialog.dismiss();
				if (msg.arg1 == 1) {
					loginHandler.onResultSuccess(msg.obj.toString(),
							SharedPreferUtil.read(context,
									"user_id"));
				} else {
					loginHandler.onResultFail(Code.CANCEL.name(), null);
				}
				break;
			// netLogin sends this code instead of HANDLER_FINISH_LOGIN when the account has no ID
			// number or real name. The success report is then deferred until the real-name
			// submission succeeds.
			case HANDLER_CHECK:
				checkRealName(msg.obj.toString());
				break;
			// In this case arg1 0 means success and 1 means failure, which is the reverse of
			// HANDLER_FINISH_LOGIN. On failure the certification dialog stays open and only the
			// message is shown.
			case HANDLER_FINISH_RECORD_ID:
				if(msg.arg1 == 0){
					certificationDialog.dismiss();
					loginHandler.onResultSuccess(msg.obj.toString(),
							SharedPreferUtil.read(context, "user_id"));
				}else{
					showLog(msg.obj.toString());
				}
				break;
			case HANDLER_REGIST:
				netRegist((RegistBean) msg.obj);
				break;
			// Countdown states for the registration code button: 1 disables it, shows 60 and
			// starts the timer; 2 is a timer tick with the seconds left in arg2; 3 is the timer's
			// natural finish; 4 comes from finishRegCount after a failed request. States 3 and 4
			// both re-enable the button and restore its label.
			case HANDLER_REGIST_UPDATECOUNT:
				if (msg.arg1 == 1) {
					regist_verifyCodeButton.setEnabled(false);
					regist_verifyCodeButton.setText(verCodeTime + "秒后重新获取");
					timerForRegist.start();
				} else if (msg.arg1 == 2) {
					regist_verifyCodeButton.setText(msg.arg2 + "秒后重新获取");
				} else if (msg.arg1 == 3) {
					regist_verifyCodeButton.setEnabled(true);
					regist_verifyCodeButton.setText("获取验证码");
				} else if (msg.arg1 == 4) {
					regist_verifyCodeButton.setEnabled(true);
					regist_verifyCodeButton.setText("获取验证码");
				}
				break;
			// arg1 1 means registration succeeded and obj holds the mobile, which setLoginDialog
			// puts into the account field with an empty password. arg1 0 (close button) reopens
			// login with the remembered values. loginDialog must run before setLoginDialog because
			// it creates the fields that setLoginDialog writes, and finishRegCount stops the timer
			// so it no longer updates the dismissed button.
			case HANDLER_REGIST_BACK:
				registDialog.dismiss();
				finishRegCount();
				loginDialog(context);
				setLoginDialog(context, msg.arg1 == 1 ? msg.obj.toString()
						: null);
				break;
			// Same return path as HANDLER_REGIST_BACK, for the account-name dialog. That dialog
			// has no countdown, so there is no timer to stop.
			case HANDLER_REGIST_ACCOUNT_BACK:
				registAccountDialog.dismiss();
				loginDialog(context);
				setLoginDialog(context, msg.arg1 == 1 ? msg.obj.toString()
						: null);
				break;
			case HANDLER_REGIST_ACCOUNT:
				netRegistAccount((AccountRegistBean) msg.obj);
				break;
			// The reset flow's return: on success obj holds the entered account and the login form
			// is prefilled with it. The forget timer is cancelled, and its reset message is
			// delayed one second.
			case HANDLER_FORGET_BACK:
				forgetDialog.dismiss();
				loginDialog(context);
				finishForgetCount();
				setLoginDialog(context, msg.arg1 == 1 ? msg.obj.toString()
						: null);
				break;
			case HANDLER_FORGET_UPDATECOUNT:
				if (msg.arg1 == 1) {
					forget_verifyCodeButton.setEnabled(false);
					forget_verifyCodeButton.setText(verCodeTime + "秒后重新获取");
					timerForForget.start();
				} else if (msg.arg1 == 2) {
					forget_verifyCodeButton.setText(msg.arg2 + "秒后重新获取");
				} else if (msg.arg1 == 3) {
					forget_verifyCodeButton.setEnabled(true);
					forget_verifyCodeButton.setText("获取验证码");
				} else if (msg.arg1 == 4) {
					forget_verifyCodeButton.setEnabled(true);
					forget_verifyCodeButton.setText("获取验证码");
				}
				break;
			case HANDLER_FORGET_VER:
				getVerForget((VerRegBean) msg.obj);
				break;
			// obj must be a ResetBean built by the reset button, carrying forget_user_id from the
			// code request.
			case HANDLER_FORGET:
				netRest((ResetBean) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The client is kept for all requests and may be null, in which case the net methods do
	 * nothing.
	 */
	public DialogTools(MyHttpClient mMyHttpClient) {
		this.client = mMyHttpClient;
	}

	/**
	 * Entry point of the flow. It stores the Context and callback used by every later step, builds
	 * the login dialog (or keeps the one already showing) and fills it from preferences.
	 */
	public void login(Context mContext, LoginHandler mLoginHandler) {
		this.context = mContext;
		this.loginHandler = mLoginHandler;
		loginDialog(mContext);
		setLoginDialog(mContext, null);
	}

	/**
	 * Fills the login form. With an account (after registration or reset) it shows that account
	 * with an empty password; without one it restores the saved account and password when remember
	 * is on. The login fields must already exist, so loginDialog has to run first.
	 */
	private void setLoginDialog(Context mContext, String account) {
		String checked = SharedPreferUtil.read(mContext,
				"app_is_remember");
		// A missing or empty remember flag is written as "true", so on a first run the checkbox
		// starts checked and the comparisons below read that value.
		if (checked == null || checked.length() < 1) {
			SharedPreferUtil.write(mContext, "app_is_remember", "true");
		}
		// The checkbox state is restored in both branches. Because the checkbox listener is
		// attached before this runs, setChecked fires it whenever the state changes, and the
		// listener writes the same flag back.
		if (account != null) {
			login_userName.setText(account);
			login_passWord.setText("");
			boolean checkedState = SharedPreferUtil.read(mContext,
					"app_is_remember").equals("true");
			login_checkbox.setChecked(checkedState);
		} else {
			boolean isRemember = SharedPreferUtil.read(mContext,
					"app_is_remember").equals("true");
			login_checkbox.setChecked(isRemember);
			if (isRemember) {
				login_userName.setText(SharedPreferUtil.read(mContext,
						"app_account"));
				login_passWord.setText(SharedPreferUtil.readSecret(mContext,
						"app_password"));
			}
		}
	}

	/**
	 * Builds and shows the login dialog only when none exists or the last one is not showing. A
	 * call while it is visible keeps the current dialog, fields and listeners.
	 */
	private void loginDialog(final Context mContext) {
		if (loginDialog == null || !loginDialog.isShowing()) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// The dialog width is half of the longer screen side, whatever the orientation. For
			// example, 1920 x 1080 gives max 1920 and dialog_w 960 px, used for both the
			// ScrollView and its content.
			int max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
					: dm.heightPixels;
			float setW = 0.5f;
			int dialog_w = (int) (max * setW);
			loginDialog = new Dialog(mContext);
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loginDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			loginDialog.setCancelable(false);// 禁用返回按钮
			ImageButton backBtn;
			TextView registAccountText;
			TextView forgetPassword;
			Button loginBtn;
			Button registBtn;
			// View tree: this rounded white root with the green stroke holds a ScrollView, which
			// holds the vertical rootLayout with the title row, divider, input rows, checkbox,
			// buttons and text links.
			LinearLayout rootView = new LinearLayout(mContext);
			{
				// The bare brace blocks only limit variable scope and mirror the view nesting;
				// they do not change behaviour.
				rootView.setPadding(5, 5, 5, 5);
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(Color.parseColor("#ffffff"));
				gd.setCornerRadius(30);
				gd.setStroke(1, Color.parseColor(GREEN));
				rootView.setBackgroundDrawable(gd);
				LinearLayout rootLayout = new LinearLayout(mContext);
				{
					rootLayout.setOrientation(LinearLayout.VERTICAL);
					RelativeLayout iconLayout = new RelativeLayout(mContext);
					iconLayout.setPadding(0, 0, 0, 5);
					{
						TextView title = new TextView(mContext);
						title.setText("游戏登录");
						title.setTextSize(20);
						title.setTextColor(Color.BLACK);
						{
							iconLayout.addView(title);
							// addView without params makes the parent create
							// RelativeLayout.LayoutParams, so this cast only works because the
							// title was added first. The rule and margins are then changed on that
							// same object.
							RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title
									.getLayoutParams();
							titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							titleLayoutParams.setMargins(0, 30, 0, 10);
						}
						backBtn = new ImageButton(mContext);// 返回（关闭）按钮
						backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
						backBtn.setPadding(5, 5, 5, 5);
						{
							iconLayout.addView(backBtn);
							RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn
									.getLayoutParams();
							iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							// The close button has a fixed size of 80 x 80 px, pinned to the title
							// row's right edge.
							iconLayoutParams.height = 80;
							iconLayoutParams.width = 80;
						}
					}
					rootLayout.addView(iconLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));

					LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
					{
						// A 1 px tall, full-width gray bar separates the title row from the form.
						rootLayout.addView(lineLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						lineLayout.setBackgroundColor(Color.GRAY);
					}
					rootLayout.setPadding(10, 2, 10, 2);
					LinearLayout inputLayout = new LinearLayout(mContext);// 输入框
					{
						inputLayout.setOrientation(LinearLayout.VERTICAL);
						// Each call adds a bordered row whose EditText carries the given tag, and
						// the lookups below find the fields by those tags. Tags must therefore be
						// unique within inputLayout.
						addEditTextView(mContext, inputLayout, "userName",
								"输入账号",
								android.R.drawable.ic_menu_call, false);
						addEditTextView(mContext, inputLayout, "passWord",
								"输入密码",
								android.R.drawable.ic_lock_idle_lock, true);
						login_userName = (EditText) inputLayout
								.findViewWithTag("userName");
						login_passWord = (EditText) inputLayout
								.findViewWithTag("passWord");
						{
							rootLayout.addView(inputLayout, new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams) inputLayout
									.getLayoutParams();
							inputLayoutLp.setMargins(20, 0, 20, 0);
						}
					}

					RelativeLayout checkboxLayout = new RelativeLayout(mContext);
					{ // 记住密码
						// The checkbox is rebuilt with each dialog. Its state is set afterwards by
						// setLoginDialog and persisted by the listener attached at the end of this
						// method.
						login_checkbox = new CheckBox(mContext);
						login_checkbox.setText("记住密码");
						login_checkbox.setTextColor(Color.BLACK);
						// Text set at 20 and then scaled to 70% draws roughly like size 14.
						// Scaling changes only drawing, not the measured layout size.
						login_checkbox.setTextSize(fontSize + 5);
						login_checkbox.setScaleX(0.7f);
						login_checkbox.setScaleY(0.7f);
						checkboxLayout.addView(login_checkbox);
						checkboxLayout.setPadding(0, 0, 0, 0);
						// The checkbox sits in a RelativeLayout, so its params are
						// RelativeLayout.LayoutParams and ALIGN_PARENT_RIGHT pushes it to the
						// right edge.
						rootLayout.addView(checkboxLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						((RelativeLayout.LayoutParams) login_checkbox.getLayoutParams())
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					LinearLayout btnLayout = new LinearLayout(mContext);// 按钮
					{
						btnLayout.setOrientation(LinearLayout.VERTICAL);
						// addButton tags each button so it can be found right after creation. The
						// text links are added later inside this same btnLayout.
						addButton(mContext, btnLayout, "loginBtn", "登录游戏");
						addButton(mContext, btnLayout, "registBtn", "手机注册");
						loginBtn = (Button) btnLayout
								.findViewWithTag("loginBtn");
						registBtn = (Button) btnLayout
								.findViewWithTag("registBtn");
						{
							rootLayout.addView(btnLayout, new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							((LinearLayout.LayoutParams) btnLayout
									.getLayoutParams()).setMargins(0, 0, 0, 0);
						}

						// A horizontal row with the account-registration link on the left and the
						// forgot-password link on the right.
						LinearLayout textButtonLayout = new LinearLayout(
								mContext);// 忘记密码 和 账号注册 选项
						{
							textButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
							textButtonLayout.setPadding(20, 10, 20, 20);

							registAccountText = new TextView(mContext);
							{
								registAccountText.setText("账号注册");
								registAccountText.setTextSize(fontSize);
								registAccountText.setTextColor(Color
										.parseColor("#0019e2"));
								registAccountText.setPadding(5, 5, 5, 5);
							}
							textButtonLayout.addView(registAccountText);

							LinearLayout space = new LinearLayout(mContext);// 中间分隔
							{
								textButtonLayout.addView(space);
								LinearLayout.LayoutParams spaceLp = (LinearLayout.LayoutParams) space
										.getLayoutParams();
								// Weight 1 on an otherwise empty view takes all the free width, so
								// the two links are pushed to opposite ends.
								spaceLp.weight = 1;
							}
							forgetPassword = new TextView(mContext);
							{
								forgetPassword.setText("忘记密码");
								forgetPassword.setTextSize(fontSize);
								forgetPassword.setTextColor(Color
										.parseColor("#0019e2"));
								forgetPassword.setPadding(5, 5, 5, 5);
							}
							textButtonLayout.addView(forgetPassword);
						}
						btnLayout.addView(textButtonLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}

					ScrollView scrollView = new ScrollView(mContext);
					{
						// Both the ScrollView and its content get the fixed dialog_w width, so a
						// tall form can still scroll on a short landscape screen.
						scrollView.addView(rootLayout,
								new LayoutParams(dialog_w,
										LayoutParams.WRAP_CONTENT));
						rootView.addView(scrollView,
								new LayoutParams(dialog_w,
										LayoutParams.WRAP_CONTENT));
					}
				}
			}
			// Listeners are attached right after show. They are all in place before any user input
			// can reach them.
			loginDialog.setContentView(rootView);
			loginDialog.show();

			// Sends HANDLER_FINISH_LOGIN with arg1 0, which dismisses this dialog and reports
			// cancellation to the LoginHandler.
			backBtn.setOnClickListener(new OnClickListener() {// 返回按钮监听

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_FINISH_LOGIN;
							msg.arg1 = 0;
							msg.sendToTarget();
						}
					});
			// Dismissing before opening the next dialog means loginDialog will rebuild when the
			// flow later returns, because isShowing is then false.
			forgetPassword.setOnClickListener(new OnClickListener() { // 忘记密码
						@Override
						public void onClick(View view) {
							loginDialog.dismiss();
							forgetPasswordDialog(mContext);
						}
					});
			registAccountText.setOnClickListener(new OnClickListener() { // 账号注册
						@Override
						public void onClick(View view) {
							loginDialog.dismiss();
							registDialogWithAccount(mContext);
						}
					});
			registBtn.setOnClickListener(new OnClickListener() { // 手机注册
						@Override
						public void onClick(View view) {
							loginDialog.dismiss();
							registDialog(mContext);
						}
					});
			// The login check: the account must be non-empty and the password longer than 3
			// characters, so "abc" is rejected and "abcd" passes. Only then are the bean and
			// preferences written.
			loginBtn.setOnClickListener(new OnClickListener() { // 登录游戏
						@Override
						public void onClick(View view) {
							String moblieStr = login_userName.getText()
									.toString();
							String passwordStr = login_passWord.getText()
									.toString();
							if (TextUtils.isEmpty(moblieStr)) {
								showLog("账号有误");
							} else if (passwordStr == null
									|| passwordStr.length() <= 3) {
								showLog("密码有误");
							} else {
								String appno = Tools.getAppNo(mContext);
								LoginBean loginBean = new LoginBean();
								loginBean.setApp_no(appno);
								// Login type 0 is used for this password login, and mobile carries
								// whatever account text was typed, not only phone numbers.
								loginBean.setLogin_type(0);
								loginBean.setMobile(moblieStr);
								loginBean.setPassword(passwordStr);
								// 设备标识
								loginBean.setDevice_id1(IMEITool
										.getMD5IMEI1(mContext));
								loginBean.setDevice_id2(IMEITool
										.getMD5AndroidId(mContext));
								loginBean.setDevice_id3(IMEITool
										.getMD5IMEI2(mContext));
								loginBean.setDevice_id4(IMEITool
										.getOAID(mContext));
								loginBean.setDevice_id5(MacTools
										.getMacForAll(mContext));
								// 保存账号密码
								SharedPreferUtil.write(mContext,
										"app_is_remember",
										login_checkbox.isChecked() ? "true"
												: "false");
								// The account is saved even when remember is off. setLoginDialog
								// restores it only when the remember flag is "true".
								SharedPreferUtil.write(mContext,
										"app_account", moblieStr);
								// The password goes through writeSecret, and an empty string
								// replaces it when remember is unchecked.
								SharedPreferUtil.writeSecret(mContext,
										"app_password",
										login_checkbox.isChecked() ? passwordStr
												: "");

								// Posting through the handler instead of calling netLogin here
								// keeps all request starts on the handler's thread.
								Message msg = handler.obtainMessage();
								msg.what = HANDLER_LOGIN;
								msg.obj = loginBean;
								handler.sendMessage(msg);
							}
						}
					});

			// The remember choice is persisted the moment it changes, before any login. Unchecking
			// also overwrites app_password with an empty string.
			login_checkbox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SharedPreferUtil.write(mContext,
									"app_is_remember",
									isChecked ? "true" : "false");
							if (!isChecked) {
								SharedPreferUtil.write(mContext,
										"app_password", "");
							}
						}
					});
		}
	}

	/**
	 * 账号注册
	 */
	private void registDialogWithAccount(final Context mContext) {
		// Unlike loginDialog, this method and the other registration and reset builders rebuild
		// unconditionally on every call, replacing the dialog and field references.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		float setW = 0.5f;
		int dialog_w = (int) (max * setW);
		registAccountDialog = new Dialog(mContext);
		registAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		registAccountDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// With back disabled, the only ways out are the close button and a successful
		// registration, and both route through HANDLER_REGIST_ACCOUNT_BACK.
		registAccountDialog.setCancelable(false);// 禁用返回按钮
		ImageButton backBtn;
		Button registBtn;
		LinearLayout.LayoutParams verifyLayoutLp;
		LinearLayout rootView = new LinearLayout(mContext);
		{
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);
			LinearLayout rootLayout = new LinearLayout(mContext);
			{
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout iconLayout = new RelativeLayout(mContext);
				iconLayout.setPadding(0, 0, 0, 10);
				{
					TextView title = new TextView(mContext);
					title.setText("账号注册");
					title.setTextColor(Color.BLACK);
					title.setTextSize(20);
					{
						iconLayout.addView(title);
						RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title
								.getLayoutParams();
						titleLayoutParams
								.addRule(RelativeLayout.CENTER_IN_PARENT);
						titleLayoutParams.setMargins(0, 50, 0, 20);
					}

					backBtn = new ImageButton(mContext);
					{
						backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
						backBtn.setPadding(5, 5, 5, 5);
						iconLayout.addView(backBtn);
						RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn
								.getLayoutParams();
						iconLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						iconLayoutParams.height = 85;
						iconLayoutParams.width = 85;
					}
				}
				rootLayout.addView(iconLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
				{
					rootLayout.addView(lineLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					lineLayout.setBackgroundColor(Color.GRAY);
				}

				rootLayout.setPadding(10, 10, 10, 10);
				LinearLayout inputLayout = new LinearLayout(mContext);
				{
					inputLayout.setOrientation(LinearLayout.VERTICAL);
					// Three rows tagged userName, passWord and verifyPassWord. The last two mask
					// input through the password input type.
					addEditTextView(mContext, inputLayout, "userName", "账号名称",
							android.R.drawable.ic_menu_call, false);
					addEditTextView(mContext, inputLayout, "passWord", "输入密码",
							android.R.drawable.ic_lock_idle_lock, true);
					addEditTextView(mContext, inputLayout, "verifyPassWord",
							"确认密码", android.R.drawable.ic_lock_idle_lock, true);
					registAccount_userName = (EditText) inputLayout
							.findViewWithTag("userName");
					registAccount_passWord = (EditText) inputLayout
							.findViewWithTag("passWord");
					registAccount_verifyPassWord = (EditText) inputLayout
							.findViewWithTag("verifyPassWord");
					{
						rootLayout.addView(inputLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams) inputLayout
								.getLayoutParams();
						inputLayoutLp.setMargins(20, 20, 20, 20);
					}
				}

				// An empty horizontal row whose 20 px margins add only vertical space between the
				// inputs and the button.
				LinearLayout verifyLayout = new LinearLayout(mContext);
				{
					verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
					rootLayout.addView(verifyLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					verifyLayoutLp = (LinearLayout.LayoutParams) verifyLayout
							.getLayoutParams();
					verifyLayoutLp.setMargins(20, 20, 20, 20);

				}

				LinearLayout btnLayout = new LinearLayout(mContext);
				{
					btnLayout.setOrientation(LinearLayout.VERTICAL);
					addButton(mContext, btnLayout, "registBtn", "注册");
					registBtn = (Button) btnLayout
							.findViewWithTag("registBtn");
					{
						rootLayout.addView(btnLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams) btnLayout
								.getLayoutParams()).setMargins(0, 0, 0, 0);
					}
				}

				// A red hint under the register button.
				TextView tip = new TextView(mContext); // 红色提示文字
				{
					tip.setText("建议绑定手机，以方便找回账户");
					tip.setTextColor(Color.RED);
					tip.setGravity(Gravity.CENTER);
					tip.setTextSize(10);
					rootLayout.addView(tip, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tip
							.getLayoutParams();
					layoutParams.setMargins(0, 20, 0, 0);
				}

				ScrollView scrollView = new ScrollView(mContext);
				{
					scrollView.addView(rootLayout, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
					rootView.addView(scrollView, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
				}
			}
		}
		registAccountDialog.setContentView(rootView);
		registAccountDialog.show();

		// A null account makes backFromRegistAccount send arg1 0, so the login dialog reopens with
		// the remembered values.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				backFromRegistAccount(null);
			}
		});

		// The rules are a non-empty name and two non-empty, equal passwords. There is no minimum
		// length here, unlike the more-than-3 rule at login.
		registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String nickname = registAccount_userName.getText().toString();
				if (TextUtils.isEmpty(nickname)) {
					showLog("手机号有误");
				} else {
					String psd1 = registAccount_passWord.getText().toString();
					String psd2 = registAccount_verifyPassWord.getText()
							.toString();
					if (psd1 == null || psd1.length() <= 0) {
						showLog("密码有误");
					} else if (psd2 == null || psd2.length() <= 0) {
						showLog("确认密码有误");
					} else if (!psd1.equals(psd2)) {
						showLog("输入的密码和确认密码不一致");
					} else {
						String appno = Tools.getAppNo(mContext);

						AccountRegistBean registAccountBean = new AccountRegistBean();
						registAccountBean.setApp_no(appno);
						registAccountBean.setPassword(psd1);
						registAccountBean.setNickname(nickname);

						// 设备标识
						registAccountBean.setDevice_id1(IMEITool
								.getMD5IMEI1(mContext));
						registAccountBean.setDevice_id2(IMEITool
								.getMD5AndroidId(mContext));
						registAccountBean.setDevice_id3(IMEITool
								.getMD5IMEI2(mContext));
						registAccountBean.setDevice_id4(IMEITool
								.getOAID(mContext));
						registAccountBean.setDevice_id5(MacTools
								.getMacForAll(mContext));
						// On success netRegistAccount sends the typed name back through
						// backFromRegistAccount, so the login form shows it.
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_REGIST_ACCOUNT;
						msg.obj = registAccountBean;
						handler.sendMessage(msg);
					}
				}
			}
		});

	}

	/**
	 * 注册对话框
	 */
	private void registDialog(final Context mContext) {
		// Same sizing as the login dialog: half the longer screen side.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		float setW = 0.5f;
		int dialog_w = (int) (max * setW);
		registDialog = new Dialog(mContext);
		registDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		registDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		registDialog.setCancelable(false);// 禁用返回按钮
		ImageButton backBtn;
		Button registBtn;
		LinearLayout rootView = new LinearLayout(mContext);
		{
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);
			LinearLayout rootLayout = new LinearLayout(mContext);
			{
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout iconLayout = new RelativeLayout(mContext);
				iconLayout.setPadding(0, 0, 0, 10);
				{
					TextView title = new TextView(mContext);
					title.setText("游戏注册");
					title.setTextColor(Color.BLACK);
					title.setTextSize(20);
					{
						iconLayout.addView(title);
						RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title
								.getLayoutParams();
						titleLayoutParams
								.addRule(RelativeLayout.CENTER_IN_PARENT);
						titleLayoutParams.setMargins(0, 50, 0, 20);
					}

					backBtn = new ImageButton(mContext);
					{
						backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
						backBtn.setPadding(5, 5, 5, 5);
						iconLayout.addView(backBtn);
						RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn
								.getLayoutParams();
						iconLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						iconLayoutParams.height = 85;
						iconLayoutParams.width = 85;
					}
				}
				rootLayout.addView(iconLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
				{
					rootLayout.addView(lineLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					lineLayout.setBackgroundColor(Color.GRAY);
				}

				rootLayout.setPadding(10, 10, 10, 10);
				LinearLayout inputLayout = new LinearLayout(mContext);
				{
					inputLayout.setOrientation(LinearLayout.VERTICAL);
					addEditTextView(mContext, inputLayout, "userName",
							"你的手机号", android.R.drawable.ic_menu_call, false);
					addEditTextView(mContext, inputLayout, "passWord", "输入密码",
							android.R.drawable.ic_lock_idle_lock, true);
					addEditTextView(mContext, inputLayout, "verifyPassWord",
							"确认密码", android.R.drawable.ic_lock_idle_lock, true);
					regist_userName = (EditText) inputLayout
							.findViewWithTag("userName");
					regist_passWord = (EditText) inputLayout
							.findViewWithTag("passWord");
					regist_verifyPassWord = (EditText) inputLayout
							.findViewWithTag("verifyPassWord");
					{
						rootLayout.addView(inputLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams) inputLayout
								.getLayoutParams();
						inputLayoutLp.setMargins(20, 20, 20, 20);
					}
				}

				// Two children of width 0 with weight 1 each split the row evenly after margins,
				// giving the code field and the button the same width.
				LinearLayout verifyLayout = new LinearLayout(mContext); // 验证码
				{
					verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
					regist_verifyCodeEditText = new EditText(mContext);
					{
						regist_verifyCodeEditText.setSingleLine(true);
						regist_verifyCodeEditText.setPadding(15, 15, 15, 15);
						// This plain background is replaced further down by a rounded drawable
						// with a green stroke.
						regist_verifyCodeEditText.setBackgroundColor(0);
						regist_verifyCodeEditText.setHint("验证码");
						regist_verifyCodeEditText.setHintTextColor(Color.GRAY);
						regist_verifyCodeEditText.setTextSize(fontSize);
						regist_verifyCodeEditText.setTextColor(Color.BLACK);
						regist_verifyCodeEditText
								.setInputType(InputType.TYPE_CLASS_TEXT);
						LinearLayout.LayoutParams regist_verifyCodeEditTextLp = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						regist_verifyCodeEditTextLp.weight = 1;
						regist_verifyCodeEditTextLp.setMargins(20, 0, 20, 0);
						verifyLayout.addView(regist_verifyCodeEditText,
								regist_verifyCodeEditTextLp);
						{
							GradientDrawable verifyCodeEditTextGd = new GradientDrawable();
							verifyCodeEditTextGd.setColor(0);
							verifyCodeEditTextGd.setCornerRadius(30);
							verifyCodeEditTextGd.setStroke(1,
									Color.parseColor(GREEN));
							regist_verifyCodeEditText
									.setBackgroundDrawable(verifyCodeEditTextGd);
						}
					}
					{
						regist_verifyCodeButton = new Button(mContext);
						regist_verifyCodeButton.setText("获取验证码");
						regist_verifyCodeButton.setTextSize(fontSize);
						regist_verifyCodeButton.setPadding(0, 5, 0, 5);
						GradientDrawable verifyCodeButtonGd = new GradientDrawable();
						verifyCodeButtonGd.setColor(Color.parseColor(GREEN));
						verifyCodeButtonGd.setCornerRadius(30);
						verifyCodeButtonGd.setStroke(1, Color.parseColor(GREEN));
						regist_verifyCodeButton
								.setBackgroundDrawable(verifyCodeButtonGd);

						LinearLayout.LayoutParams verifyCodeButtonLp = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						verifyCodeButtonLp.setMargins(0, 0, 20, 0);
						// The button height is a fixed 90 px, matching the buttons from addButton.
						verifyCodeButtonLp.height = 90;
						verifyCodeButtonLp.weight = 1;
						verifyLayout.addView(regist_verifyCodeButton,
								verifyCodeButtonLp);
					}
					rootLayout.addView(verifyLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams verifyLayoutLp = (LinearLayout.LayoutParams) verifyLayout
							.getLayoutParams();
					verifyLayoutLp.setMargins(20, 20, 20, 20);
				}

				LinearLayout btnLayout = new LinearLayout(mContext);
				{
					btnLayout.setOrientation(LinearLayout.VERTICAL);
					addButton(mContext, btnLayout, "registBtn", "注册");
					registBtn = (Button) btnLayout
							.findViewWithTag("registBtn");
					{
						rootLayout.addView(btnLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams) btnLayout
								.getLayoutParams()).setMargins(0, 0, 0, 0);
					}
				}
				ScrollView scrollView = new ScrollView(mContext);
				{
					scrollView.addView(rootLayout, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
					rootView.addView(scrollView, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
				}
			}
		}
		registDialog.setContentView(rootView);
		registDialog.show();
		// Reopens login with remembered values. HANDLER_REGIST_BACK also stops the registration
		// countdown.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				backFromRegist(null);
			}
		});

		// A code is requested only for a number that passes isMobileNO. HANDLER_VERREG then starts
		// the countdown before sending the request.
		regist_verifyCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = regist_userName.getText().toString();
				if (mobile == null || !isMobileNO(mobile)) {
					showLog("手机号有误");
				} else {
					VerRegBean verRegBean = new VerRegBean();
					verRegBean.setMobile(mobile);
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_VERREG;
					msg.obj = verRegBean;
					handler.sendMessage(msg);
				}
			}
		});
		// Checks run in order: valid mobile, non-empty passwords, matching passwords, then a code
		// longer than 1 character ("7" is rejected, "12" passes). The first failure shows its
		// toast and stops.
		registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = regist_userName.getText().toString();
				if (mobile == null || !isMobileNO(mobile)) {
					showLog("手机号有误");
				} else {
					String psd1 = regist_passWord.getText().toString();
					String psd2 = regist_verifyPassWord.getText().toString();
					if (psd1 == null || psd1.length() <= 0) {
						showLog("密码有误");
					} else if (psd2 == null || psd2.length() <= 0) {
						showLog("确认密码有误");
					} else if (!psd1.equals(psd2)) {
						showLog("输入的密码和确认密码不一致");
					} else {
						String vercode = regist_verifyCodeEditText.getText()
								.toString();
						if (vercode == null || vercode.length() <= 1) {
							showLog("验证码有误");
						} else {
							String appno = Tools.getAppNo(mContext);

							RegistBean registBean = new RegistBean();
							registBean.setApp_no(appno);
							registBean.setMobile(mobile);
							registBean.setPassword(psd1);
							// regist_user_id comes from the last successful code request and stays
							// null if no code was requested.
							registBean.setUser_id(regist_user_id);
							registBean.setVer_code(vercode);
							// 设备标识
							registBean.setDevice_id1(IMEITool
									.getMD5IMEI1(mContext));
							registBean.setDevice_id2(IMEITool
									.getMD5AndroidId(mContext));
							registBean.setDevice_id3(IMEITool
									.getMD5IMEI2(mContext));
							registBean
									.setDevice_id4(IMEITool.getOAID(mContext));
							registBean.setDevice_id5(MacTools
									.getMacForAll(mContext));
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_REGIST;
							msg.obj = registBean;
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
	}

	/**
	 * 忘记密码对话框
	 */
	public void forgetPasswordDialog(final Context mContext) {
		// Public, so a caller can open the reset dialog directly. It uses the stored context for
		// toasts and handler results, so login should still have run first.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		float setW = 0.5f;
		int dialog_w = (int) (max * setW);
		forgetDialog = new Dialog(mContext);
		forgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The close button and a successful reset both return to the login dialog through
		// HANDLER_FORGET_BACK.
		forgetDialog.setCancelable(false);// 禁用返回按钮
		ImageButton backBtn;
		Button resetPasswordBtn;
		LinearLayout.LayoutParams verifyLayoutLp;
		LinearLayout rootView = new LinearLayout(mContext);
		{
			rootView.setPadding(5, 5, 5, 5);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#ffffff"));
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			rootView.setBackgroundDrawable(gd);
			LinearLayout rootLayout = new LinearLayout(mContext);
			{
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout iconLayout = new RelativeLayout(mContext);
				iconLayout.setPadding(0, 0, 0, 10);
				{
					TextView title = new TextView(mContext);
					title.setText("忘记密码");
					title.setTextColor(Color.BLACK);
					title.setTextSize(20);
					{
						iconLayout.addView(title);
						RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title
								.getLayoutParams();
						titleLayoutParams
								.addRule(RelativeLayout.CENTER_IN_PARENT);
						titleLayoutParams.setMargins(0, 50, 0, 20);
					}

					backBtn = new ImageButton(mContext);
					{
						backBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
						backBtn.setPadding(5, 5, 5, 5);
						iconLayout.addView(backBtn);
						RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) backBtn
								.getLayoutParams();
						iconLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						iconLayoutParams.height = 85;
						iconLayoutParams.width = 85;
					}
				}
				rootLayout.addView(iconLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
				{
					rootLayout.addView(lineLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					lineLayout.setBackgroundColor(Color.GRAY);
				}

				rootLayout.setPadding(10, 10, 10, 10);
				LinearLayout inputLayout = new LinearLayout(mContext);
				{
					inputLayout.setOrientation(LinearLayout.VERTICAL);
					// The first field holds the account whose code is requested. The tip below
					// says the code goes to the phone bound to that account.
					addEditTextView(mContext, inputLayout, "userName", "你的账号",
							android.R.drawable.ic_menu_call, false);
					addEditTextView(mContext, inputLayout, "passWord", "新密码",
							android.R.drawable.ic_lock_idle_lock, true);
					addEditTextView(mContext, inputLayout, "verifyPassWord",
							"确认密码", android.R.drawable.ic_lock_idle_lock, true);
					forget_userName = (EditText) inputLayout
							.findViewWithTag("userName");
					forget_passWord = (EditText) inputLayout
							.findViewWithTag("passWord");
					forget_verifyPassWord = (EditText) inputLayout
							.findViewWithTag("verifyPassWord");
					{
						rootLayout.addView(inputLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						LinearLayout.LayoutParams inputLayoutLp = (LinearLayout.LayoutParams) inputLayout
								.getLayoutParams();
						inputLayoutLp.setMargins(20, 20, 20, 20);
					}
				}

				LinearLayout verifyLayout = new LinearLayout(mContext); // 验证码
				{
					verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
					// Built the same way as the registration code field, but kept in the forget
					// fields so the two flows keep separate state.
					forget_verifyCodeEditText = new EditText(mContext);
					{
						forget_verifyCodeEditText.setSingleLine(true);
						forget_verifyCodeEditText.setPadding(15, 15, 15, 15);
						forget_verifyCodeEditText.setBackgroundColor(0);
						forget_verifyCodeEditText.setHint("验证码");
						forget_verifyCodeEditText.setHintTextColor(Color.GRAY);
						forget_verifyCodeEditText.setTextSize(fontSize);
						forget_verifyCodeEditText.setTextColor(Color.BLACK);
						forget_verifyCodeEditText
								.setInputType(InputType.TYPE_CLASS_TEXT);
						LinearLayout.LayoutParams regist_verifyCodeEditTextLp = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						regist_verifyCodeEditTextLp.weight = 1;
						regist_verifyCodeEditTextLp.setMargins(20, 0, 20, 0);
						verifyLayout.addView(forget_verifyCodeEditText,
								regist_verifyCodeEditTextLp);
						{
							GradientDrawable verifyCodeEditTextGd = new GradientDrawable();
							verifyCodeEditTextGd.setColor(0);
							verifyCodeEditTextGd.setCornerRadius(30);
							verifyCodeEditTextGd.setStroke(1,
									Color.parseColor(GREEN));
							forget_verifyCodeEditText
									.setBackgroundDrawable(verifyCodeEditTextGd);
						}
					}
					{
						forget_verifyCodeButton = new Button(mContext);
						forget_verifyCodeButton.setText("获取验证码");
						forget_verifyCodeButton.setTextSize(fontSize);
						forget_verifyCodeButton.setPadding(0, 5, 0, 5);
						GradientDrawable verifyCodeButtonGd = new GradientDrawable();
						verifyCodeButtonGd.setColor(Color.parseColor(GREEN));
						verifyCodeButtonGd.setCornerRadius(30);
						verifyCodeButtonGd.setStroke(1, Color.parseColor(GREEN));
						forget_verifyCodeButton
								.setBackgroundDrawable(verifyCodeButtonGd);

						LinearLayout.LayoutParams verifyCodeButtonLp = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						verifyCodeButtonLp.setMargins(0, 0, 20, 0);
						verifyCodeButtonLp.height = 90;
						verifyCodeButtonLp.weight = 1;
						verifyLayout.addView(forget_verifyCodeButton,
								verifyCodeButtonLp);
					}
					rootLayout.addView(verifyLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					verifyLayoutLp = (LinearLayout.LayoutParams) verifyLayout
							.getLayoutParams();
					verifyLayoutLp.setMargins(20, 20, 20, 20);
				}

				LinearLayout btnLayout = new LinearLayout(mContext);
				{
					btnLayout.setOrientation(LinearLayout.VERTICAL);
					// The tag is used at once to fetch the button for its listener.
					addButton(mContext, btnLayout, "resetPasswordBtn", "重置密码");
					resetPasswordBtn = (Button) btnLayout
							.findViewWithTag("resetPasswordBtn");
					{
						rootLayout.addView(btnLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams) btnLayout
								.getLayoutParams())
								.setMargins(0, 10, 0, 0);
					}
				}

				TextView tip = new TextView(mContext);
				{
					tip.setText("验证码会发送至您绑定的手机号码");
					tip.setTextColor(Color.parseColor(GREEN));
					tip.setGravity(Gravity.CENTER);
					tip.setTextSize(10);
					rootLayout.addView(tip, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tip
							.getLayoutParams();
					layoutParams.setMargins(0, 20, 0, 0);
				}

				ScrollView scrollView = new ScrollView(mContext);
				{
					scrollView.addView(rootLayout, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
					rootView.addView(scrollView, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
				}
			}
		}
		forgetDialog.setContentView(rootView);
		forgetDialog.show();
		// A null account means the login form is refilled from the remembered values, not from
		// this dialog.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				backFromForget(null);
			}
		});

		// Only emptiness is checked here, not isMobileNO, so any account text can request a code.
		forget_verifyCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = forget_userName.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					showLog("手机号有误");
				} else {
					VerRegBean verRegBean = new VerRegBean();
					verRegBean.setMobile(mobile);
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_FORGET_VER;
					msg.obj = verRegBean;
					handler.sendMessage(msg);
				}
			}
		});
		// Same order of checks as phone registration: non-empty account, non-empty and equal
		// passwords, code longer than 1 character. The request carries no app number or device
		// identifiers.
		resetPasswordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = forget_userName.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					showLog("手机号有误");
				} else {
					String psd1 = forget_passWord.getText().toString();
					String psd2 = forget_verifyPassWord.getText().toString();
					if (psd1 == null || psd1.length() <= 0) {
						showLog("密码有误");
					} else if (psd2 == null || psd2.length() <= 0) {
						showLog("确认密码有误");
					} else if (!psd1.equals(psd2)) {
						showLog("输入的密码和确认密码不一致");
					} else {
						String vercode = forget_verifyCodeEditText.getText()
								.toString();
						if (vercode == null || vercode.length() <= 1) {
							showLog("验证码有误");
						} else {
							ResetBean resetBean = new ResetBean();
							resetBean.setMobile(mobile);
							resetBean.setNew_password(psd1);
							// forget_user_id is set by the last successful reset-code response and
							// stays null until one arrives.
							resetBean.setUser_id(forget_user_id);
							resetBean.setVer_code(vercode);

							Message msg = handler.obtainMessage();
							msg.what = HANDLER_FORGET;
							msg.obj = resetBean;
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
	}

	/**
	 * Adds a full-width green button 90 px tall with 40 px side margins and a 10 px bottom margin.
	 * The tag lets the caller find it in the layout straight after.
	 */
	private void addButton(Context mContext, LinearLayout layout, String tag,
			String text) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setTextSize(fontSize);
		button.setTag(tag);
		button.setPadding(0, 5, 0, 5);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(GREEN));

		gd.setCornerRadius(30);
		gd.setStroke(1, Color.parseColor(GREEN));
		button.setBackgroundDrawable(gd);
		layout.addView(button, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 90));
		((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(40,
				0, 40, 10);
	}

	/**
	 * Builds a gray pill-shaped row with a 50 x 50 icon and a tagged EditText. Picasso fetches the
	 * icon asynchronously from the given URL, so the row shows before the image does.
	 */
	private void addInputView(Context mContext, LinearLayout content,
			String hint, String url, String tag) {
		LinearLayout nameView = new LinearLayout(mContext);
		{
			nameView.setOrientation(LinearLayout.HORIZONTAL);
			nameView.setPadding(10, 3, 10, 3);
			GradientDrawable nameViewGd = new GradientDrawable();
			// A radius of 120 px is larger than half the row's usual height, which rounds the ends
			// into a pill.
			nameViewGd.setCornerRadius(120);
			nameViewGd.setColor(Color.parseColor("#eeeeee"));// 背景颜色
			nameView.setBackgroundDrawable(nameViewGd);

			ImageView nameIcon = new ImageView(mContext);
			{
				LinearLayout.LayoutParams nameIconLp = new LinearLayout.LayoutParams(
						50, 50);
				nameIconLp.gravity = Gravity.CENTER_VERTICAL;
				nameIconLp.leftMargin = 30;
				nameView.addView(nameIcon, nameIconLp);
				Picasso.with(mContext).load(url).into(nameIcon);
			}

			EditText nameEdit = new EditText(mContext);
			{
				nameEdit.setTag(tag);
				nameEdit.setTextColor(Color.BLACK);
				nameEdit.setHint(hint);
				nameEdit.setTextSize(fontSize);
				nameEdit.setMaxLines(1);
				// Alpha 00 makes the field background fully transparent, so the row's gray
				// drawable shows through.
				nameEdit.setBackgroundColor(Color.parseColor("#00eeeeee"));// 透明
				// MATCH_PARENT after the fixed-size icon lets the field take the remaining row
				// width.
				nameView.addView(nameEdit, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			LinearLayout.LayoutParams nameViewLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nameViewLp.bottomMargin = 30;
			nameViewLp.leftMargin = 50;
			nameViewLp.rightMargin = 50;
			content.addView(nameView, nameViewLp);
		}
	}

	/**
	 * 通用的编辑框
	 */
	public void addEditTextView(Context mContext, LinearLayout layout,
			String tag, String hint, int iconId, boolean isPassword) {
		// Each row is icon, a 1 px green divider, then the tagged EditText, inside a transparent
		// box with a green rounded border. The row is appended to the given layout with 10 px side
		// and top margins.
		LinearLayout userNameLayout = new LinearLayout(mContext);
		{
			userNameLayout.setOrientation(LinearLayout.HORIZONTAL); // 水平
			userNameLayout.setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
			GradientDrawable gd = new GradientDrawable(); // 圆角边框
			gd.setColor(Color.TRANSPARENT);
			gd.setCornerRadius(30);
			gd.setStroke(1, Color.parseColor(GREEN));
			userNameLayout.setBackgroundDrawable(gd);
			{
				ImageView iconImg = new ImageView(mContext);
				{
					iconImg.setBackgroundResource(iconId);
					iconImg.setPadding(10, 10, 10, 10);
					userNameLayout.addView(iconImg);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconImg
							.getLayoutParams();
					// The icon is 60 x 60 px with 30 px on its left and 20 px before the divider.
					lp.setMargins(30, 10, 20, 10);
					lp.width = 60;
					lp.height = 60;
				}
				LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
				{
					userNameLayout.addView(lineLayout, new LayoutParams(1,
							LayoutParams.MATCH_PARENT));
					lineLayout.setBackgroundColor(Color.parseColor(GREEN));
					((LinearLayout.LayoutParams) lineLayout.getLayoutParams())
							.setMargins(0, 15, 20, 15);
				}
				EditText editText = new EditText(mContext);
				{
					editText.setSingleLine(true);
					editText.setPadding(15, 15, 15, 15);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag(tag);
					editText.setHint(hint);
					editText.setHintTextColor(Color.GRAY);
					editText.setTextSize(fontSize);
					editText.setTextColor(Color.BLACK);
					// Password rows combine the text class with the password variation, so typed
					// characters are masked. Other rows accept plain text.
					editText.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD
							: InputType.TYPE_CLASS_TEXT);// 密码框还是普通框
					userNameLayout.addView(editText, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}
			layout.addView(userNameLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) userNameLayout.getLayoutParams())
					.setMargins(10, 10, 10, 0);
		}
	}

	/**
	 * dp转成px
	 */
	public static int dip2px(Context context, float dipValue) {
		// Multiplying by density and adding 0.5 before the int cast rounds to the nearest pixel
		// for positive input. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px转成dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// The inverse conversion with the same rounding. For example, 45 px at density 1.5 gives
		// 30 + 0.5, which truncates to 30 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 登录
	 */
	public void netLogin(LoginBean loginBean) {
		// Sends the login form and interprets the JSON reply. resultCode 100 with a non-empty
		// data.user_id updates preferences and moves to finish or real-name, while any other code
		// only shows resultDesc.
		if (client != null) {
			showLoading(true);
			// The spinner was shown just before, and each callback path hides it: first thing on
			// success, and alongside the error toast on failure.
			client.postForm(Request.Method.POST, Config.getApiLogin(), loginBean.toFormString(),
					new MyHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									// 获取用户ID标识
									String user_id = jo.optJSONObject("data")
											.optString("user_id");
									// Without a user_id no message is sent, so the login dialog
									// stays open after the spinner hides.
									if (user_id != null && user_id.length() > 0) {
										// 有 user_id ,登录成功
										String saveId = SharedPreferUtil.read(
												context,
												"user_id");
										// A login by a different user than the stored one clears
										// is_bind before the new id is saved. The first login,
										// with no saved id, leaves is_bind as it is.
										if (!TextUtils.isEmpty(saveId)
												&& !saveId.equals(user_id)) {
											SharedPreferUtil.write(context,
													"is_bind", "");
										}
										SharedPreferUtil.write(context,
												"user_id", user_id);
										String mobile = jo
												.optJSONObject("data").optString("mobile");
										// A missing mobile, or any value containing "null", is
										// stored as an empty bound number.
										if(TextUtils.isEmpty(mobile) || mobile.contains("null")){
											SharedPreferUtil.write(context,
													"bind_number","");
										}else{
											SharedPreferUtil.write(context,
													"bind_number",mobile);
										}
										
										String id_card_no = jo
												.optJSONObject("data")
												.optString("id_card_no");
										String real_name = jo
												.optJSONObject("data")
												.optString("real_name");
										boolean isNeedCertification = false;
										// Certification is needed when either value is empty or is
										// the text "null" in any case. For example, real_name
										// "NULL" counts as missing.
										if (TextUtils.isEmpty(id_card_no)
												|| TextUtils
														.isEmpty(real_name)
												|| id_card_no.toLowerCase()
														.equals("null")
												|| real_name.toLowerCase()
														.equals("null")) {
											isNeedCertification = true;
										}
										String game_url = jo.optJSONObject("data").optString("game_url");
										// An empty game_url leaves any previously stored h5_url in
										// place.
										if(!TextUtils.isEmpty(game_url)){
											SharedPreferUtil.write(context, "h5_url", game_url);
										}
										Message msg = handler.obtainMessage();
										msg.arg1 = 1;
										// The message goes to HANDLER_CHECK or
										// HANDLER_FINISH_LOGIN, and both carry resultDesc. arg1 1
										// matters only to the finish case.
										msg.what = isNeedCertification ? HANDLER_CHECK
												: HANDLER_FINISH_LOGIN;
										msg.obj = jo.optString("resultDesc");
										msg.sendToTarget();
									}
									// 保存服务器返回的用户分组
									String group_no = jo
											.optJSONObject("data").optString("group_no");
									// The group is saved whenever the success reply holds one,
									// even when no user_id came back.
									if (!TextUtils.isEmpty(group_no)) {
										SharedPreferUtil.write(context,
												"group_id", group_no);
									}
									
								} else {
									showLog(jo.optString("resultDesc"));
								}
							} catch (Exception e) {
								// Parse or data errors are only printed. The spinner was already
								// hidden at the top of onSuccess.
								e.printStackTrace();

							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLog("网络错误：" + errMsg);
							showLoading(false);
						}
					});
		}
	}

	/**
	 * 忘记密码重置
	 */
	public void netRest(ResetBean resetBean) {
		// Posts the reset form. On resultCode 100 it returns to login with the entered account;
		// otherwise it shows resultDesc and the reset dialog stays open.
		if (client != null) {
			final String mobile = resetBean.getMobile();
			showLoading(true);
			client.postForm(Request.Method.POST, Config.getApiReset2(), resetBean.toFormString(),
					new MyHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									showLog("密码修改成功");
									// The mobile was captured before the request, so the login
									// form is prefilled with the account the user typed.
									backFromForget(mobile);

								} else {
									showLog(jo.optString("resultDesc"));
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLoading(false);
							showLog("网络错误：" + errMsg);
						}
					});
		}
	}

	/**
	 * 忘记密码获取验证码
	 */
	public void getVerForget(VerRegBean verRegBean) {
		// The countdown starts before the request, so the button is disabled at once. A non-100
		// reply, a parse error or a network failure cancels it, and the button comes back one
		// second later.
		if (client != null) {
			startForgetCount();
			showLoading(true);
			client.postForm(Request.Method.POST, Config.getApiReset2Ver(),
					verRegBean.toFormString(), new MyHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									showLog("获取验证码成功");
									// Stores the user id that the reset request must send back.
									forget_user_id = jo.optJSONObject("data")
											.optString("user_id");
								} else {
									showLog(jo.optString("resultDesc"));
									finishForgetCount();
								}
							} catch (Exception e) {
								finishForgetCount();
							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLog("网络错误：" + errMsg);
							showLoading(false);
							finishForgetCount();
						}
					});
		}
	}

	/**
	 * 注册获取验证码
	 */
	public void getVerReg(VerRegBean verRegBean) {
		// The same pattern as getVerForget for the registration flow, using the registration timer
		// and regist_user_id.
		if (client != null) {
			startRegCount();
			showLoading(true);
			client.postForm(Request.Method.POST, Config.getApiVer(), verRegBean.toFormString(),
					new MyHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									showLog("获取验证码成功");
									// Overwritten on each successful code request, so the
									// registration uses the id from the newest code.
									regist_user_id = jo.optJSONObject("data")
											.optString("user_id");

								} else {
									showLog(jo.optString("resultDesc"));
									finishRegCount();
								}

							} catch (Exception e) {
								finishRegCount();
							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLog("网络错误：" + errMsg);
							showLoading(false);
							finishRegCount();
						}
					});
		}
	}

	/**
	 * 注册 账号
	 */
	public void netRegistAccount(final AccountRegistBean registBean) {
		// Registers by account name. On resultCode 100 it returns to login with that name filled
		// in; otherwise the dialog stays and resultDesc is shown.
		if (client != null) {
			final String account = registBean.getNickname();
			showLoading(true);

			client.postForm(Request.Method.POST, Config.getApiRegistAccount(),
					registBean.toFormString(), new MyHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									showLog("注册成功");
									backFromRegistAccount(account);

								} else {
									showLog(jo.optString("resultDesc"));
								}

							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLoading(false);
							showLog("网络错误：" + errMsg);
						}
					});
		}
	}

	/**
	 * 注册 手机号
	 */
	public void netRegist(RegistBean registBean) {
		// Registers by phone. On resultCode 100, backFromRegist(mobile) closes the dialog, stops
		// the countdown and prefills the login form with the number.
		if (client != null) {
			final String mobile = registBean.getMobile();
			showLoading(true);

			client.postForm(Request.Method.POST, Config.getApiRegist(), registBean.toFormString(),
					new MyHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.getInt("resultCode") == 100) {
									showLog("注册成功");
									backFromRegist(mobile);
								} else {
									showLog(jo.optString("resultDesc"));
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {
							showLoading(false);
							showLog("网络错误：" + errMsg);
						}
					});
		}
	}

	/**
	 * 实名认证对话框
	 */
	private void addCertification(final Context mContext) {
		// Built only when no certification dialog is showing, so a repeated HANDLER_CHECK does not
		// stack dialogs. It has no close button and cannot be cancelled, so it stays until a
		// submission succeeds.
		if (certificationDialog == null || !certificationDialog.isShowing()) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
					: dm.heightPixels;
			float setW = 0.5f;
			int dialog_w = (int) (max * setW);
			certificationDialog = new Dialog(mContext);
			certificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			certificationDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			certificationDialog.setCancelable(false);// 禁用返回按钮
			LinearLayout rootView = new LinearLayout(mContext);
			{
				rootView.setPadding(5, 5, 5, 5);
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(Color.parseColor("#ffffff"));
				gd.setCornerRadius(30);
				gd.setStroke(1, Color.parseColor(GREEN));
				rootView.setBackgroundDrawable(gd);
				LinearLayout rootLayout = new LinearLayout(mContext);
				{
					rootLayout.setOrientation(LinearLayout.VERTICAL);
					RelativeLayout iconLayout = new RelativeLayout(mContext);
					iconLayout.setPadding(0, 0, 0, 5);
					{
						TextView title = new TextView(mContext);
						title.setText("实名认证");
						title.setTextSize(20);
						title.setTextColor(Color.BLACK);
						iconLayout.addView(title);

						RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title
								.getLayoutParams();
						titleLayoutParams
								.addRule(RelativeLayout.CENTER_IN_PARENT);
						titleLayoutParams.setMargins(0, 30, 0, 10);
					}
					rootLayout.addView(iconLayout, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LinearLayout lineLayout = new LinearLayout(mContext); // 分隔线
					{
						rootLayout.addView(lineLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						lineLayout.setBackgroundColor(Color.GRAY);
					}

					rootLayout.setPadding(10, 2, 10, 10);
					LinearLayout inputLayout = new LinearLayout(mContext);
					{
						inputLayout.setOrientation(LinearLayout.VERTICAL);
						// A gray notice block above the two inputs.
						LinearLayout tipView = new LinearLayout(mContext);
						{
							tipView.setBackgroundColor(Color.parseColor("#eeeeee"));// 灰色背景
							tipView.setOrientation(LinearLayout.VERTICAL);
							tipView.setPadding(20, 20, 20, 20);

							TextView text1 = new TextView(mContext);
							{
								text1.setText("信息仅用于认证且绝对保密");
								text1.setTextColor(Color.BLACK);
								text1.setTextSize(11);
								text1.setPadding(10, 0, 10, 5);
							}
							tipView.addView(text1);
							TextView text2 = new TextView(mContext);
							{
								text2.setText("未成年人游戏支付额度有限制");
								text2.setTextColor(Color.BLACK);
								text2.setTextSize(11);
								text2.setPadding(10, 0, 10, 0);
							}
							tipView.addView(text2);
							LinearLayout.LayoutParams tipViewLp = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							tipViewLp.bottomMargin = 20;
							inputLayout.addView(tipView, tipViewLp);
						}
						// These rows use addInputView, so their icons are images loaded by Picasso
						// from remote URLs rather than platform drawables.
						addInputView(
								mContext,
								inputLayout,
								"输入真实姓名",
								"http://cdn.example/image/identt_name.png",
								"addCertification_realname");
						addInputView(
								mContext,
								inputLayout,
								"输入身份证号码",
								"http://cdn.example/image/identt_id.png",
								"addCertification_id");
						addCertificationRealName = (EditText) inputLayout
								.findViewWithTag("addCertification_realname");
						addCertificationId = (EditText) inputLayout
								.findViewWithTag("addCertification_id");
						rootLayout.addView(inputLayout,
								new LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams) inputLayout
								.getLayoutParams()).setMargins(20, 20, 20, 0);
					}

					LinearLayout btnLayout = new LinearLayout(mContext);
					{
						btnLayout.setOrientation(LinearLayout.VERTICAL);
						addButton(mContext, btnLayout, "addCertification_btn",
								"实名认证");
						addCertificationBtn = (Button) btnLayout
								.findViewWithTag("addCertification_btn");
						rootLayout.addView(btnLayout, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						((LinearLayout.LayoutParams) btnLayout
								.getLayoutParams()).setMargins(0, 0, 0, 0);

					}
					// Unlike the other dialogs, the content goes straight into rootView without a
					// ScrollView, still at dialog_w wide.
					rootView.addView(rootLayout, new LayoutParams(dialog_w,
							LayoutParams.WRAP_CONTENT));
				}
			}
			certificationDialog.setContentView(rootView);
			certificationDialog.show();

			addCertificationBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commitIdCard();
				}
			});
		}
	}

	// 关闭登录框并显示实名认证对话框
	private void checkRealName(final String data) {
		// The login dialog is closed first; the certification dialog is built with the Context
		// stored by login.
		loginDialog.dismiss();
		addCertification(context);
	}

	/**
	 * 提交实名认证
	 */
	private void commitIdCard() {
		// Empty defaults make the checks below fail cleanly if the dialog's fields were never
		// bound.
		String name = "", id = "";
		if (addCertificationRealName != null) {
			name = addCertificationRealName.getText().toString();
		}
		if (addCertificationId != null) {
			id = addCertificationId.getText().toString();
		}
		JIdCardUtils mJIdCardUtils = new JIdCardUtils();
		// The ID number is checked first, with JIdCardUtils.validate, and the name second, so a
		// bad ID is reported even when the name is also empty.
		if (TextUtils.isEmpty(id) || !mJIdCardUtils.validate(id)) {
			showLog("请正确输入身份证号码");
		} else if (TextUtils.isEmpty(name)) {
			showLog("请正确输入姓名");
		} else {
			showLoading(true);
			// All space characters are removed before submitting; for example "ab c" is sent as
			// "abc".
			PaySDKCoreService.getInstance().recordIdCard(context,
					name.replaceAll(" ", ""), id.replaceAll(" ", ""),
					new MyHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							showLoading(false);
							try {
								JSONObject jo = new JSONObject(response);
								// Every outcome goes back through HANDLER_FINISH_RECORD_ID: arg1 0
								// reports success and finishes login, and arg1 1 shows the
								// server's resultDesc.
								if (jo.getInt("resultCode") == 100) {
									Message msg = handler.obtainMessage();
									msg.what = HANDLER_FINISH_RECORD_ID;
									msg.arg1 = 0;
									msg.obj = "实名认证成功,完成登录";
									msg.sendToTarget();

								} else {
									Message msg = handler.obtainMessage();
									msg.what = HANDLER_FINISH_RECORD_ID;
									msg.arg1 = 1;
									msg.obj = jo.optString("resultDesc");
									msg.sendToTarget();
								}
							} catch (Exception e) {
								// A reply that cannot be parsed is reported with a generic retry
								// message, and the dialog stays open.
								Message msg = handler.obtainMessage();
								msg.what = HANDLER_FINISH_RECORD_ID;
								msg.obj = "系统错误，请重试";
								msg.arg1 = 1;
								msg.sendToTarget();
							}
						}

						@Override
						public void onFailure(VolleyError error, String errMsg) {

							// On network failure the error text is shown and the dialog stays
							// open. The spinner is hidden after the message is posted.
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_FINISH_RECORD_ID;
							msg.obj = "提交失败，errMsg=" + errMsg;
							msg.arg1 = 1;
							msg.sendToTarget();

							showLoading(false);
						}
					});
		}
	}

	/**
	 * 开始注册倒计时 发送验证码
	 */
	CountDownTimer timerForRegist = new CountDownTimer(verCodeTime
			* 1000, 1000) {
		// The cast applies to millisUntilFinished before the division, and both are integers, so
		// the seconds are truncated. For example, 42700 ms left shows 42.
		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REGIST_UPDATECOUNT;
			msg.arg1 = 2;
			msg.arg2 = (int) millisUntilFinished / 1000;
			msg.sendToTarget();
		}

		@Override
		public void onFinish() {
			// A natural finish after 60 s sends state 3, which re-enables the button.
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REGIST_UPDATECOUNT;
			msg.arg1 = 3;
			msg.sendToTarget();
		}
	};

	/**
	 * The start goes through the handler, so the button is disabled and the timer started on the
	 * handler's thread.
	 */
	private void startRegCount() {
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_UPDATECOUNT;
		msg.arg1 = 1;
		msg.sendToTarget();
	}

	/**
	 * The cancel stops further ticks. State 4 is posted with a 1000 ms delay, so the button is
	 * re-enabled one second after a failed request.
	 */
	private void finishRegCount() {
		timerForRegist.cancel();
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_UPDATECOUNT;
		msg.arg1 = 4;
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * The toast is posted through the handler, so callers need not be on the handler's thread.
	 */
	private void showLog(String str) {
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_SHOW_LOG;
		msg.obj = str;
		msg.sendToTarget();
	}

	/**
	 * Sends 1 to show and 0 to hide. The handler case creates the dialog the first time it is
	 * needed.
	 */
	private void showLoading(boolean isShow) {
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_SHOW_PROGRESS;
		msg.arg1 = isShow ? 1 : 0;
		msg.sendToTarget();
	}

	/**
	 * 注册时返回
	 */
	private void backFromRegist(String account) {
		// A null account becomes arg1 0 with an empty string; a non-null one becomes arg1 1 and is
		// carried in obj for the login form.
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_BACK;
		msg.arg1 = (account == null ? 0 : 1);
		msg.obj = (account == null ? "" : account);
		msg.sendToTarget();
	}
	/**
	 * Same encoding as backFromRegist, but routed to HANDLER_REGIST_ACCOUNT_BACK.
	 */
	private void backFromRegistAccount(String account) {
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_REGIST_ACCOUNT_BACK;
		msg.arg1 = (account == null ? 0 : 1);
		msg.obj = (account == null ? "" : account);
		msg.sendToTarget();
	}

	/**
	 * 忘记密码倒计时
	 */
	CountDownTimer timerForForget = new CountDownTimer(verCodeTime
			* 1000, 1000) {
		// Mirrors the registration timer for the reset code button: state 2 carries the seconds
		// left.
		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_FORGET_UPDATECOUNT;
			msg.arg1 = 2;
			msg.arg2 = (int) millisUntilFinished / 1000;
			msg.sendToTarget();
		}

		@Override
		public void onFinish() {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_FORGET_UPDATECOUNT;
			msg.arg1 = 3;
			msg.sendToTarget();
		}
	};

	/**
	 * The reset-flow counterpart of startRegCount, disabling the reset code button at once.
	 */
	private void startForgetCount() {
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_FORGET_UPDATECOUNT;
		msg.arg1 = 1;
		msg.sendToTarget();
	}

	/**
	 * The timer is cancelled first, then the reset to state 4 arrives one second later.
	 */
	private void finishForgetCount() {
		timerForForget.cancel();
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_FORGET_UPDATECOUNT;
		msg.arg1 = 4;
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * 忘记密码 返回
	 */
	private void backFromForget(String account) {
		// Same encoding as backFromRegist; a non-null account is shown on the login form.
		Message msg = handler.obtainMessage();
		msg.what = HANDLER_FORGET_BACK;
		msg.arg1 = (account == null ? 0 : 1);
		msg.obj = (account == null ? "" : account);
		msg.sendToTarget();
	}

	/**
	 * The number must be exactly 11 digits, starting with 1 and then a digit from 2 to 9, because
	 * matches tests the whole string. For example "13800000000" passes, "10800000000" fails on its
	 * second digit, and a 10-digit string fails on length. Null or empty input returns false.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][23456789]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
