/*
 * Pager adapter for full-screen image browsing: one fresh ImageView per URL, scaled to fit and
 * loaded through BitmapUtils. A tap on any image sends an "ImageReceiver_Action" broadcast with
 * "ir" = true, leaving it to whatever receives it to close the browser. Pages are added to the
 * container when created and removed when destroyed.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ImageShowAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> mUrls;
	private BitmapUtils mBitmapUtils;

	public ImageShowAdapter(Context context, List<String> urls) {
		this.mContext = context;
		this.mUrls = urls;
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a plain identity check
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBitmapUtils.display(imageView, mUrls.get(position));
		// 点击图片关闭图片浏览
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("ImageReceiver_Action");
				intent.putExtra("ir", true);
				mContext.sendBroadcast(intent);
			}
		});
		// The pager only shows views that were added to the container here, and destroyItem
		// removes the same view again.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
