/*
 * Supplies a list widget with one row per AppDataBean. The private getView(Context) builds a row
 * in code and gives its children the fixed ids 1 to 5. The public getView reuses or creates that
 * row, fills the title, description and size text, starts a Picasso load of the bean's image, and
 * shows or hides the download label. A click on that label posts message 3, carrying the bean, to
 * the Handler given at construction. The targets map and each ImageView's URL tag together keep
 * image loads tied to the row that currently wants them.
 */
package cn.galsavo.core.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsavo.core.common.bean.AppDataBean;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter {
	private List<AppDataBean> mData;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Holds one entry per ImageView; putting a new Target for a reused row replaces the old one,
	 * so the map never grows past the number of row views created.
	 */
	private final Map<ImageView, Target> targets = new HashMap<ImageView, Target>();
	
	/**
	 * These ids are set only on views inside one row and are looked up with findViewById on that
	 * row, so they only need to be distinct from each other.
	 */
	private final int IMAGE_ID=1;
	private final int TITLE_ID=2;
	private final int DESC_ID=3;
	private final int SIZE_ID=4;
	private final int DOWN_ID=5;
	
	public AppAdapter(List<AppDataBean> mData,Context mContext,Handler handler){
		this.mData=mData;
		this.mContext=mContext;
		this.mHandler=handler;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so item data reaches the Handler only through the download
		// label's tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			// A row is built only when no recycled view is offered; otherwise the views and ids of
			// an earlier row are refilled.
			if(convertView==null){
				convertView=getView(mContext);
			}
			final AppDataBean appDataBean=mData.get(position);
			// A null bean leaves the row showing whatever it was last bound to.
			if(appDataBean==null){
				return convertView;
			}
			TextView tv=(TextView)convertView.findViewById(TITLE_ID);
			tv.setText(appDataBean.getName());
			
			tv=(TextView)convertView.findViewById(DESC_ID);
			tv.setText(appDataBean.getDesc());
			
			tv=(TextView)convertView.findViewById(SIZE_ID);
			tv.setText(appDataBean.getSize());
			final String pic_url=appDataBean.getImg();
			final ImageView imageView=(ImageView)convertView.findViewById(IMAGE_ID);
			// The tag is overwritten on each bind, so a load started for an earlier position of
			// this recycled row no longer matches it.
			imageView.setTag(pic_url);
			// Picasso keeps targets weakly, so each row's Target is also held in targets until the
			// row loads another image. An empty URL loads nothing instead of throwing.
			Target target = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
					// For a row bound to URL A and then rebound to B, A's bitmap arrives while the
					// tag is B, so that bitmap is dropped.
					String temp = (String) imageView.getTag();
					if (!TextUtils.isEmpty(temp) && temp.equals(pic_url)) {
						imageView.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}
			};
			targets.put(imageView, target);
			Picasso.with(mContext).load(TextUtils.isEmpty(pic_url) ? null : pic_url).into(target);
	
			View downView=convertView.findViewById(DOWN_ID);
			downView.setTag(appDataBean);
			// INVISIBLE rather than GONE keeps the label's space, so the text columns line up
			// across rows.
			downView.setVisibility(appDataBean.isEnable_download()?View.VISIBLE:View.INVISIBLE);
			downView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mHandler!=null){
						// what = 3: download button clicked
						Message msg=mHandler.obtainMessage(3);
						// The bean stored as the tag at bind time travels as msg.obj, so the
						// receiver gets the bean of the row that was clicked even after recycling.
						msg.obj=v.getTag();
						msg.sendToTarget();
					}
				}
			});
		}catch(Exception e){}
		return convertView;
	}
	
	/**
	 * Builds one row: a 220-pixel square image with a gray rounded placeholder, a text column, and
	 * a red rounded download label on the right. The context argument is unused; mContext is used
	 * throughout.
	 */
	private View getView(Context context){
		int RADIUS=20;
		int height=220;
		AbsListView.LayoutParams rootViewLp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout rootView=new LinearLayout(mContext);
		rootView.setLayoutParams(rootViewLp);
		rootView.setOrientation(LinearLayout.HORIZONTAL);
		rootView.setPadding(10, 10, 10, 10);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		
		GradientDrawable imageGd = new GradientDrawable();
		imageGd.setColor(Color.GRAY);
		// The eight values give the x and y radius for each of the four corners, all 20 here.
		imageGd.setCornerRadii(new float[]{RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});
		
		ImageView image=new ImageView(mContext);
		image.setLayoutParams(new ViewGroup.LayoutParams(height, height));
		image.setId(IMAGE_ID);
		image.setScaleType(ScaleType.FIT_XY);
		image.setImageDrawable(imageGd);
		rootView.addView(image);
		
		LinearLayout rightView=new LinearLayout(mContext);
		// The right column matches the image height of 220. Width 0 with weight 1 gives it
		// whatever width is left beside the image and the 140-pixel download label.
		LinearLayout.LayoutParams rightViewLp=new LinearLayout.LayoutParams(0,height);
		rightViewLp.weight=1;
		rightViewLp.setMargins(10, 0, 0, 0);
		rightView.setLayoutParams(rightViewLp);
		rightView.setOrientation(LinearLayout.VERTICAL);

		TextView title=new TextView(mContext);
		title.setId(TITLE_ID);
		title.setTextColor(Color.BLACK);
		title.setTextSize(15);
		title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		rightView.addView(title);
		
		// Height 0 with weight 1 makes the description fill the column between the one-line title
		// and the one-line size.
		LinearLayout.LayoutParams descLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
		descLp.weight=1;

		TextView desc=new TextView(mContext);
		desc.setId(DESC_ID);
		desc.setTextColor(Color.GRAY);
		desc.setTextSize(13);
		desc.setLayoutParams(descLp);
		desc.setLines(2);
		desc.setEllipsize(TextUtils.TruncateAt.END);
		rightView.addView(desc);
		
		TextView size=new TextView(mContext);
		size.setId(SIZE_ID);
		size.setTextColor(Color.GRAY);
		size.setTextSize(13);
		size.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		size.setLines(1);
		size.setEllipsize(TextUtils.TruncateAt.END);
		rightView.addView(size);
		
		rootView.addView(rightView);

		GradientDrawable downButtonGd = new GradientDrawable();
		downButtonGd.setColor(Color.RED);
		downButtonGd.setCornerRadii(new float[]{RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});
		
		TextView down=new TextView(mContext);
		down.setId(DOWN_ID);
		down.setTextColor(Color.WHITE);
		down.setGravity(Gravity.CENTER);
		down.setText("下载");
		down.setTextSize(15);
		down.setLayoutParams(new ViewGroup.LayoutParams(140,100));
		down.setLines(2);
		down.setEllipsize(TextUtils.TruncateAt.END);
		down.setBackgroundDrawable(downButtonGd);
		rootView.addView(down);
		
		return rootView;
	}
	
}
