/*
 * Builds an in-game user-centre dialog entirely in code and keeps it up to date from network
 * results. The dialog has a green left column of tab buttons beside a right area holding a "mine"
 * pane and a service pane, and the mine pane swaps its grid for account, wallet, real-name and
 * other subpages. showView assembles the whole view tree into a new Dialog whenever one is not
 * already showing, then selects the mine tab. Every later lookup goes through
 * centerDialog.findViewById with the integer ids declared here, so those ids are what connect the
 * builders, the click handling and the updates. Recharge, profile-reload, real-name and nickname
 * results are turned into Messages for the Handler, which updates labels and shows toasts;
 * mUserCenterBean holds the shared profile data.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.bean.UserCenterBean;
import cn.galsavo.core.common.tool.JIdCardUtils;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.ChangeNicknameHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;
import cn.galsavo.core.handler.UserInfoHandler;
import cn.galsavo.core.service.PaySDKCoreService;
import cn.galsavo.core.widget.CircleImageView;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class PandaCenterView implements OnClickListener {
	private final boolean isShowLeftGift = false;
	private final boolean isShowMineMission = false;
	private final boolean isShowMineMessage = false;

	/**
	 * Hex colour strings for Color.parseColor. GREEN fills the left column, the recharge and
	 * submit buttons and some value text. TEXT_GREEN marks the chosen tab caption and the recharge
	 * button text.
	 */
	private final String GREEN = "#00d980";
	private final String TEXT_GREEN = "#d8ff4f";
	private final String WHITE = "#ffffff";
	/**
	 * Corner radius in raw pixels, like every size in this class. Layout sizes are set in px, not
	 * dp, so the dialog looks larger or smaller depending on screen density.
	 */
	private final int RADIUS = 20;
	/**
	 * Pixel width of the left tab column; the right-side panes use screenWidth - LEFT_WIDTH as
	 * their width.
	 */
	private final int LEFT_WIDTH = 140;

	private Context mContext;
	/**
	 * Replaced by a new instance each time showView builds the tree. Every findViewById lookup
	 * goes through it, so the handler and click code assume it is non-null.
	 */
	private Dialog centerDialog;
	/**
	 * Profile data shown in the panes and rebuilt after a recharge. It is read while building, so
	 * it must be set before addView runs, which showView ensures.
	 */
	private UserCenterBean mUserCenterBean;
	/**
	 * Static, so it is shared by every instance: the logout row uses the handler passed to the
	 * most recent showView call on any instance.
	 */
	private static SwitchAccountHandler mSwitchAccountHandler;
	/**
	 * These sub-dialogs are created lazily on first use and then reused for later openings.
	 */
	private RechargeDialog mRechargeDialog;
	private CouponsDialog mCouponsDialog;
	private OrderStatementsDialog mOrderStatementsDialog;// 消费记录
	private ChangeNicknameDialog mChangeNicknameDialog;
	private BindDialog mBindDialog;
	/**
	 * Spinner shown during real-name submission. It is created once and cannot be cancelled by the
	 * user, so only the request callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shorter side of the display in pixels, so the layout keeps the same size in portrait and
	 * landscape.
	 */
	private int screenWidth;
	/**
	 * Receives recharge outcomes and forwards them to handler as messages. SUCCESS starts a
	 * profile reload so the new bamboo count can be shown.
	 */
	SubscribeHandler rechargeSubscribeHandler = new SubscribeHandler() {
		public void onResult(OrderStatusCode resultCode, String resultDesc,
				String out_trade_no) {
			// TIP and every non-SUCCESS code are handled the same way: a HANDLER_SHOW_TIP message
			// carrying resultDesc, which the handler shows as a toast.
			if (resultCode.name().equals(OrderStatusCode.TIP.name())) {
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_SHOW_TIP;
				msg.obj = resultDesc;
				msg.sendToTarget();
			} else if (resultCode.name().equals(OrderStatusCode.SUCCESS.name())) {
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_RECHARGE_SUCCESS;
				msg.sendToTarget();
			} else {
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_SHOW_TIP;
				msg.obj = resultDesc;
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Only stores the context and measures the screen; the view tree is not built until showView.
	 */
	public PandaCenterView(Context context) {
		this.mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Example: a 1080 x 1920 display gives screenWidth 1080. The content area is then 1080 x
		// 864 and each right pane is 940 px wide.
		screenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		screenWidth = (int) (screenWidth * 1.0f);
	}

	/**
	 * Ids for views whose clicks onClick dispatches. BUTTON_LEFT_* are the tabs (STORE sits in the
	 * mine grid), BUTTON_MINE_* the mine grid cells and BUTTON_SERVICE_* the service grid cells.
	 */
	private final int BUTTON_LEFT_MINE = 1;
	private final int BUTTON_LEFT_GIFT = 2;
	private final int BUTTON_LEFT_SERVICE = 3;
	private final int BUTTON_LEFT_STORE = 13;
	private final int BUTTON_MINE_ACCOUNT = 4;
	private final int BUTTON_MINE_MISSION = 5;
	private final int BUTTON_MINE_WALLET = 6;
	private final int BUTTON_MINE_MESSAGE = 7;
	private final int BUTTON_MINE_IDENTT = 8;
	private final int BUTTON_SERVICE_ACCOUNT = 9;
	private final int BUTTON_SERVICE_PAY = 10;
	private final int BUTTON_SERVICE_LOGIN = 11;
	private final int BUTTON_SERVICE_FEEDBACK = 12;

	/**
	 * Ids of the right-side panes that showView(int) looks up to show or hide.
	 */
	private final int VIEW_LEFT_MINE = 0x10000001;
	private final int VIEW_LEFT_GIFT = 0x10000002;
	private final int VIEW_LEFT_SERVICE = 0x10000003;

	/**
	 * Mine subpages and the grid page they replace. Each show* method makes one subpage visible
	 * and VIEW_MINE_MAIN gone, or the reverse.
	 */
	private final int VIEW_MINE_ACCOUNT = 0x10000004;
	private final int VIEW_MINE_MISSION = 0x10000005;
	private final int VIEW_MINE_WALLET = 0x10000006;
	private final int VIEW_MINE_MESSAGE = 0x10000007;
	private final int VIEW_MINE_IDENTT = 0x10000008;
	private final int VIEW_MINE_MAIN = 0x10000009;
	/**
	 * Badge image on the system-message row, hidden by showMessageTip.
	 */
	private final int NEW_MESSAGE_DROP = 0x1000000a;
	/**
	 * Ids of the two real-name inputs. commitIdCard reads them, and the handler clears them after
	 * a successful submission.
	 */
	private final int IDENTT_VIEW_NAME_INPUT = 0x1000000b;
	private final int IDENTT_VIEW_ID_INPUT = 0x1000000c;

	/**
	 * IMAGE_ID and TEXT_ID repeat in every left tab button. A lookup must first find the button by
	 * its own id and then search inside it, as buttonChoosed does.
	 */
	private final int IMAGE_ID = 0x20000001;
	private final int TEXT_ID = 0x20000002;
	/**
	 * Keys for View.setTag(int, Object), which rejects keys whose top byte is below 2; these
	 * values pass that check. Each tab image stores its normal and chosen picture URLs under them.
	 */
	private final int IMAGE_TAG_CHOOSE = 0x30000001;
	private final int IMAGE_TAG_NOT_CHOOSE = 0x30000002;

	/**
	 * Ids of wallet-page labels; WALLET_BAMBOO is the balance text rewritten after a recharge.
	 */
	private final int WALLET_BAMBOO = 0x40000001;
	private final int WALLET_VOUCHER = 0x40000002;
	private final int WALLET_COUPON = 0x40000003;

	/**
	 * The ids other than MINE_NICK_NAME are attached only when addButtonWithIcon actually creates
	 * the value text. If that text is empty, the id is absent and lookups return null.
	 */
	private final int MINE_NICK_NAME = 0x50000001;
	private final int MINE_BAMBOO_COUNT = 0x50000002;
	private final int MINE_VOUCHER = 0x50000003;
	private final int MINE_COUPON = 0x50000004;
	private final int MINE_BIND = 0x50000005;
	private final int MINE_UNBIND = 0x50000006;
	private final int MINE_SWITCH = 0x50000007;
	private final int MINE_LOGOUT = 0x50000008;

	/**
	 * Message.what codes understood by handler. For FINISH_RECORD_ID and REQUEST_USER, arg1 0
	 * means success and 1 means failure, with msg.obj carrying the failure text.
	 */
	private final int HANDLER_FINISH_RECORD_ID = 1;
	private final int HANDLER_SHOW_TIP = 2;
	private final int HANDLER_RECHARGE_SUCCESS = 3;
	private final int HANDLER_REQUEST_USER = 4;
	private final int HANDLER_SET_NICKNAME = 5;
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so that thread
	 * must have one. Every case below runs there, which is what lets the cases touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Real-name result. On success the inputs are emptied so the form is ready for another
			// entry; in either case msg.obj holds the toast text.
			case HANDLER_FINISH_RECORD_ID:
				if (msg.arg1 == 0) {
					EditText nameEd = (EditText) centerDialog
							.findViewById(IDENTT_VIEW_NAME_INPUT);
					EditText idEd = (EditText) centerDialog
							.findViewById(IDENTT_VIEW_ID_INPUT);
					if (nameEd != null) {
						nameEd.setText("");
					}
					if (idEd != null) {
						idEd.setText("");
					}
				}
				showToast(mContext, msg.obj.toString());
				break;
			case HANDLER_SHOW_TIP:
				showToast(mContext, msg.obj.toString());
				break;
			// The recharge result does not include the balance, so the profile is fetched again;
			// the outcome comes back as HANDLER_REQUEST_USER.
			case HANDLER_RECHARGE_SUCCESS:
				PaySDKCoreService.getInstance().getUser(mContext,
						new UserInfoHandler() {
							@Override
							public void onResultSuccess(String resultDesc,
									String data) {
								Message newMsg = obtainMessage();
								newMsg.what = HANDLER_REQUEST_USER;
								try {
									JSONObject jo = new JSONObject(data);
									int resultCode = jo.getInt("resultCode");
									// getJSONObject throws when data is missing or not an object.
									// Such a reply takes the catch branch even when resultCode is
									// not 100.
									JSONObject dataObj = jo
											.getJSONObject("data");
									// Only code 100 counts as success. The bean is rebuilt from
									// scratch, so any field this block does not set keeps whatever
									// a new UserCenterBean starts with.
									if (resultCode == 100 && dataObj != null) {
										// 成功
										mUserCenterBean = new UserCenterBean();
										mUserCenterBean.setCoin_count(dataObj
												.getInt("coin_count"));
										mUserCenterBean.setId_card_no(dataObj
												.getString("id_card_no"));
										mUserCenterBean.setLogin_type(dataObj
												.getInt("login_type"));
										mUserCenterBean.setUser_id(dataObj
												.getString("user_id"));
										mUserCenterBean.setNick_name(dataObj
												.getString("nick_name"));
										mUserCenterBean.setMobile(dataObj
												.getString("mobile"));
										mUserCenterBean.setVer_status(dataObj
												.getInt("ver_status"));
										mUserCenterBean.setReal_name(dataObj
												.getString("real_name"));
										mUserCenterBean.setCoupon_count(dataObj
												.getInt("coupon_count"));
										mUserCenterBean.setChannel_no(dataObj
												.getString("channel_no"));
										newMsg.arg1 = 0;
									} else {
										newMsg.arg1 = 1;
										newMsg.obj = jo.getString("resultDesc");
									}
								} catch (Exception e) {
									// Any parse error, such as a missing key or a non-numeric
									// count, becomes a failure whose text includes the exception.
									newMsg.arg1 = 1;
									newMsg.obj = "系统错误：" + e.toString();
								}
								newMsg.sendToTarget();
							}

							@Override
							public void onResultFail(String resultDesc) {
								// Transport failure: the service's resultDesc becomes the toast
								// text.
								Message newMsg = obtainMessage();
								newMsg.what = HANDLER_REQUEST_USER;
								newMsg.arg1 = 1;
								newMsg.obj = resultDesc;
								newMsg.sendToTarget();
							}

						});
				break;
			case HANDLER_REQUEST_USER:
				// On success: show the new total, save a non-empty channel number, and refresh
				// each balance label present in the current dialog.
				if (msg.arg1 == 0) {
					// 成功
					if (mUserCenterBean != null) {
						showToast(mContext, "充值成功，您现在的竹子总数是："
								+ mUserCenterBean.getCoin_count());
						// An empty channel number is not written, so a value saved earlier is
						// kept.
						if (!TextUtils.isEmpty(mUserCenterBean.getChannel_no())) {
							SharedPreferUtil.write(mContext, "channel_no",
									mUserCenterBean.getChannel_no());
						}
						TextView bambooCount = (TextView) centerDialog
								.findViewById(WALLET_BAMBOO);
						if (bambooCount != null) {
							bambooCount.setText(String.valueOf(mUserCenterBean
									.getCoin_count()));
						}
						TextView mineBambooCount = (TextView) centerDialog
								.findViewById(MINE_BAMBOO_COUNT);
						if (mineBambooCount != null) {
							mineBambooCount.setText(String
									.valueOf(mUserCenterBean.getCoin_count()));
						}
					}
				} else {
					showToast(mContext, msg.obj.toString());
				}
				break;
			// The nickname label always exists (see addButtonWithIcon), and the bean keeps the new
			// nickname too.
			case HANDLER_SET_NICKNAME:
				TextView nickname = (TextView) centerDialog
						.findViewById(MINE_NICK_NAME);
				if (nickname != null) {
					nickname.setText(msg.obj.toString());
				}
				// mUserCenterBean is non-null here, because showView always sets it before the
				// tree, and so the nickname dialog, can exist.
				mUserCenterBean.setNick_name(msg.obj.toString());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shows the dialog unless it is already showing; a second call while visible is a no-op. A
	 * non-null bean argument replaces the held one, so a user who logs in after another sees his
	 * own data, and a null bean with nothing held falls back to an empty UserCenterBean. Any exception
	 * during building is swallowed, and the dialog may then be partly built.
	 */
	public void showView(UserCenterBean bean, SwitchAccountHandler handler,
			DialogInterface.OnCancelListener mOnCancelListener) {
		try {
			// Stored statically; the logout row reads it at click time, not at build time.
			mSwitchAccountHandler = handler;
			if (bean == null && mUserCenterBean == null) {
				mUserCenterBean = new UserCenterBean();
			} else {
				if (bean != null) {
					mUserCenterBean = bean;
				}
			}
			// A dialog that exists but was dismissed is discarded and rebuilt, so the panes pick
			// up the current bean.
			if (centerDialog == null || !centerDialog.isShowing()) {
				centerDialog = new Dialog(mContext);
				// Must be called before setContentView, or the platform throws.
				centerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// root
				LinearLayout rootView = new LinearLayout(mContext);
				rootView.setPadding(0, 0, 0, 0);
				GradientDrawable gd = new GradientDrawable();// 创建drawable
				gd.setColor(Color.parseColor(WHITE));
				// Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left,
				// so all four corners are rounded.
				gd.setCornerRadii(new float[] { RADIUS, RADIUS, RADIUS, RADIUS,
						RADIUS, RADIUS, RADIUS, RADIUS });
				rootView.setBackgroundDrawable(gd);
				LinearLayout rootLayout = new LinearLayout(mContext);
				rootLayout.setOrientation(LinearLayout.HORIZONTAL);
				GradientDrawable leftGd = new GradientDrawable();// 创建drawable
				leftGd.setColor(Color.parseColor(GREEN));
				// Only the top-left and bottom-left corners are rounded, matching the dialog's
				// outer left edge.
				leftGd.setCornerRadii(new float[] { RADIUS, RADIUS, 0, 0, 0,
						0, RADIUS, RADIUS });				
				LinearLayout leftLayout = new LinearLayout(mContext);
				leftLayout.setBackgroundDrawable(leftGd);
				leftLayout.setOrientation(LinearLayout.VERTICAL);
				// Both tab buttons start with their normal image; buttonChoosed below swaps in the
				// chosen one.
				addButton(leftLayout,
						"http://cdn.example/image/my_1.png",
						"http://cdn.example/image/my_2.png",
						"我的", BUTTON_LEFT_MINE);
				addButton(
						leftLayout,
						"http://cdn.example/image/customer_1.png",
						"http://cdn.example/image/customer_2.png",
						"客服", BUTTON_LEFT_SERVICE);

				rootLayout.addView(leftLayout, new LayoutParams(LEFT_WIDTH,
						LayoutParams.MATCH_PARENT));
				GradientDrawable rightGd = new GradientDrawable();// 创建drawable
				rightGd.setColor(Color.parseColor("#eeeeee"));
				rightGd.setCornerRadii(new float[] { RADIUS, RADIUS, RADIUS,
						RADIUS, RADIUS, RADIUS, RADIUS, RADIUS });
				LinearLayout rightLayout = new LinearLayout(mContext);
				rootView.setBackgroundDrawable(rightGd);
				rightLayout.setOrientation(LinearLayout.VERTICAL);
				// The two panes are stacked in one vertical layout; showView(int) keeps one
				// visible and the other gone.
				addView(rightLayout, "我的", VIEW_LEFT_MINE);
				addView(rightLayout, "客服", VIEW_LEFT_SERVICE);

				rootLayout.addView(rightLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The content is screenWidth wide and 80% of that tall; for example, 720 gives 720
				// x 576.
				rootView.addView(rootLayout, new LayoutParams(screenWidth,
						(int) (screenWidth * 0.8f)));

				centerDialog.setContentView(rootView);

				GradientDrawable centerDialogGd = new GradientDrawable();// 创建drawable
				centerDialogGd.setCornerRadii(new float[] { RADIUS, RADIUS,
						RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS });
				centerDialog.getWindow().setBackgroundDrawable(centerDialogGd);
				centerDialog.show();
				// Anchors the dialog to the lower-left corner of the screen instead of the centre.
				centerDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
				centerDialog.setCanceledOnTouchOutside(true);
				// The caller's cancel listener fires on back press or an outside touch. It does
				// not fire on the plain dismiss done by the logout row.
				centerDialog.setOnCancelListener(mOnCancelListener);

				// Starts on the mine tab. Both calls look views up through the dialog, so they
				// need the content already set.
				showView(BUTTON_LEFT_MINE);
				buttonChoosed(BUTTON_LEFT_MINE);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Adds one left-column tab: a clickable vertical box holding a picture and a caption. The
	 * box's id routes its clicks through onClick.
	 */
	private void addButton(LinearLayout layout, String url,
			String choosedImage, String text, int id) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOnClickListener(this);
		view.setId(id);
		view.setOrientation(LinearLayout.VERTICAL);

		ImageView image = new ImageView(mContext);
		// Loads the normal picture now and keeps the chosen URL in a tag for buttonChoosed.
		Picasso.with(mContext).load(url).into(image);
		image.setId(IMAGE_ID);
		image.setPadding(5, 5, 5, 0);
		image.setTag(IMAGE_TAG_NOT_CHOOSE, url);
		image.setTag(IMAGE_TAG_CHOOSE, choosedImage);

		// 70 x 78 px picture, centred above the caption.
		LinearLayout.LayoutParams lp = new LayoutParams(70, 78);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		view.addView(image, lp);
		TextView title = new TextView(mContext);
		title.setText(text);
		title.setTextSize(10);
		title.setTextColor(Color.WHITE);
		title.setId(TEXT_ID);

		LinearLayout.LayoutParams titleLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.gravity = Gravity.CENTER_HORIZONTAL;
		view.addView(title, titleLp);

		LinearLayout.LayoutParams viewLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewLp.setMargins(20, 20, 20, 20);

		view.setPadding(5, 5, 5, 5);

		layout.addView(view, viewLp);
	}

	/**
	 * Builds one right-side pane and appends it to layout. It stacks a header chosen by id and a
	 * body chosen by id in a vertical box carrying that id.
	 */
	private void addView(LinearLayout layout, String title, int id) {

		LinearLayout mainView = new LinearLayout(mContext);
		mainView.setId(id);
		mainView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		// Mine header: an avatar with an edit badge, the account label and user id, and decorative
		// art at the right.
		if (id == VIEW_LEFT_MINE) {
			// The grid page gets its own id so the show* methods can swap it with a subpage while
			// the pane stays visible.
			view.setId(VIEW_MINE_MAIN);
			FrameLayout titleLayout = new FrameLayout(mContext);
			titleLayout.setPadding(20, 20, 20, 0);
			GradientDrawable gd = new GradientDrawable();// 创建drawable
			// Only the top-right corner is rounded, the one that meets the dialog's edge.
			gd.setCornerRadii(new float[] { 0, 0, RADIUS, RADIUS, 0, 0, 0, 0 });
			gd.setColor(Color.parseColor(WHITE));
			titleLayout.setBackgroundDrawable(gd);

			LinearLayout contentView = new LinearLayout(mContext);
			contentView.setOrientation(LinearLayout.HORIZONTAL);

			FrameLayout iconView = new FrameLayout(mContext);
			iconView.setPadding(0, 20, 20, 20);
			ImageView image = new ImageView(mContext);
			FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(150, 150);
			imageLp.gravity = Gravity.CENTER;
			iconView.addView(image, imageLp);
			// Picasso downloads the avatar asynchronously and resizes it to 120 x 120 px before
			// placing it in the 150 px slot.
			Picasso.with(mContext)
					.load("http://cdn.example/image/touch_icon_small.png")
					.resize(120, 120).into(image);
			ImageView editImage = new ImageView(mContext);
			FrameLayout.LayoutParams editImageLp = new FrameLayout.LayoutParams(42, 42);
			// The edit badge sits over the avatar's lower-right corner because both share one
			// FrameLayout.
			editImageLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			Picasso.with(mContext)
					.load("http://cdn.example/image/edit.png")
					.into(editImage);
			iconView.addView(editImage, editImageLp);
			LinearLayout.LayoutParams iconViewLp = new LayoutParams(150, 150);
			iconViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			contentView.addView(iconView, iconViewLp);

			LinearLayout nameView = new LinearLayout(mContext);
			nameView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams nameViewLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			nameViewLp.gravity = Gravity.CENTER_VERTICAL;
			
			TextView nameText = new TextView(mContext);
			nameText.setText("账号");
			nameText.setMaxLines(1);
			nameText.setMaxEms(10);
			nameText.setTextSize(18);
			nameText.setTextColor(Color.DKGRAY);
			nameText.setPadding(0, 0, 0, 5);
			TextView idText = new TextView(mContext);
			// Shows the user id from the bean held at build time. It is not refreshed later.
			idText.setText(String.valueOf(mUserCenterBean.getUser_id()));
			idText.setMaxLines(1);
			idText.setTextSize(13);
			idText.setMaxEms(20);

			idText.setTextColor(Color.GRAY);
			nameView.addView(nameText);
			nameView.addView(idText);
			contentView.addView(nameView, nameViewLp);
			FrameLayout.LayoutParams contentViewLp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			titleLayout.addView(contentView, contentViewLp);
			ImageView bamboo = new ImageView(mContext);
			FrameLayout.LayoutParams bambooLp = new FrameLayout.LayoutParams(210, 152);
			bambooLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			titleLayout.addView(bamboo, bambooLp);
			Picasso.with(mContext)
					.load("http://cdn.example/image/bamboo_title.png")
					.into(bamboo);

			LinearLayout.LayoutParams viewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewLp.bottomMargin = 5;
			view.addView(titleLayout, viewLp);

		} else if (id == VIEW_LEFT_GIFT) {
			FrameLayout titleLayout = new FrameLayout(mContext);
			titleLayout.setPadding(20, 20, 20, 0);
			GradientDrawable gd = new GradientDrawable();// 创建drawable
			gd.setCornerRadii(new float[] { 0, 0, RADIUS, RADIUS, 0, 0, 0, 0 });
			gd.setColor(Color.parseColor(WHITE));
			titleLayout.setBackgroundDrawable(gd);

			LinearLayout contentView = new LinearLayout(mContext);
			contentView.setOrientation(LinearLayout.HORIZONTAL);

			FrameLayout iconView = new FrameLayout(mContext);
			iconView.setPadding(0, 0, 0, 0);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ScaleType.FIT_XY);
			FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(150, 150);
			imageLp.gravity = Gravity.CENTER;
			image.setImageDrawable(mContext.getPackageManager()
					.getApplicationIcon(mContext.getApplicationInfo()));
			iconView.addView(image, imageLp);

			LinearLayout.LayoutParams iconViewLp = new LayoutParams(150, 150);
			iconViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			contentView.addView(iconView, iconViewLp);
			LinearLayout nameView = new LinearLayout(mContext);
			nameView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams nameViewLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			nameViewLp.gravity = Gravity.CENTER_VERTICAL;
			TextView nameText = new TextView(mContext);
			nameText.setText("第五人格");
			// Replaces the literal set just before with the host app's label.
			nameText.setText(mContext.getApplicationInfo().loadLabel(
					mContext.getPackageManager()));
			nameText.setMaxLines(1);
			nameText.setMaxEms(10);
			nameText.setTextSize(18);
			nameText.setTextColor(Color.DKGRAY);
			nameText.setPadding(0, 0, 0, 5);

			TextView idText = new TextView(mContext);
			idText.setText("今日新增：0 礼包总数：20");
			idText.setMaxLines(1);
			idText.setTextSize(13);
			idText.setMaxEms(20);
			idText.setTextColor(Color.GRAY);
			nameView.addView(nameText);
			nameView.addView(idText);
			contentView.addView(nameView, nameViewLp);
			FrameLayout.LayoutParams contentViewLp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			titleLayout.addView(contentView, contentViewLp);
			ImageView bamboo = new ImageView(mContext);
			FrameLayout.LayoutParams bambooLp = new FrameLayout.LayoutParams(210, 152);
			bambooLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			titleLayout.addView(bamboo, bambooLp);
			Picasso.with(mContext)
					.load("http://cdn.example/image/bamboo_title.png")
					.into(bamboo);

			LinearLayout.LayoutParams viewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewLp.bottomMargin = 15;
			view.addView(titleLayout, viewLp);
		} else if (id == VIEW_LEFT_SERVICE) {
			LinearLayout titleLayout = new LinearLayout(mContext);
			titleLayout.setPadding(20, 20, 10, 20);
			titleLayout
					.setOrientation(LinearLayout.HORIZONTAL);
			titleLayout.setGravity(Gravity.CENTER_VERTICAL);
			GradientDrawable gd = new GradientDrawable();// 创建drawable
			gd.setCornerRadii(new float[] { 0, 0, RADIUS, RADIUS, 0, 0, 0, 0 });
			gd.setColor(Color.parseColor(WHITE));
			titleLayout.setBackgroundDrawable(gd);

			LinearLayout inputView = new LinearLayout(mContext);
			inputView.setOrientation(LinearLayout.HORIZONTAL);

			inputView.setPadding(10, 5, 20, 5);

			GradientDrawable nameViewGd = new GradientDrawable();// 创建drawable
			// A radius far above half the row height turns the background into a pill shape.
			nameViewGd.setCornerRadius(120);
			nameViewGd.setColor(Color.parseColor("#eeeeee"));
			inputView.setBackgroundDrawable(nameViewGd);

			EditText inputEdit = new EditText(mContext);
			inputEdit.setId(id);
			inputEdit.setHint("请简单描述您遇到的问题");
			inputEdit.setTextSize(13);
			inputEdit.setMaxLines(1);

			// Alpha 00 makes the EditText background transparent so the grey pill behind it shows
			// through.
			inputEdit.setBackgroundColor(Color.parseColor("#00eeeeee"));

			LinearLayout.LayoutParams inputEditLp = new LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			inputEditLp.weight = 1;
			inputView.addView(inputEdit, inputEditLp);

			ImageView nameIcon = new ImageView(mContext);
			LinearLayout.LayoutParams nameIconLp = new LayoutParams(39, 40);
			nameIconLp.gravity = Gravity.CENTER_VERTICAL;
			nameIconLp.leftMargin = 10;
			nameIconLp.rightMargin = 10;

			inputView.addView(nameIcon, nameIconLp);

			Picasso.with(mContext)
					.load("http://cdn.example/image/search@3x.png")
					.into(nameIcon);

			LinearLayout.LayoutParams inputViewLp = new LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			inputViewLp.weight = 1;
			titleLayout.addView(inputView, inputViewLp);
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams imageViewLp = new LayoutParams(155, 160);
			titleLayout.addView(imageView, imageViewLp);

			Picasso.with(mContext)
					.load("http://cdn.example/image/customer.png")
					.into(imageView);
			
			LinearLayout.LayoutParams viewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewLp.bottomMargin = 15;
			view.addView(titleLayout, viewLp);
		} else {
			TextView titleTextView = new TextView(mContext);
			titleTextView.setText(title);
			titleTextView.setGravity(Gravity.CENTER);

			titleTextView.setPadding(10, 10, 10, 10);

			titleTextView.setTextSize(20);
			titleTextView.setTextColor(Color.parseColor("#000000"));

			titleTextView.setBackgroundColor(Color.parseColor("#eeeeee"));

			view.addView(titleTextView, new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Bodies, chosen by the same id as the headers.
		if (id == VIEW_LEFT_MINE) {
			// Three square cells per row, each 4 px narrower than a third to leave room for 2 px
			// side margins. With a 940 px pane, 940 / 3 = 313, minus 4 gives 309, and 3 x (309 +
			// 4) = 939 fits.
			int width = (screenWidth - LEFT_WIDTH) / 3 - 4;

			LinearLayout contentView = new LinearLayout(mContext);
			contentView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout firstView = new LinearLayout(mContext);
			firstView.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams firstViewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			firstViewLp.bottomMargin = 4;
			addButtonLayout(firstView,
					"http://cdn.example/image/my_account.png",
					"账户中心", width, BUTTON_MINE_ACCOUNT);
			addButtonLayout(firstView,
					"http://cdn.example/image/my_wallet.png",
					"我的钱包", width, BUTTON_MINE_WALLET);
			addButtonLayout(firstView,
					"http://cdn.example/image/my_identt.png",
					"实名认证", width, BUTTON_MINE_IDENTT);
			contentView.addView(firstView, firstViewLp);

			LinearLayout secondView = new LinearLayout(mContext);
			secondView.setOrientation(LinearLayout.HORIZONTAL);
			// The second row holds only the store cell, sized like the others so it lines up under
			// the first column.
			addButtonLayout(secondView,
					"https://cdn.example/image/iconLogo.png",
					"商城", width,
					BUTTON_LEFT_STORE);
			contentView.addView(secondView);
			
			LinearLayout.LayoutParams viewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			view.addView(contentView, viewLp);

			// Subpages are added to mainView now, each starting gone, and the grid page is added
			// last. Only the grid or one subpage is visible at a time.
			addMineAccount(mainView, screenWidth - LEFT_WIDTH);
			addMineMission(mainView, screenWidth - LEFT_WIDTH);
			addMineWallet(mainView, screenWidth - LEFT_WIDTH);
			addMineMessage(mainView, screenWidth - LEFT_WIDTH);
			addMineIdentt(mainView, screenWidth - LEFT_WIDTH);

		} else if (id == VIEW_LEFT_GIFT) {

			// Gift body: two claim rows inside a scroll view.
			ScrollView sc = new ScrollView(mContext);
			LinearLayout scView = new LinearLayout(mContext);
			scView.setOrientation(LinearLayout.VERTICAL);

			addMissionItem(scView, screenWidth - LEFT_WIDTH, "豪华礼包",
					"40灵感，2种高级印记各一个");
			addMissionItem(scView, screenWidth - LEFT_WIDTH, "新手礼包",
					"30灵感，20线索，20碎片");
			sc.addView(scView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			view.addView(sc,
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		} else if (id == VIEW_LEFT_SERVICE) {
			
			// Four cells per row: 940 / 4 = 235, minus 4 gives 231 px squares.
			int width = (screenWidth - LEFT_WIDTH) / 4 - 4;
			LinearLayout contentView = new LinearLayout(mContext);
			contentView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout firstView = new LinearLayout(mContext);
			firstView.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams firstViewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			firstViewLp.bottomMargin = 4;
			addButtonLayout(firstView,
					"http://cdn.example/image/customer_account.png",
					"账号", width, BUTTON_SERVICE_ACCOUNT);
			addButtonLayout(firstView,
					"http://cdn.example/image/customer_pay.png",
					"充值", width, BUTTON_SERVICE_PAY);
			addButtonLayout(firstView,
					"http://cdn.example/image/customer_login.png",
					"登录", width, BUTTON_SERVICE_LOGIN);
			addButtonLayout(firstView,
					"http://cdn.example/image/customer_feedback.png",
					"反馈", width, BUTTON_SERVICE_FEEDBACK);
			contentView.addView(firstView, firstViewLp);
	
			LinearLayout.LayoutParams viewLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			view.addView(contentView, viewLp);
		} else {
			// Any other id gets an empty scrollable body.
			ScrollView sc = new ScrollView(mContext);
			LinearLayout scView = new LinearLayout(mContext);
			scView.setOrientation(LinearLayout.VERTICAL);

			sc.addView(scView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			view.addView(sc,
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}
		mainView.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams mainViewLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addView(mainView, mainViewLp);
	}

	/**
	 * Appends a claim row: the name and description fill the left by weight, and a green claim
	 * button shows a toast.
	 */
	private void addMissionItem(LinearLayout view, int width, String name,
			String des) {
		LinearLayout mainView = new LinearLayout(mContext);
		mainView.setBackgroundColor(Color.WHITE);
		mainView.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout nameView = new LinearLayout(mContext);
		nameView.setOrientation(LinearLayout.VERTICAL);

		nameView.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams nameViewLp = new LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		nameViewLp.gravity = Gravity.CENTER_VERTICAL;
		nameViewLp.weight = 1;
		TextView nameText = new TextView(mContext);
		nameText.setText(name);
		nameText.setMaxLines(1);
		nameText.setMaxEms(10);
		nameText.setTextSize(16);
		nameText.setTextColor(Color.BLACK);
		nameText.setPadding(0, 0, 0, 5);

		TextView idText = new TextView(mContext);
		idText.setText(des);
		idText.setMaxLines(1);
		idText.setTextSize(12);
		idText.setMaxEms(20);
		idText.setTextColor(Color.GRAY);
		nameView.addView(nameText);
		nameView.addView(idText);
		mainView.addView(nameView, nameViewLp);

		TextView button = new TextView(mContext);
		button.setText("立即领取");
		button.setTextSize(15);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.parseColor(GREEN));
		button.setPadding(40, 30, 40, 30);
		button.setGravity(Gravity.CENTER);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showToast(mContext, "领取礼包");
			}
		});
		mainView.addView(button,
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));

		// The row width comes from the caller; a 20 px bottom margin separates stacked rows.
		LinearLayout.LayoutParams mainViewLp = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		mainViewLp.bottomMargin = 20;
		view.addView(mainView, mainViewLp);
	}

	/**
	 * Adds a square white cell, width px on each side, with a picture over a caption. Clicks go to
	 * onClick, which dispatches on id.
	 */
	private void addButtonLayout(LinearLayout firstView, String url,
			String name, int width, int id) {
		LinearLayout iconView = new LinearLayout(mContext);
		iconView.setId(id);
		iconView.setOnClickListener(this);
		iconView.setOrientation(LinearLayout.VERTICAL);
		iconView.setGravity(Gravity.CENTER);
		iconView.setBackgroundColor(Color.parseColor(WHITE));
		LinearLayout.LayoutParams iconViewLp = new LayoutParams(width, width);
		// 2 px on each side; this is the 4 px the callers subtract when they compute width.
		iconViewLp.leftMargin = 2;
		iconViewLp.rightMargin = 2;

		ImageView image = new ImageView(mContext);
		LinearLayout.LayoutParams imageLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconView.addView(image, imageLp);
		Picasso.with(mContext).load(url).into(image);

		TextView text = new TextView(mContext);
		text.setText(name);
		text.setTextSize(10);
		text.setTextColor(Color.BLACK);
		
		LinearLayout.LayoutParams textLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconView.addView(text, textLp);
		
		firstView.addView(iconView, iconViewLp);
	}

	/**
	 * Builds the account subpage, hidden until showAccount(true). It has a back-arrow title, then
	 * nickname, bind, unbind and logout rows inside a scroll view.
	 */
	private void addMineAccount(LinearLayout layout, int width) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setId(VIEW_MINE_ACCOUNT);
		view.setVisibility(View.GONE);
		addTitle(view, width, "账户中心",
				"http://cdn.example/image/arrow-left.png",
				new OnClickListener() {
					public void onClick(View view) {
						showAccount(false);
					}
				});

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		// The nickname row carries MINE_NICK_NAME so a nickname change can update it in place,
		// even when the bean's nickname was empty at build time.
		addButtonWithIcon(contentView, "昵称", "#000000",
				mUserCenterBean.getNick_name(), "#bdbdbd",
				"http://cdn.example/image/arrow-right.png",
				MINE_NICK_NAME, new OnClickListener() {
					public void onClick(View view) {
						showChangeNicknameDialog();
					}
				});

		// Bind and unbind open the same BindDialog in different modes.
		addButtonWithIcon(contentView, "绑定账号", "#000000", "", "#bdbdbd",
				"http://cdn.example/image/arrow-right.png",
				MINE_BIND, new OnClickListener() {
					public void onClick(View view) {
						showBind(true);
					}
				});

		addButtonWithIcon(contentView, "解绑账号", "#000000", "", "#bdbdbd",
				"http://cdn.example/image/arrow-right.png",
				MINE_UNBIND, new OnClickListener() {
					public void onClick(View view) {
						showBind(false);
					}
				});

		addButtonWithIcon(contentView, "注销账号", "#000000", "", "#bdbdbd",
				"http://cdn.example/image/arrow-right.png",
				MINE_LOGOUT, new OnClickListener() {
					public void onClick(View view) {
						if (mSwitchAccountHandler != null) {
							mSwitchAccountHandler.logout();
						}
						// After notifying the account handler, the centre closes.
						if (centerDialog != null) {
							centerDialog.dismiss();
						}
					}
				});

		ScrollView sc = new ScrollView(mContext);
		sc.addView(contentView, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		view.addView(sc, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));

		layout.addView(view, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the nickname editor, creating it once. Its result is posted to handler rather than
	 * applied directly, so the label update runs on the handler's thread.
	 */
	private void showChangeNicknameDialog() {
		if (mChangeNicknameDialog == null) {
			mChangeNicknameDialog = new ChangeNicknameDialog(mContext);
		}
		mChangeNicknameDialog.showDialog(new ChangeNicknameHandler() {

			@Override
			public void finish(String nickName) {
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_SET_NICKNAME;
				// A null nickname becomes an empty string, since the handler calls toString on
				// msg.obj.
				msg.obj = TextUtils.isEmpty(nickName) ? "" : nickName;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Lazily creates the recharge dialog and hands it rechargeSubscribeHandler, through which
	 * results reach handler.
	 */
	private void showRechargeDialog() {
		if (mRechargeDialog == null) {
			mRechargeDialog = new RechargeDialog(mContext);
		}
		mRechargeDialog.showRechargeDialog(mContext, rechargeSubscribeHandler);
	}

	/**
	 * One BindDialog serves both directions; isBind picks the mode on each call.
	 */
	private void showBind(boolean isBind) {
		if (mBindDialog == null) {
			mBindDialog = new BindDialog(mContext);
		}
		mBindDialog.showDialog(isBind);
	}

	/**
	 * Builds the mission subpage, hidden until showMission(true). It has three reward rows with a
	 * bamboo picture, a 10 px gap and a summary row; each row's listener shows a toast.
	 */
	private void addMineMission(LinearLayout layout, int width) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setId(VIEW_MINE_MISSION);
		view.setVisibility(View.GONE);
		addTitle(view, width, "我的任务",
				"http://cdn.example/image/arrow-left.png",
				new OnClickListener() {
					public void onClick(View view) {
						showMission(false);
					}
				});

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		addButtonWithIcon(contentView, "首次充值", "#000000", "+100", GREEN,
				"http://cdn.example/image/arrow-right.png",
				"http://cdn.example/image/bamboo.png",
				-1, new OnClickListener() {
					public void onClick(View view) {
						showToast(mContext, "昵称");
					}
				});

		addButtonWithIcon(contentView, "绑定QQ", "#000000", "+100", GREEN,
				"http://cdn.example/image/arrow-right.png",
				"http://cdn.example/image/bamboo.png",
				-1, new OnClickListener() {
					public void onClick(View view) {
						showToast(mContext, "我的竹子");
					}
				});
		addButtonWithIcon(contentView, "实名认证", "#000000", "+100", GREEN,
				"http://cdn.example/image/arrow-right.png",
				"http://cdn.example/image/bamboo.png",
				-1, new OnClickListener() {
					public void onClick(View view) {
						showToast(mContext, "代金券");
					}
				});

		// Empty 10 px strip that separates the reward rows from the summary row.
		LinearLayout gap = new LinearLayout(mContext);
		LinearLayout.LayoutParams gapLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		contentView.addView(gap, gapLp);

		addButtonWithIcon(contentView, "其他", "#000000", "共8个", "#bdbdbd",
				"http://cdn.example/image/arrow-right.png", -1,
				new OnClickListener() {
					public void onClick(View view) {
						showToast(mContext, "账号切换");
					}
				});

		ScrollView sc = new ScrollView(mContext);
		sc.addView(contentView, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		view.addView(sc, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));

		layout.addView(view, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the wallet subpage, hidden until showWallet(true). It has the balance header with its
	 * recharge button, the coupon count, a voucher row, a gap, the spending-history row and a
	 * trailing gap.
	 */
	private void addMineWallet(LinearLayout layout, int width) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setId(VIEW_MINE_WALLET);
		view.setVisibility(View.GONE);
		addTitle(view, width, "我的钱包",
				"http://cdn.example/image/arrow-left.png",
				new OnClickListener() {
					public void onClick(View view) {
						showWallet(false);
					}
				});
		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		addRecharge(contentView);
		// No arrow URL and no listener make this a read-only row. Because url is empty, the value
		// label takes a 20 px right margin instead of sitting beside an arrow.
		addButtonWithIcon(
				contentView,
				"代金券",
				"#000000",
				String.valueOf(mUserCenterBean.getCoupon_count()),
				"#bdbdbd",
				"",
				WALLET_COUPON, null);

		addButtonWithIcon(contentView, "礼券", "#000000", "", "#bdbdbd",
				"http://cdn.example/image/arrow-right.png",
				WALLET_VOUCHER, new OnClickListener() {
					public void onClick(View view) {
						showCouponsDialog();
					}
				});

		LinearLayout gap = new LinearLayout(mContext);
		LinearLayout.LayoutParams gapLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 20);
		contentView.addView(gap, gapLp);

		// Opens the spending-history dialog, created on first use.
		addButtonWithIcon(contentView, "消费记录", "#000000", "", GREEN,
				"http://cdn.example/image/arrow-right.png",-1,
				new OnClickListener() {
					public void onClick(View view) {
						showOrderStatementsDialog();
					}
				});

		// Reuses the gap variable for a second, new 20 px strip below the history row.
		gap = new LinearLayout(mContext);
		gapLp = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
		contentView.addView(gap, gapLp);

		ScrollView sc = new ScrollView(mContext);
		sc.addView(contentView, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		view.addView(sc, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));

		layout.addView(view, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Created on first use and reused for later openings, as is the coupon dialog below.
	 */
	private void showOrderStatementsDialog() {
		if (mOrderStatementsDialog == null) {
			mOrderStatementsDialog = new OrderStatementsDialog(mContext);
		}
		mOrderStatementsDialog.showDialog();
	}

	private void showCouponsDialog() {
		if (mCouponsDialog == null) {
			mCouponsDialog = new CouponsDialog(mContext);
		}
		mCouponsDialog.showDialog();
	}

	/**
	 * Adds the wallet's balance header and a divider. The header has a round picture with a bamboo
	 * icon on top, the remaining-bamboo label and count, and a recharge button at the right.
	 */
	private void addRecharge(LinearLayout view) {
		FrameLayout titleLayout = new FrameLayout(mContext);
		titleLayout.setPadding(20, 20, 20, 0);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		// All radii are zero, so these corners are square, unlike the pane headers.
		gd.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		gd.setColor(Color.parseColor("#ffffff"));
		titleLayout.setBackgroundDrawable(gd);

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout iconView = new FrameLayout(mContext);
		iconView.setPadding(10, 10, 10, 10);

		// The circle picture and the 55 px bamboo icon are both centred in one FrameLayout, so the
		// icon is drawn over the circle.
		CircleImageView bgImage = new CircleImageView(mContext);
		FrameLayout.LayoutParams bgImageLp = new FrameLayout.LayoutParams(120, 145);
		bgImageLp.gravity = Gravity.CENTER;
		iconView.addView(bgImage, bgImageLp);
		Picasso.with(mContext)
				.load("http://cdn.example/image/gift-btn.png")
				.into(bgImage);

		ImageView image = new ImageView(mContext);
		FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(55, 55);
		imageLp.gravity = Gravity.CENTER;
		iconView.addView(image, imageLp);
		Picasso.with(mContext)
				.load("http://cdn.example/image/bamboo_white.png")
				.into(image);
		LinearLayout.LayoutParams iconViewLp = new LayoutParams(150, 150);
		iconViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		contentView.addView(iconView, iconViewLp);

		LinearLayout nameView = new LinearLayout(mContext);
		nameView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams nameViewLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameViewLp.gravity = Gravity.CENTER_VERTICAL;
		TextView nameText = new TextView(mContext);
		nameText.setText("剩余竹子");
		nameText.setMaxLines(1);
		nameText.setMaxEms(10);
		nameText.setTextSize(16);
		nameText.setTextColor(Color.BLACK);
		nameText.setPadding(0, 0, 0, 5);
		TextView idText = new TextView(mContext);
		idText.setText(String.valueOf(mUserCenterBean.getCoin_count()));
		// The handler uses this id to write the new balance after a recharge succeeds.
		idText.setId(WALLET_BAMBOO);
		idText.setMaxLines(1);
		idText.setTextSize(13);
		idText.setMaxEms(20);
		idText.setTextColor(Color.parseColor(GREEN));
		nameView.addView(nameText);
		nameView.addView(idText);
		contentView.addView(nameView, nameViewLp);
		FrameLayout.LayoutParams contentViewLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentViewLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		titleLayout.addView(contentView, contentViewLp);

		TextView recharge = new TextView(mContext);
		recharge.setText("立即充值");
		recharge.setTextSize(13);
		recharge.setGravity(Gravity.CENTER);
		recharge.setTextColor(Color.parseColor(TEXT_GREEN));
		recharge.setPadding(30, 20, 30, 20);
		// Uses the same lazy creation and the same mRechargeDialog field as showRechargeDialog, so
		// both paths open one instance.
		recharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mRechargeDialog == null) {
					mRechargeDialog = new RechargeDialog(mContext);
				}
				mRechargeDialog.showRechargeDialog(mContext,
						rechargeSubscribeHandler);
			}
		});

		GradientDrawable rechargeGd = new GradientDrawable();// 创建drawable
		// 30 px radii round the button's ends.
		rechargeGd.setCornerRadii(new float[] { 30, 30, 30, 30, 30, 30, 30, 30 });
		rechargeGd.setColor(Color.parseColor(GREEN));
		recharge.setBackgroundDrawable(rechargeGd);

		FrameLayout.LayoutParams rechargeLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rechargeLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		titleLayout.addView(recharge, rechargeLp);

		LinearLayout.LayoutParams viewLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.addView(titleLayout, viewLp);

		// 2 px grey divider, inset 20 px on each side.
		LinearLayout line = new LinearLayout(mContext);
		line.setBackgroundColor(Color.parseColor("#eeeeee"));
		LinearLayout.LayoutParams lineLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lineLp.leftMargin = 20;
		lineLp.rightMargin = 20;
		lineLp.gravity = Gravity.CENTER_HORIZONTAL;
		view.addView(line, lineLp);

	}


	/**
	 * Builds the message subpage, hidden until showMessage(true): a gap and one system-message row
	 * with a new-message badge.
	 */
	private void addMineMessage(LinearLayout layout, int width) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setId(VIEW_MINE_MESSAGE);
		view.setVisibility(View.GONE);
		addTitle(view, width, "消息中心",
				"http://cdn.example/image/arrow-left.png",
				new OnClickListener() {
					public void onClick(View view) {
						showMessage(false);
					}
				});

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout gap = new LinearLayout(mContext);
		LinearLayout.LayoutParams gapLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 20);
		contentView.addView(gap, gapLp);

		addButtonWithDrop(contentView, "系统消息", "#000000",
				"http://cdn.example/image/arrow-right.png",
				"http://cdn.example/image/new_message.png",
				new OnClickListener() {
					// Tapping the row shows a toast and hides the badge.
					public void onClick(View view) {
						showToast(mContext, "设置支付密码");
						showMessageTip(false);
					}
				});

		ScrollView sc = new ScrollView(mContext);
		sc.addView(contentView, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		view.addView(sc, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));

		layout.addView(view, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Same row layout as addButtonWithIcon, but with a small badge picture (url2) before the arrow
	 * and no value text. The badge carries NEW_MESSAGE_DROP so it can be hidden later.
	 */
	private void addButtonWithDrop(LinearLayout view, String titleStr1,
			String color1, String url, String url2, OnClickListener listener) {
		LinearLayout mainView = new LinearLayout(mContext);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setBackgroundColor(Color.parseColor("#ffffff"));
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(Color.parseColor("#ffffff"));
		layout.setPadding(25, 40, 25, 40);
		layout.setBackgroundDrawable(gd);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(mContext);
		title.setText(titleStr1);
		title.setTextSize(16);
		title.setTextColor(Color.parseColor(TextUtils.isEmpty(color1) ? "#000000"
				: color1));
		LinearLayout.LayoutParams textLp = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		textLp.weight = 1;
		title.setLayoutParams(textLp);
		layout.addView(title);

		if (!TextUtils.isEmpty(url2)) {
			ImageView image = new ImageView(mContext);
			// findViewById returns the first view with this id, so a lookup can reach only one
			// badge.
			image.setId(NEW_MESSAGE_DROP);
			LinearLayout.LayoutParams imageLp = new LayoutParams(16, 16);
			layout.addView(image, imageLp);
			Picasso.with(mContext).load(url2).into(image);
		}

		if (!TextUtils.isEmpty(url)) {
			ImageView image = new ImageView(mContext);
			image.setImageResource(android.R.drawable.ic_menu_crop);
			image.setPadding(10, 10, 10, 10);
			// 50 x 50 px arrow, kept 30 px from the right edge.
			LinearLayout.LayoutParams imageLp = new LayoutParams(50, 50);
			imageLp.rightMargin = 30;
			layout.addView(image, imageLp);
			Picasso.with(mContext).load(url).into(image);
		}
		mainView.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (listener != null) {
			mainView.setOnClickListener(listener);
		}

		LinearLayout line = new LinearLayout(mContext);
		line.setBackgroundColor(Color.parseColor("#eeeeee"));
		LinearLayout.LayoutParams lineLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lineLp.leftMargin = 20;
		lineLp.rightMargin = 20;
		lineLp.gravity = Gravity.CENTER_HORIZONTAL;
		mainView.addView(line, lineLp);

		LinearLayout.LayoutParams viewLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		viewLp.setMargins(0, 0, 0, 0);
		view.addView(mainView, viewLp);
	}

	/**
	 * Builds the real-name subpage, hidden until showIdentt(true). It has a notice box, name and
	 * ID inputs whose ids commitIdCard reads, and a submit button.
	 */
	private void addMineIdentt(LinearLayout layout, int width) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setId(VIEW_MINE_IDENTT);
		view.setVisibility(View.GONE);
		addTitle(view, width, "实名认证",
				"http://cdn.example/image/arrow-left.png",
				new OnClickListener() {
					public void onClick(View view) {
						showIdentt(false);
					}
				});

		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout gap = new LinearLayout(mContext);
		LinearLayout.LayoutParams gapLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 20);
		contentView.addView(gap, gapLp);

		LinearLayout content = new LinearLayout(mContext);
		content.setBackgroundColor(Color.WHITE);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(40, 30, 40, 30);

		LinearLayout tipView = new LinearLayout(mContext);
		tipView.setBackgroundColor(Color.parseColor("#eeeeee"));
		tipView.setOrientation(LinearLayout.VERTICAL);
		tipView.setPadding(20, 20, 20, 20);

		TextView text1 = new TextView(mContext);
		text1.setText("信息仅用于认证且绝对保密");
		text1.setTextColor(Color.BLACK);
		text1.setTextSize(11);
		text1.setPadding(10, 0, 10, 5);
		tipView.addView(text1);

		TextView text2 = new TextView(mContext);
		text2.setText("未成年人游戏支付额度有限制");
		text2.setTextColor(Color.BLACK);
		text2.setTextSize(11);
		text2.setPadding(10, 0, 10, 0);
		tipView.addView(text2);

		LinearLayout.LayoutParams tipViewLp = new LayoutParams(width - 40,
				LayoutParams.WRAP_CONTENT);
		tipViewLp.bottomMargin = 20;
		content.addView(tipView, tipViewLp);

		addInputView(
				content,
				"请输入真实姓名",
				"http://cdn.example/image/identt_name.png",
				IDENTT_VIEW_NAME_INPUT);

		addInputView(
				content,
				"请输入身份证号",
				"http://cdn.example/image/identt_id.png",
				IDENTT_VIEW_ID_INPUT);

		TextView button = new TextView(mContext);
		button.setText("确认提交");
		button.setTextSize(15);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setPadding(30, 30, 30, 30);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				commitIdCard();
			}
		});

		GradientDrawable buttonGd = new GradientDrawable();// 创建drawable
		buttonGd.setCornerRadius(120);
		buttonGd.setColor(Color.parseColor(GREEN));
		button.setBackgroundDrawable(buttonGd);

		LinearLayout.LayoutParams buttonLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
		// 50 px side margins line the button up with the inputs, which use the same margins.
		buttonLp.leftMargin = 50;
		buttonLp.rightMargin = 50;
		content.addView(button, buttonLp);

		contentView.addView(content, new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));

		ScrollView sc = new ScrollView(mContext);
		sc.addView(contentView, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
		view.addView(sc, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));

		layout.addView(view, new LinearLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Checks the ID number first, then the name, so an empty form reports the ID error. Only when
	 * both pass is the spinner shown and the request sent.
	 */
	private void commitIdCard() {
		EditText nameEd = (EditText) centerDialog
				.findViewById(IDENTT_VIEW_NAME_INPUT);
		EditText idEd = (EditText) centerDialog
				.findViewById(IDENTT_VIEW_ID_INPUT);
		String name = "";
		String id = "";
		// A missing input leaves its value empty, which then fails the checks below.
		if (nameEd != null) {
			name = nameEd.getText().toString();
		}
		if (idEd != null) {
			id = idEd.getText().toString();
		}
		JIdCardUtils mJIdCardUtils = new JIdCardUtils();
		// Empty text is rejected before the validator runs, through the short-circuit.
		if (TextUtils.isEmpty(id) || !mJIdCardUtils.validate(id)) {
			showToast(mContext, "请正确输入身份证号码");
			return;
		}

		if (TextUtils.isEmpty(name)) {
			showToast(mContext, "请正确输入姓名");
			return;
		}

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("实名认证中，请稍等...");
		}
		// Not cancelable, so the user cannot resubmit until a callback dismisses it.
		progressDialog.show();

		// Results are posted to handler instead of being applied here, so clearing the inputs and
		// the toasts run on the handler's thread.
		PaySDKCoreService.getInstance().recordIdCard(mContext, name, id,
				new MyHttpResponseHandler() {

					public void onSuccess(String response) {
						Log.e("PandaCenterView", "onSuccess msg =" + response);
						// The spinner is dismissed before parsing, so it closes whatever the reply
						// contains.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						try {
							JSONObject jo = new JSONObject(response);
							int resultCode = jo.getInt("resultCode");
							// 100 is the success code, as in the profile reply; any other code
							// shows the server's resultDesc.
							if (resultCode == 100) {
								// 成功
								Message msg = handler.obtainMessage();
								msg.what = HANDLER_FINISH_RECORD_ID;
								msg.arg1 = 0;
								msg.obj = "实名认证成功";
								msg.sendToTarget();
							} else {
								Message msg = handler.obtainMessage();
								msg.what = HANDLER_FINISH_RECORD_ID;
								msg.arg1 = 1;
								msg.obj = jo.getString("resultDesc");
								msg.sendToTarget();
							}
						} catch (Exception e) {
							// An unparseable reply or a missing field gives a generic retry
							// message and leaves the inputs filled.
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_FINISH_RECORD_ID;
							msg.obj = "系统错误，请重试";
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}

					@Override
					public void onFailure(VolleyError error, String errMsg) {
						// A network failure keeps the inputs and shows the error text.
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_FINISH_RECORD_ID;
						msg.obj = "提交失败，errMsg=" + errMsg;
						msg.arg1 = 1;
						msg.sendToTarget();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Adds a pill-shaped input row, 50 px in from each side of content: an icon at the left, then
	 * a borderless EditText with the given id and hint.
	 */
	private void addInputView(LinearLayout content, String hint, String url,
			int id) {
		LinearLayout nameView = new LinearLayout(mContext);
		nameView.setOrientation(LinearLayout.HORIZONTAL);
		nameView.setPadding(10, 10, 10, 10);

		GradientDrawable nameViewGd = new GradientDrawable();// 创建drawable
		nameViewGd.setCornerRadius(120);
		nameViewGd.setColor(Color.parseColor("#eeeeee"));
		nameView.setBackgroundDrawable(nameViewGd);

		ImageView nameIcon = new ImageView(mContext);
		LinearLayout.LayoutParams nameIconLp = new LayoutParams(50, 50);
		nameIconLp.gravity = Gravity.CENTER_VERTICAL;
		nameIconLp.leftMargin = 30;
		nameView.addView(nameIcon, nameIconLp);

		Picasso.with(mContext).load(url).into(nameIcon);

		EditText nameEdit = new EditText(mContext);
		nameEdit.setId(id);
		nameEdit.setTextColor(Color.BLACK);
		nameEdit.setHint(hint);
		nameEdit.setTextSize(15);
		nameEdit.setMaxLines(1);
		// The transparent background lets the grey pill show behind the text.
		nameEdit.setBackgroundColor(Color.parseColor("#00eeeeee"));
		nameView.addView(nameEdit, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams nameViewLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nameViewLp.bottomMargin = 30;
		nameViewLp.leftMargin = 50;
		nameViewLp.rightMargin = 50;
		content.addView(nameView, nameViewLp);
	}

	/**
	 * Adds a subpage title bar of the given width: a back arrow at the left that runs listener,
	 * and the name centred across the full width.
	 */
	private void addTitle(LinearLayout view, int width, String name,
			String url, OnClickListener listener) {
		FrameLayout titleLayout = new FrameLayout(mContext);
		titleLayout.setPadding(30, 30, 30, 30);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setCornerRadii(new float[] { 0, 0, RADIUS, RADIUS, 0, 0, 0, 0 });
		gd.setColor(Color.parseColor(WHITE));
		titleLayout.setBackgroundDrawable(gd);

		ImageView image = new ImageView(mContext);
		image.setPadding(15, 15, 15, 15);
		FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		titleLayout.addView(image, imageLp);
		Picasso.with(mContext).load(url).into(image);
		// The title TextView is added after the arrow and lies over it. It has no click listener,
		// so touches on the arrow still reach the arrow's listener.
		image.setOnClickListener(listener);
		TextView title = new TextView(mContext);
		title.setText(name);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLp.gravity = Gravity.CENTER;
		titleLayout.addView(title, textLp);

		LinearLayout.LayoutParams viewLp = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		viewLp.bottomMargin = 10;
		view.addView(titleLayout, viewLp);

	}

	/**
	 * Builds one settings-style row: a title at the left, an optional picture (url2), an optional
	 * value label that may carry id, an optional arrow (url), then a divider. listener is set on
	 * the whole row.
	 */
	private void addButtonWithIcon(LinearLayout view, String titleStr1,
			String color1, String titleStr2, String color2, String url,
			String url2, int id, OnClickListener listener) {
		LinearLayout mainView = new LinearLayout(mContext);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setBackgroundColor(Color.parseColor("#ffffff"));
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(Color.parseColor("#ffffff"));
		layout.setPadding(25, 40, 25, 40);
		layout.setBackgroundDrawable(gd);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(mContext);
		title.setText(titleStr1);
		title.setTextSize(16);
		title.setTextColor(Color.parseColor(TextUtils.isEmpty(color1) ? "#000000"
				: color1));
		LinearLayout.LayoutParams textLp = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		textLp.weight = 1;
		title.setLayoutParams(textLp);
		layout.addView(title);
		// When url2 is given, a 68 x 80 px picture sits between the title and the value.
		if (!TextUtils.isEmpty(url2)) {
			ImageView image = new ImageView(mContext);
			image.setImageResource(android.R.drawable.ic_menu_crop);
			image.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams imageLp = new LayoutParams(68, 80);
			layout.addView(image, imageLp);
			Picasso.with(mContext).load(url2).into(image);
		}

		if (!TextUtils.isEmpty(titleStr2) || id == MINE_NICK_NAME) {
			TextView title2 = new TextView(mContext);
			title2.setText(titleStr2);
			title2.setTextSize(13);
			title2.setMaxLines(1);
			title2.setTextColor(Color.parseColor(TextUtils.isEmpty(color2) ? "#bdbdbd"
					: color2));
			title2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			// Ids of zero or below, such as the -1 callers pass, leave the label without an id.
			if (id > 0) {
				title2.setId(id);
			}
			// Title and value both have weight 1, so when a value label exists they split the
			// width left after the fixed-size images.
			LinearLayout.LayoutParams lp = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			// Without an arrow the value would touch the row's edge, so it gets a 20 px right
			// margin instead.
			if (TextUtils.isEmpty(url)) {
				lp.rightMargin = 20;
			}

			layout.addView(title2, lp);
		}

		if (!TextUtils.isEmpty(url)) {
			ImageView image = new ImageView(mContext);
			image.setImageResource(android.R.drawable.ic_menu_crop);
			image.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams imageLp = new LayoutParams(50, 50);
			imageLp.rightMargin = 30;
			layout.addView(image, imageLp);
			Picasso.with(mContext).load(url).into(image);
		}
		mainView.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The whole row, not just the arrow, is the click target; a null listener leaves the row
		// unclickable.
		if (listener != null) {
			mainView.setOnClickListener(listener);
		}

		LinearLayout line = new LinearLayout(mContext);
		line.setBackgroundColor(Color.parseColor("#eeeeee"));
		LinearLayout.LayoutParams lineLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		lineLp.leftMargin = 20;
		lineLp.rightMargin = 20;
		lineLp.gravity = Gravity.CENTER_HORIZONTAL;
		mainView.addView(line, lineLp);

		LinearLayout.LayoutParams viewLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		viewLp.setMargins(0, 0, 0, 0);
		view.addView(mainView, viewLp);
	}

	/**
	 * Same row without the middle picture.
	 */
	private void addButtonWithIcon(LinearLayout view, String titleStr1,
			String color1, String titleStr2, String color2, String url, int id,
			OnClickListener listener) {
		this.addButtonWithIcon(view, titleStr1, color1, titleStr2, color2, url,
				null, id, listener);
	}

	/**
	 * Highlights the tab id and resets the other. The chosen tab loads the URL stored under
	 * IMAGE_TAG_CHOOSE with a TEXT_GREEN caption; the other gets its normal URL and a white
	 * caption. Both buttons must exist in centerDialog, or the chained findViewById throws.
	 */
	private void buttonChoosed(int id) {
		ImageView accountImage = (ImageView) centerDialog.findViewById(
				BUTTON_LEFT_MINE).findViewById(IMAGE_ID);
		TextView accountText = (TextView) centerDialog.findViewById(
				BUTTON_LEFT_MINE).findViewById(TEXT_ID);
		Picasso.with(mContext)
				.load(accountImage.getTag(
						id == BUTTON_LEFT_MINE ? IMAGE_TAG_CHOOSE
								: IMAGE_TAG_NOT_CHOOSE).toString())
				.into(accountImage);
		accountText
				.setTextColor(Color.parseColor(id == BUTTON_LEFT_MINE ? TEXT_GREEN
						: WHITE));
		TextView serviceText = (TextView) centerDialog.findViewById(
				BUTTON_LEFT_SERVICE).findViewById(TEXT_ID);
		ImageView serviceImage = (ImageView) centerDialog.findViewById(
				BUTTON_LEFT_SERVICE).findViewById(IMAGE_ID);
		Picasso.with(mContext)
				.load(serviceImage
						.getTag(id != BUTTON_LEFT_SERVICE ? IMAGE_TAG_NOT_CHOOSE
								: IMAGE_TAG_CHOOSE).toString())
				.into(serviceImage);

		serviceText
				.setTextColor(Color.parseColor(id == BUTTON_LEFT_SERVICE ? TEXT_GREEN
						: WHITE));
	}

	/**
	 * BUTTON_LEFT_MINE makes the mine pane visible and the service pane gone, and
	 * BUTTON_LEFT_SERVICE does the reverse. Any other id hides both.
	 */
	private void showView(int id) {
		centerDialog.findViewById(VIEW_LEFT_MINE).setVisibility(
				id == BUTTON_LEFT_MINE ? View.VISIBLE : View.GONE);
		centerDialog.findViewById(VIEW_LEFT_SERVICE).setVisibility(
				id == BUTTON_LEFT_SERVICE ? View.VISIBLE : View.GONE);
	}

	/**
	 * isShow true swaps the mine grid for the account subpage; false, from its back arrow, swaps
	 * back. The other show* methods below follow the same pattern with their own subpage.
	 */
	private void showAccount(boolean isShow) {
		centerDialog.findViewById(VIEW_MINE_MAIN).setVisibility(
				isShow ? View.GONE : View.VISIBLE);
		centerDialog.findViewById(VIEW_MINE_ACCOUNT).setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	private void showMission(boolean isShow) {
		centerDialog.findViewById(VIEW_MINE_MAIN).setVisibility(
				isShow ? View.GONE : View.VISIBLE);
		centerDialog.findViewById(VIEW_MINE_MISSION).setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	private void showWallet(boolean isShow) {
		centerDialog.findViewById(VIEW_MINE_MAIN).setVisibility(
				isShow ? View.GONE : View.VISIBLE);
		centerDialog.findViewById(VIEW_MINE_WALLET).setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	private void showMessage(boolean isShow) {
		centerDialog.findViewById(VIEW_MINE_MAIN).setVisibility(
				isShow ? View.GONE : View.VISIBLE);
		centerDialog.findViewById(VIEW_MINE_MESSAGE).setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the badge's space, so the row's text and arrow do not
	 * shift.
	 */
	private void showMessageTip(boolean isNewMessage) {
		View view = centerDialog.findViewById(NEW_MESSAGE_DROP);
		if (view != null) {
			view.setVisibility(isNewMessage ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showIdentt(boolean isShow) {
		centerDialog.findViewById(VIEW_MINE_MAIN).setVisibility(
				isShow ? View.GONE : View.VISIBLE);
		centerDialog.findViewById(VIEW_MINE_IDENTT).setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Contact notice that cannot be cancelled; its one button has no listener, so pressing it only
	 * closes the dialog.
	 */
	private void showQQ() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("客服");
		builder.setMessage("QQ：123456789");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * Dispatches clicks from the left tabs and grid cells by view id. Rows built with their own
	 * listeners never reach this method.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case BUTTON_LEFT_MINE:
			buttonChoosed(view.getId());
			showView(view.getId());
			break;
		case BUTTON_LEFT_GIFT:
			showToast(mContext, "暂未开放，敬请期待");
			break;
		// The service tab opens a contact notice instead of switching panes.
		case BUTTON_LEFT_SERVICE:
			showQQ();
			break;
		case BUTTON_LEFT_STORE:
			Intent intent = new Intent(mContext,
					PandaList.class);
			// Starting an activity from the application context requires NEW_TASK.
			// EXCLUDE_FROM_RECENTS keeps the store out of the recent-apps list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.getApplicationContext().startActivity(intent);
			break;
		case BUTTON_MINE_ACCOUNT:
			showAccount(true);
			break;
		case BUTTON_MINE_MISSION:
			showToast(mContext, "暂未开放，敬请期待");
			break;
		case BUTTON_MINE_WALLET:
			showWallet(true);
			break;
		case BUTTON_MINE_MESSAGE:
			showToast(mContext, "暂未开放，敬请期待");
			break;
		case BUTTON_MINE_IDENTT:
			showIdentt(true);
			break;
		case BUTTON_SERVICE_ACCOUNT:
			showToast(mContext, "账号");
			break;
		case BUTTON_SERVICE_PAY:
			showToast(mContext, "充值");
			break;
		case BUTTON_SERVICE_LOGIN:
			showToast(mContext, "登录");
			break;
		case BUTTON_SERVICE_FEEDBACK:
			showToast(mContext, "反馈");
			break;
		default:
			break;
		}
	}



	/**
	 * Posts the toast to the main looper so callers on any thread can use it. The toast appears
	 * after the main thread finishes its current work.
	 */
	private void showToast(final Context context, final String text) {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
