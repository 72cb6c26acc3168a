/*
 * Grid adapter that shows one image per URL in a list. Each cell is an ImageView that fills the
 * column and is 100 density-independent pixels tall. The image is loaded asynchronously through
 * BitmapUtils, with a placeholder shown while it loads. Position and id are the index into the
 * list.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisanor.xygc.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GridViewAdapter1 extends BaseAdapter {

	private List<String> mImageUrls;
	private Context mContext;
	private BitmapUtils mBitmapUtils;

	public GridViewAdapter1(List<String> imageUrls, Context context) {
		this.mImageUrls = imageUrls;
		this.mContext = context;
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled cell is reused as is, because only this method creates cells and they are all
		// ImageViews.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// Converts 100 dp to pixels. At a density of 2.0 this gives 200 px, and at 1.5 it
			// gives 150 px.
			int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// The URL is set on every call, so a recycled cell is given its new position's image
		// instead of keeping the old one.
		mBitmapUtils.display(imageView, mImageUrls.get(position));
		return imageView;
	}
}
