/*
 * Lists saved articles with a thumbnail, a title and a date label. The label prefix depends on
 * type: "1" gives the collected label and anything else the sign-up label. Images load through
 * BitmapUtils in RGB_565 and pause while the ListView scrolls, and rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.brisanor.xygc.R;
import com.brisanor.xygc.model.Article;

import java.util.List;

/** 
 * 功能：收藏的文章列表
 */
public class CollectionArticleAdapter extends BaseAdapter {

	private List<Article> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	private String type;//type:1代表收藏,其他代表报名

	public CollectionArticleAdapter(List<Article> list,Context context, ListView lv, String type) {
		this.list = list;
		this.context = context;
		this.type = type;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		// The ListView is only used to attach the pause-on-scroll listener; the adapter keeps no
		// reference to it.
		lv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.layout_collection_item, null);
			holder.mIv = (ImageView) view.findViewById(R.id.iv_collection_img);
			holder.mTv_title = (TextView) view.findViewById(R.id.tv_collection_title);
			holder.mTv_time = (TextView) view.findViewById(R.id.tv_collection_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imgUrl = list.get(position).getSmallImg();
		// The URL is stored as the ImageView tag and a placeholder is set before display starts,
		// so a recycled row drops the previous article's image while the new one loads.
		holder.mIv.setTag(imgUrl);
		holder.mIv.setImageResource(R.mipmap.shezhi_touxiang);
		if (holder.mIv.getTag() != null && holder.mIv.getTag().equals(imgUrl)) {
			bitmapUtils.display(holder.mIv, imgUrl);
		}
		holder.mTv_title.setText(list.get(position).getTitle());
		if("1".equals(type)){
			// Both branches show publishDate cut with substring(0, 10), keeping its first ten
			// characters; a null value, or one shorter than ten characters, throws and breaks the
			// bind.
			holder.mTv_time.setText("收藏于:" + list.get(position).getPublishDate().substring(0, 10));
		}else{
			holder.mTv_time.setText("报名时间:" + list.get(position).getPublishDate().substring(0, 10));
		}
		return view;
	}

	class ViewHolder {
		ImageView mIv;
		TextView mTv_title, mTv_time;
	}

}
