/*
 * Builds a game list screen entirely in code: a title bar with a close button, a paged ListView, a
 * full-screen loading panel and an error panel with a retry button. requestData asks
 * PaySDKCoreService for page pageId of count items, parses the JSON reply into an AppListDataBean
 * and posts the outcome to MyHandler, which runs finishLoadSuccess or finishLoadFail on the looper
 * that created it. Scrolling to the bottom while idle increments pageId and loads the next page,
 * and pageId becomes -1 once the last page arrives. A HANDLER_DOWN_BUTTON message carrying an
 * AppDataBean fetches that game's download URL, and doDown then queues the APK with MyDownTools.
 * The handler, isLoading, pageId and downId are the state shared across these steps.
 */
package cn.galsavo.core.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.adapter.AppAdapter;
import cn.galsavo.core.common.bean.AppDataBean;
import cn.galsavo.core.common.bean.AppListDataBean;
import cn.galsavo.core.common.bean.DownBean;
import cn.galsavo.core.common.tool.MyDownTools;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description 小游戏列表界面
 */
@SuppressLint("NewApi")
public class PandaList extends Activity implements OnScrollListener, OnClickListener {

	private ListView mAppListView;

	/**
	 * Backing list shared with AppAdapter; finishLoadSuccess appends to it and then notifies the
	 * adapter, so it is only changed from handler callbacks.
	 */
	private List<AppDataBean> mData;

	private AppAdapter mAppAdapter;// 适配器

	/**
	 * Network callbacks and the retry button post here instead of touching views, so UI work runs
	 * on the looper that created the handler in onCreate.
	 */
	private MyHandler mMyHandler;

	private LinearLayout footView;// 底部加载更多布局

	private LinearLayout loadingView;// 加载中界面

	private LinearLayout errView;// 加载错误界面

	/**
	 * arg1 values for HANDLER_DODOWNLOAD; FAIL is also reused as the permission request code in
	 * onCreate.
	 */
	static final int SUCCESS = 0;

	static final int FAIL = 1;

	/**
	 * what codes dispatched by MyHandler.handleMessage.
	 */
	private static final int HANDLER_FINISH_SUCCESS = 1;

	private static final int HANDLER_FINISH_FAIL = 2;

	private static final int HANDLER_DOWN_BUTTON = 3;

	private static final int HANDLER_RETRY = 4;

	private static final int HANDLER_SHOW_PROGRESS = 5;

	private static final int HANDLER_DODOWNLOAD = 6;

	private ProgressDialog progressDialog;

	/**
	 * Id of the game whose download URL was last requested; doDown reads it for the file name, so
	 * a second click before the reply arrives replaces it.
	 */
	static String downId="";
	/**
	 * 最后显示出来的位置
	 */
	private int lastVisibleItem = 0;

	/**
	 * True only while a scroll-triggered next-page request is pending; it blocks duplicate page
	 * requests and tells finishLoadFail to roll pageId back.
	 */
	private boolean isLoading;

	private int totalItemCount;

	private final int START_PAGE = 1;

	/**
	 * Page to request next; -1 means every page has been loaded, and the scroll listener then
	 * stops requesting.
	 */
	private int pageId = START_PAGE;// 默认从第一页开始

	/**
	 * Page size sent with every list request.
	 */
	private int count = 10;

	/**
	 * Fixed id given to the close icon so onClick can recognise it.
	 */
	private final int BACK_BUTTON_ID = 0x10000001;
	// 检查权限
	private final String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * The handler is created first because addListView hands it to the adapter and the retry
	 * listener posts to it. The title bar is added last so it draws above the list, which has a
	 * 110 top margin under the 100-high bar. The first page is requested while the loading panel
	 * is still showing.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMyHandler = new MyHandler(this);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		addListView(this, layout);
		addLoading(this, layout);
		addErrView(this, layout);
		addCloseView(this, layout);
		setContentView(layout);

		requestData();
		// 申请存储权限
		if (!checkPermissions(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, FAIL);
		}
	}
	// 检查存储权限
	private boolean checkPermissions(String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == BACK_BUTTON_ID) {
			finish();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * lastVisibleItem is one past the last visible index, footer included; e.g. first 5 plus 6
	 * visible gives 11, equal to a total of 11, so the list is at its end.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStatus) {
		// A load starts only once scrolling has stopped at the bottom; pageId >= 0 excludes the -1
		// end marker, and pageId is raised before the request, e.g. 1 becomes 2.
		if (totalItemCount == lastVisibleItem && scrollStatus == SCROLL_STATE_IDLE) {
			if (!isLoading && pageId >= 0) {
				isLoading = true;
				footView.setVisibility(View.VISIBLE);
				pageId++;
				requestData();
			}
		}
	}

	/**
	 * A reply that fails to parse is reported as HANDLER_FINISH_FAIL, the same as a network error.
	 */
	private void requestData() {
		PaySDKCoreService.getInstance().getAppList(PandaList.this, pageId, count, new MyHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					AppListDataBean bean = parseAppListDataBean(response);
					if (bean != null) {
						Message msg = mMyHandler.obtainMessage(HANDLER_FINISH_SUCCESS);
						msg.obj = bean;
						msg.sendToTarget();
					} else {
						Message msg = mMyHandler.obtainMessage(HANDLER_FINISH_FAIL);
						msg.sendToTarget();
					}
				}

				@Override
				public void onFailure(VolleyError error, String errMsg) {
					Message msg = mMyHandler.obtainMessage(HANDLER_FINISH_FAIL);
					msg.sendToTarget();
				}
			});
	}

	/**
	 * Appends the new games and then takes the page number from the server instead of the local
	 * count; e.g. current_page 3 with total_pages 3 sets pageId to -1. It hides the footer,
	 * loading and error panels and shows the list.
	 */
	private void finishLoadSuccess(AppListDataBean data) {
        for (int i = 0; i < data.getGame_list().size(); i++) {
            mData.add(data.getGame_list().get(i));
		}
		pageId = data.getCurrent_page();// 设置当前页面
		if (pageId >= data.getTotal_pages()) {// 当前页面已经等于或大于总页数，已经加载完成，
			pageId = -1;
		}
		isLoading = false;
		footView.setVisibility(View.GONE);
		mAppAdapter.notifyDataSetChanged();
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (mAppListView != null) {
			mAppListView.setVisibility(View.VISIBLE);
		}
		if (errView != null) {
			errView.setVisibility(View.GONE);
		}
	}

	/**
	 * The error panel appears only when the list is hidden or empty, so a failed next-page load
	 * with items already shown just hides the footer. For example, pageId 3 rolls back to 2, and
	 * the next scroll to the bottom raises it to 3 again.
	 */
	private void finishLoadFail() {
		// 滑动加载下一页失败：退回到已加载的页，再次滑到底部时重新请求这一页
		if (isLoading) {
			pageId--;
		}
		isLoading = false;
		footView.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if ((mAppListView.getVisibility() != View.VISIBLE || mData == null || mData.size() <= 0)) {
			if (errView != null) {
				errView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Restarts from START_PAGE with the loading panel covering the list; isLoading stays false, so
	 * a failure here does not decrement pageId.
	 */
	private void retry() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (mAppListView != null) {
			mAppListView.setVisibility(View.GONE);
		}
		if (errView != null) {
			errView.setVisibility(View.GONE);
		}
		pageId = START_PAGE;
		requestData();
	}

	@SuppressWarnings("deprecation")
	private void addCloseView(Context context, RelativeLayout rootView) {
		LinearLayout topView = new LinearLayout(context);
		topView.setBackgroundColor(Color.parseColor("#222222"));
		topView.setOrientation(LinearLayout.HORIZONTAL);
		topView.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(context);
		title.setText("游戏列表");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title.setPadding(20, 0, 0, 0);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, 100);
		titleLp.weight = 1;
		topView.addView(title, titleLp);

		ImageView backButton = new ImageView(context);
		backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		backButton.setPadding(10, 10, 20, 10);
		backButton.setOnClickListener(this);
		backButton.setId(BACK_BUTTON_ID);
		topView.addView(backButton, 110, 100);
		rootView.addView(topView, RelativeLayout.LayoutParams.MATCH_PARENT, 100);
	}

	@SuppressWarnings("deprecation")
	private void addErrView(Context context, RelativeLayout rootView) {
		errView = new LinearLayout(context);
		errView.setOrientation(LinearLayout.VERTICAL);
		errView.setGravity(Gravity.CENTER);

		TextView msg = new TextView(context);
		msg.setText("数据加载错误");
		msg.setGravity(Gravity.CENTER);
		msg.setTextColor(Color.BLACK);
		msg.setTextSize(18);
		msg.setPadding(0, 0, 0, 20);
		errView.addView(msg);

		final int RADIUS = 20;

		GradientDrawable retryButtonGd = new GradientDrawable();
		retryButtonGd.setColor(Color.parseColor("#66dec3"));
		// Eight values are x/y radius pairs for the four corners, so every corner is rounded by
		// 20.
		retryButtonGd.setCornerRadii(new float[] { RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS, RADIUS });

		TextView retry = new TextView(context);
		retry.setTextColor(Color.WHITE);
		retry.setGravity(Gravity.CENTER);
		retry.setText("重试");
		retry.setTextSize(15);
		retry.setLayoutParams(new RelativeLayout.LayoutParams(300, 100));
		retry.setBackgroundDrawable(retryButtonGd);

		retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMyHandler.sendEmptyMessage(HANDLER_RETRY);
			}
		});

		errView.addView(retry);
		rootView.addView(errView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		errView.setVisibility(View.GONE);

	}

	private void addListView(Context context, RelativeLayout layout) {
		mAppListView = new ListView(context);
		RelativeLayout.LayoutParams mAppListViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mAppListViewLp.topMargin = 110;
		mAppListView.setLayoutParams(mAppListViewLp);
		mAppListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mAppListView.setDividerHeight(10);
		mAppListView.setVerticalScrollBarEnabled(false);

		mData = new ArrayList<AppDataBean>();
		mAppAdapter = new AppAdapter(mData, this, mMyHandler);

		// The footer is added before setAdapter so the ListView wraps the adapter for header and
		// footer support; older platform versions reject addFooterView after an adapter has been
		// set.
		addFoot(context, mAppListView);

		mAppListView.setAdapter(mAppAdapter);
		mAppListView.setOnScrollListener(this);
		layout.addView(mAppListView);
		
	}

	/**
	 * Spinner row below the last item, shown only while a scroll-triggered page is loading.
	 */
	private void addFoot(Context context, ListView listView) {
		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setPadding(10, 10, 10, 10);
		footView.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(context);
		footView.addView(pb, 100, 100);

		TextView tv = new TextView(context);
		tv.setText("正在加载......");
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(15);
		footView.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		listView.addFooterView(footView);
		footView.setVisibility(View.GONE);
	}

	/**
	 * Visible from the start and covers the list until the first page succeeds or fails.
	 */
	private void addLoading(Context context, RelativeLayout rootView) {
		loadingView = new LinearLayout(context);
		loadingView.setOrientation(LinearLayout.HORIZONTAL);
		loadingView.setPadding(10, 10, 10, 10);
		loadingView.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(context);
		loadingView.addView(pb, 100, 100);

		TextView tv = new TextView(context);
		tv.setText("正在加载......");
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(15);
		loadingView.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		rootView.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Items with an empty id are ignored. Otherwise it shows the blocking dialog, records downId
	 * and requests the download URL; the reply comes back as HANDLER_DODOWNLOAD with arg1 SUCCESS
	 * and the raw response, or with arg1 FAIL.
	 */
	private void downButtonClick(Object obj) {
		if (obj != null) {
			AppDataBean mAppDataBean = (AppDataBean) obj;
			if (mAppDataBean != null) {
				if (!TextUtils.isEmpty(mAppDataBean.getId())) {
					showLoading(true);
					downId = mAppDataBean.getId();
					PaySDKCoreService.getInstance().getDownurl(PandaList.this, mAppDataBean.getId(), new MyHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								Message msg = mMyHandler.obtainMessage(HANDLER_DODOWNLOAD);
								msg.arg1 = SUCCESS;
								msg.obj = response;
								msg.sendToTarget();
							}

							@Override
							public void onFailure(VolleyError error, String errMsg) {
								Message msg = mMyHandler.obtainMessage(HANDLER_DODOWNLOAD);
								msg.arg1 = FAIL;
								msg.sendToTarget();
							}
						});

				}
			}
		}
	}

	/**
	 * The dialog is dismissed before anything else, whatever the outcome. A download is queued
	 * only when both URL and name are non-empty, and the file is named downId plus ".apk", e.g. id
	 * "42" gives "42.apk".
	 */
	private void doDown(Message msg){
		showLoading(false);
		if (msg.arg1 == SUCCESS) {
			String result = msg.obj.toString();
			DownBean mDownBean = parseDownBean(result);
			if (mDownBean != null && !TextUtils.isEmpty(mDownBean.getDownload_url()) && !TextUtils.isEmpty(mDownBean.getName())) {
				MyDownTools.getInstance(getApplicationContext()).downloadApk(mDownBean.getDownload_url(), downId+".apk", mDownBean.getName());
				Toast.makeText(PandaList.this, "已添加到下载列表", Toast.LENGTH_SHORT).show();

			}else{
				Toast.makeText(PandaList.this, "下载游戏失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(PandaList.this, "下载游戏失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a bean only for resultCode 100 with a data object. optString gives "" for absent
	 * fields, so a missing URL fails the check in doDown, and any JSON error yields null.
	 */
	private DownBean parseDownBean(String response) {
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jo = new JSONObject(response);
				if (jo != null) {
					int resultCode = jo.getInt("resultCode");
					if (resultCode == 100) {
						JSONObject dataObj = jo.getJSONObject("data");
						if (dataObj != null) {
							DownBean bean = new DownBean();
							bean.setDownload_url(dataObj.optString("download_url"));
							bean.setName(dataObj.optString("name"));
							bean.setGroup_no(dataObj.optString("group_no"));
							bean.setApp_no(dataObj.optString("app_no"));
							return bean;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Flattens the gameslist arrays of every page_data entry into one game list, storing category
	 * as the description. The strict getters throw on any missing field, so a single malformed
	 * game makes the whole page null, which requestData reports as a failure.
	 */
	private AppListDataBean parseAppListDataBean(String response) {
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jo = new JSONObject(response);
				if (jo != null) {
					int resultCode = jo.getInt("resultCode");
					if (resultCode == 100) {
						JSONObject dataObj = jo.getJSONObject("data");
						if (dataObj != null) {
							AppListDataBean bean = new AppListDataBean();
							bean.setGame_count(dataObj.getInt("game_count"));
							bean.setPage_size(dataObj.getInt("page_size"));
							bean.setTotal_pages(dataObj.getInt("total_pages"));
							bean.setCurrent_page(dataObj.getInt("current_page"));
							JSONArray page_data = dataObj.getJSONArray("page_data");
							if (page_data != null) {
								for (int i = 0; i < page_data.length(); i++) {
									JSONObject pageDataObj = page_data.getJSONObject(i);
									JSONArray gameslistArr = pageDataObj.getJSONArray("gameslist");
									if (gameslistArr != null) {
										for (int j = 0; j < gameslistArr.length(); j++) {
											JSONObject gameObj = gameslistArr.getJSONObject(j);
											AppDataBean appBean = new AppDataBean();
											appBean.setDesc(gameObj.getString("category"));
											appBean.setImg(gameObj.getString("icon"));
											appBean.setName(gameObj.getString("name"));
											appBean.setSize(gameObj.getString("size"));
											appBean.setId(gameObj.getString("id"));
											appBean.setEnable_download(gameObj.getBoolean("enable_download"));
											bean.addGame_list(appBean);
										}
									}
								}
								return bean;
							}
						}
					}
				}

			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Routed through the handler so the dialog is always created and toggled on the handler's
	 * looper; arg1 is 1 to show and 0 to dismiss.
	 */
	private void showLoading(boolean isShow) {
		Message msg = mMyHandler.obtainMessage();
		msg.what = HANDLER_SHOW_PROGRESS;
		msg.arg1 = isShow ? 1 : 0;
		msg.sendToTarget();
	}

	/**
	 * Created lazily once and reused; it cannot be cancelled, so the user waits for the
	 * download-URL reply.
	 */
	private void showloadingInHandler(Message msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(PandaList.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("加载中，请稍等...");
		}
		if (msg.arg1 == 1) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; messages
	 * arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<PandaList> mPandaLists;

		private MyHandler(PandaList mPandaList) {
			mPandaLists = new WeakReference<PandaList>(mPandaList);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PandaList mPandaList = mPandaLists.get();
			if (mPandaList != null) {
				switch (msg.what) {
					case HANDLER_FINISH_FAIL:
						mPandaList.finishLoadFail();
						break;
					case HANDLER_FINISH_SUCCESS:
						AppListDataBean bean = (AppListDataBean) msg.obj;
						mPandaList.finishLoadSuccess(bean);
						break;
					case HANDLER_DOWN_BUTTON:
						mPandaList.downButtonClick(msg.obj);
						break;
					case HANDLER_RETRY:
						mPandaList.retry();
						break;

					case HANDLER_SHOW_PROGRESS:
						mPandaList.showloadingInHandler(msg);
						break;

					case HANDLER_DODOWNLOAD:
						mPandaList.doDown(msg);
						break;
					default:
						break;
				}
			}
		}

	}

}
