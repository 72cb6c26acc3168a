/*
 * Binds a list of Article objects into list rows that show a thumbnail, a title and a summary,
 * loading images through xUtils BitmapUtils. The constructor configures the image loader and
 * installs a scroll listener on the ListView that pauses loading while scrolling and flinging.
 * getView reuses rows through a ViewHolder stored in each view's tag.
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

public class ArticleChannelAdapter extends BaseAdapter {

	private ListView mLv;
	private Context context;
	/**
	 * The wildcard lets callers pass a list of any Article subtype; the adapter only reads from
	 * it.
	 */
	private List<? extends Article> list;
	private BitmapUtils bitmapUtils;
	/**
	 * getView compares this with "info" to decide whether to hide the type label.
	 */
	private String flag;

	public ArticleChannelAdapter(ListView listView, Context context, List<? extends Article> list, String flag) {
		this.mLv = listView;
		this.context = context;
		this.list = list;
		this.flag = flag;
		bitmapUtils = new BitmapUtils(context);
		// RGB_565 uses two bytes per pixel instead of four, halving each thumbnail's memory and
		// dropping alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		// A ListView holds one scroll listener, so this replaces any listener already set on
		// listView.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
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
		Article article = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			// The row is inflated with a null parent, so layout params from the root of the XML
			// are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.layout_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIv = (ImageView) view.findViewById(R.id.iv_lv_item);
			viewHolder.mTv_title = (TextView) view.findViewById(R.id.tv_lv_item_titel);
			viewHolder.mTv_author = (TextView) view.findViewById(R.id.tv_lv_item_author);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// mTv_type is never bound to a view in this layout
		if("info".equals(flag) && viewHolder.mTv_type != null){
			viewHolder.mTv_type.setVisibility(View.INVISIBLE);
		}
		String imgUrl = article.getSmallImg();
		// A null or empty URL sets the placeholder explicitly, so a recycled row does not keep the
		// previous article's image.
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(viewHolder.mIv, imgUrl);
		} else {
			viewHolder.mIv.setImageResource(R.mipmap.weijiazai);
		}
		viewHolder.mTv_title.setText(article.getTitle());
		// The author view is filled with the article summary.
		viewHolder.mTv_author.setText(article.getSummary());
		return view;
	}

	class ViewHolder {
		ImageView mIv;
		TextView mTv_title, mTv_author;
		TextView mTv_type;
	}

}
