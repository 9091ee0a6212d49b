/*
 * Lets the user pick a year and month in a custom dialog, fetches that month's order records from
 * PaySDKCoreService, and shows them in a list dialog or a toast. All steps go through one Handler.
 * The OK button posts a request message carrying the year and month. The handler then shows the
 * progress spinner and starts the query. The response callback posts a list or failure message
 * back to the same handler, which hides the spinner and shows the outcome. showDialog is the entry
 * point, and the date and progress dialogs are fields shared between these steps.
 */
package cn.galsavo.core.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.service.PaySDKCoreService;

import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OrderStatementsDialog {
	
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread running
	 * the constructor; every message, including those posted from the response callbacks, is
	 * handled on that thread.
	 */
	private Handler handler;
	
	Context mContext;
	
	private final String GREEN = "#66dec3";
	
	/**
	 * View ids given to the year and month pickers so the OK listener can find them again through
	 * the dialog with findViewById.
	 */
	private final int YEAR_PICK = 0x50000001;
	private final int MONTH_PICK = 0x50000002;
	
	/**
	 * Message codes: REQUEST carries the year in arg1 and the month in arg2, SHOW_LIST carries a
	 * String[] in obj, and REQUEST_FAIL carries an object whose toString is toasted.
	 */
	private final int HANDLER_REQUEST = 0;
    private final int HANDLER_SHOW_LIST = 1;
    private final int HANDLER_REQUEST_FAIL = 2;
    
    private ProgressDialog progressDialog;
    
    /**
     * Rebuilt by showDialog unless it is still showing; closed by either button and again when the
     * request message is handled.
     */
    private Dialog mDatePickerDialog;//自定义日期对话框
	
	public OrderStatementsDialog(Context context) {
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case HANDLER_REQUEST:
	            	if(mDatePickerDialog != null){
	    				mDatePickerDialog.dismiss();
	    			}
	            	if(progressDialog != null){
	    				progressDialog.show();
	    			}
	            	// Year and month go to the service as plain decimal strings, e.g. arg1 2024
	            	// and arg2 3 become "2024" and "3", with no zero padding.
	            	PaySDKCoreService.getInstance().getOrderStatements(mContext, String.valueOf(msg.arg1), String.valueOf(msg.arg2), new MyHttpResponseHandler(){
	    				@Override
	    				public void onSuccess(String response){
	    					Log.e("paydebug", "response="+response);
	    					Message newMsg = obtainMessage();
	    					try {
	    						JSONObject jo = new JSONObject(response);
	    						// Only resultCode 100 counts as success; any other code becomes a
	    						// failure carrying resultDesc, and any JSON error becomes a
	    						// failure carrying the exception text.
	    						if(jo.getInt("resultCode") == 100){
	    							JSONArray dataArr = jo.getJSONArray("data");
	    							if(dataArr != null){
	    								int size = dataArr.length();
	    								// The array grows by one slot per record, so its final
	    								// length equals the data array length; an empty data array
	    								// gives a zero-length array, which showListDialog turns
	    								// into the no-records message.
	    								String[] items = {};
		    							for(int i=0;i<size;i++){
		    								// Each record is an array read by position: index 0 is
		    								// the time, 1 the goods name, 2 the total price and 3
		    								// the payment method; a shorter record throws and ends
		    								// in the catch below.
		    								JSONArray ja = dataArr.getJSONArray(i);
		    								String str = "商品:"+ja.getString(1)+"\n总价:"+ja.getString(2)+"\n方式:"+ja.getString(3)+"\n时间:"+convertDate(ja.getString(0));
		    								items = Arrays.copyOf(items, items.length+1);
		    								items[i] = str;
		    							}
		    							newMsg.what = HANDLER_SHOW_LIST;
		    							newMsg.obj = items;
	    							}else{
	    								newMsg.what = HANDLER_REQUEST_FAIL;
	    								newMsg.obj = jo.getString("resultDesc");
	    							}
	    						}else{
	    							newMsg.what = HANDLER_REQUEST_FAIL;
	        						newMsg.obj = jo.getString("resultDesc");
	    						}
	    					} catch (Exception e) {
	    						newMsg.what = HANDLER_REQUEST_FAIL;
	    						newMsg.obj = "系统错误"+e.toString();
	    					}
	    					// Exactly one message is posted back per successful response,
	    					// whichever branch was taken.
	    					newMsg.sendToTarget();
	    				}
	    			
	    				@Override
	    				public void onFailure(VolleyError error, String errMsg){
	    					Message newMsg = obtainMessage();
	    					newMsg.what = HANDLER_REQUEST_FAIL;
							newMsg.obj = errMsg;
					    	newMsg.sendToTarget();
	    				}
	    			});
	            	break;
	            case HANDLER_SHOW_LIST:
	            	if(progressDialog != null){
	    				progressDialog.dismiss();
	    			}
	            	// obj is a String[] here because only the success branch above sets SHOW_LIST.
	            	showListDialog((String[]) msg.obj);
	    			break;
	            case HANDLER_REQUEST_FAIL:
	            	if(progressDialog != null){
	    				progressDialog.dismiss();
	    			}
		        	Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		        	break;
	            default:
	            	break;
	            }
	        }
	    };
	    
	    // Assigned after the handler is built, which works because the handler reads mContext only
	    // when a message arrives, after the constructor has returned.
	    mContext = context;
	    
	    // The spinner cannot be cancelled by the back key or an outside touch, so it stays up
	    // until a SHOW_LIST or REQUEST_FAIL message dismisses it.
	    if(progressDialog == null){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false); 
			progressDialog.setMessage("正在提交，请稍等...");
		}
	}
	
	/**
	 * Builds and shows a new picker dialog unless one is already on screen, so repeated calls
	 * while it is visible do nothing.
	 */
	public void showDialog(){
		if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
    		buildMyDataPick();
		}
	}
	
	/**
	 * A null array shows nothing, and an empty one shows a message in place of a list; the items
	 * have no click listener, so only the OK button responds.
	 */
	private void showListDialog(String[] items){
		if(items != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("交易记录");
			if(items.length == 0){
				builder.setMessage("本月您还没有任何交易记录");
			}else{
				builder.setItems(items, null);
			}
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Depth-first search in child order that returns the first DatePicker found at any depth, or
	 * null when the group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
	    if (group != null) {
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {
	            View child = group.getChildAt(i);
	            if (child instanceof DatePicker) {
	                return (DatePicker) child;
	            } else if (child instanceof ViewGroup) {
	                DatePicker result = findDatePicker((ViewGroup) child);
	                if (result != null)
	                    return result;
	            }
	        }
	    }
	    return null;
	}
	
	/**
	 * Parses from position 0 and formats the result with the same pattern, so only the fields the
	 * pattern covers survive; e.g. "2024-03-05 08:09:10.0" becomes "2024-03-05 08:09:10" because
	 * parsing stops at the dot. If nothing parses, parse returns null and format throws.
	 */
	public static String convertDate(String strDate){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	ParsePosition pos = new ParsePosition(0);
    	Date strtodate = formatter.parse(strDate, pos);
    	return formatter.format(strtodate);
    }
	
	/**
	 * Returns the platform API level, or 0 if reading it throws NumberFormatException.
	 */
	public static int getSDKVersionNumber() {
	    int sdkVersion;
	    try {
	        sdkVersion = android.os.Build.VERSION.SDK_INT;
	    } catch (NumberFormatException e) {
	        sdkVersion = 0;
	    }
	    return sdkVersion;
	}
	
	/**
	 * Hides the day column of a DatePicker so that only year and month remain; any exception is
	 * caught and logged, and the day column then stays visible.
	 */
	private void hideDay(DatePicker mDatePicker){
		try {  
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  
	            // 通过系统资源ID "day" 找到日控件并隐藏
	            int daySpinnerId =  
	            Resources.getSystem().getIdentifier("day", "id", "android");  
	            // getIdentifier returns 0 when no such system id exists, and in that case nothing
	            // is hidden.
	            if (daySpinnerId != 0 ) {  
	                View daySpinner = mDatePicker.findViewById(daySpinnerId);  
	                if (daySpinner != null) {  
	                    daySpinner.setVisibility(View.GONE);  
	                }  
	            }
	        } else {  
	            // 旧版本通过反射取得日控件字段并隐藏
	            Field[] datePickerfFields = mDatePicker.getClass().getDeclaredFields();
	            for (Field datePickerField : datePickerfFields) {
	                // Either field name matches, and every matching field is cast to View and
	                // hidden.
	                if ("mDaySpinner".equals(datePickerField.getName()) || ("mDayPicker")
	                        .equals(datePickerField.getName())) {
	                    datePickerField.setAccessible(true);
	                    // If reading the field fails, dayPicker stays a plain Object, the cast
	                    // below throws ClassCastException, and the outer catch logs it.
	                    Object dayPicker = new Object();
	                    try {
	                        dayPicker = datePickerField.get(mDatePicker);
	                    } catch (IllegalAccessException e) {
	                        e.printStackTrace();
	                    } catch (IllegalArgumentException e) {
	                        e.printStackTrace();
	                    }
	                    ((View) dayPicker).setVisibility(View.GONE);
	                }
	            }
	        }
	    } catch (Exception e) {  
	        e.printStackTrace();
	        Log.e("paydebug", "hideDay e="+e.toString());
	    }  
	}
	
	private void buildMyDataPick(){
		Calendar calendar = Calendar.getInstance();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Uses the longer screen side, so the width is the same in portrait and landscape; e.g.
		// 1080x1920 gives w 1920 and dialog_w 960.
		w = w>h?w:h;
		int dialog_w = (int) (w*0.5f);
		
		mDatePickerDialog = new Dialog(mContext);
		mDatePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = mDatePickerDialog.getWindow();
		// The transparent window background lets the rounded GradientDrawable on rootview be the
		// visible shape of the dialog.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		LinearLayout rootview = new LinearLayout(mContext);
		rootview.setOrientation(LinearLayout.VERTICAL);
		rootview.setPadding(5, 5, 5, 5);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#ffffff"));
		gd.setCornerRadius(30);
		gd.setStroke(1, Color.parseColor(GREEN));
		rootview.setBackgroundDrawable(gd);
		TextView titleText = new TextView(mContext);
		titleText.setText("请选择充值记录的月份");
		titleText.setPadding(10, 20, 10, 20);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(18);
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LayoutParams titleTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootview.addView(titleText, titleTextLp);
		LinearLayout gap = new LinearLayout(mContext);
		gap.setBackgroundColor(Color.GRAY);
		LayoutParams gapLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		gapLp.bottomMargin = 10;
		gapLp.topMargin = 10;
		rootview.addView(gap, gapLp);
		LinearLayout dataview = new LinearLayout(mContext);
		dataview.setOrientation(LinearLayout.HORIZONTAL);
		dataview.setGravity(Gravity.CENTER);
		NumberPicker yearPick = new NumberPicker(mContext);
		yearPick.setId(YEAR_PICK);
		// Years are limited to 2000–2030, and the starting value is the current year from the
		// Calendar.
		yearPick.setMaxValue(2030);
		yearPick.setMinValue(2000);
		yearPick.setValue(calendar.get(Calendar.YEAR));
		yearPick.setBackgroundColor(Color.parseColor(GREEN));
		dataview.addView(yearPick, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView yearText = new TextView(mContext);
		yearText.setText("年");
		yearText.setTextSize(15);
		yearText.setTextColor(Color.GRAY);
		LayoutParams yearTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yearTextLp.leftMargin = 10;
		yearTextLp.rightMargin = 10;
		dataview.addView(yearText, yearTextLp);
		NumberPicker monthPick = new NumberPicker(mContext);
		monthPick.setId(MONTH_PICK);
		monthPick.setMaxValue(12);
		monthPick.setMinValue(1);
		// Calendar.MONTH is zero-based, so adding 1 maps it onto the picker's 1–12 range; e.g.
		// March gives 2, which becomes 3.
		monthPick.setValue(calendar.get(Calendar.MONTH)+1);
		monthPick.setBackgroundColor(Color.parseColor(GREEN));
		dataview.addView(monthPick, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView monthText = new TextView(mContext);
		monthText.setText("月");
		monthText.setTextSize(15);
		monthText.setTextColor(Color.GRAY);
		LayoutParams monthTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		monthTextLp.leftMargin = 10;
		monthTextLp.rightMargin = 10;
		dataview.addView(monthText, monthTextLp);
		// The picker row and the button row both use dialog_w, and that sets the dialog's width.
		rootview.addView(dataview, new LayoutParams(dialog_w, LayoutParams.WRAP_CONTENT));
		LinearLayout gapBottom = new LinearLayout(mContext);
		gapBottom.setBackgroundColor(Color.GRAY);
		LayoutParams gapBottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		gapBottomLp.bottomMargin = 10;
		gapBottomLp.topMargin = 10;
		rootview.addView(gapBottom, gapBottomLp);
		LinearLayout buttonView = new LinearLayout(mContext);
		buttonView.setOrientation(LinearLayout.HORIZONTAL);
		buttonView.setGravity(Gravity.CENTER);
		Button cancelButton = new Button(mContext);
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setTextSize(15);
		cancelButton.setPadding(0, 5, 0, 5);
		GradientDrawable cancelButtonGd = new GradientDrawable();
		cancelButtonGd.setColor(Color.WHITE);
		cancelButtonGd.setCornerRadius(30);
		cancelButtonGd.setStroke(1, Color.parseColor(GREEN));
		cancelButton.setBackgroundDrawable(cancelButtonGd);
		// Width 0 with weight 1 on both buttons splits the row equally once the margins are taken
		// out; the height is fixed at 90 px.
		LinearLayout.LayoutParams cancelButtonlp = new LinearLayout.LayoutParams(0, 90);
		cancelButtonlp.weight=1;
		cancelButtonlp.leftMargin = 30;
		buttonView.addView(cancelButton, cancelButtonlp);
		Button okButton = new Button(mContext);
		okButton.setText("确定");
		okButton.setTextColor(Color.BLACK);
		okButton.setTextSize(15);
		okButton.setPadding(0, 5, 0, 5);
		GradientDrawable okButtonGd = new GradientDrawable();
		okButtonGd.setColor(Color.WHITE);
		okButtonGd.setCornerRadius(30);
		okButtonGd.setStroke(1, Color.parseColor(GREEN));
		okButton.setBackgroundDrawable(okButtonGd);
		LinearLayout.LayoutParams okButtonlp = new LinearLayout.LayoutParams(0, 90);
		okButtonlp.weight=1;
		okButtonlp.leftMargin = 30;
		okButtonlp.rightMargin = 30;
		buttonView.addView(okButton, okButtonlp);
		LayoutParams buttonViewLp = new LayoutParams(dialog_w, LayoutParams.WRAP_CONTENT);
		buttonViewLp.topMargin = 20;
		buttonViewLp.bottomMargin = 20;
		rootview.addView(buttonView, buttonViewLp);
		mDatePickerDialog.setContentView(rootview);
		mDatePickerDialog.show();
		
		cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				mDatePickerDialog.dismiss();
			}
			
		});
		okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Found by id through the dialog, using the ids set when the pickers were created,
				// rather than captured from the locals.
				NumberPicker yearPick_temp = (NumberPicker) mDatePickerDialog.findViewById(YEAR_PICK);
				NumberPicker monthPick_temp = (NumberPicker) mDatePickerDialog.findViewById(MONTH_PICK);
				Log.e("paydebug", "年="+yearPick_temp.getValue()+"月="+monthPick_temp.getValue());
				
				// The request goes through the handler, so the service call starts from
				// handleMessage on the handler's thread.
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_REQUEST;
				msg.arg1 = yearPick_temp.getValue();
				msg.arg2 = monthPick_temp.getValue();
				msg.sendToTarget();
				
				// The handler also dismisses this dialog when it handles the request.
				mDatePickerDialog.dismiss();
			}
			
		});
	}
	
	
}
