/*
 * Turns a list of User objects into ListView rows, each with a round avatar and a nickname. One
 * BitmapUtils per adapter loads the avatars. A view holder kept in each row's tag lets recycled
 * rows skip findViewById.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.brisanor.xygc.R;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

public class FansAdapter extends BaseAdapter {
	private List<User> list;
	private Context context;
	private ListView mLv;
	private BitmapUtils bitmapUtils;

	/**
	 * Installs a PauseOnScrollListener on mLv, which holds image loads while the list scrolls or
	 * flings and replaces any scroll listener set before. RGB_565 takes half the memory per pixel
	 * of ARGB_8888 but has no alpha.
	 */
	public FansAdapter(List<User> list, Context context, ListView mLv) {
		this.list = list;
		this.context = context;
		this.mLv = mLv;
		bitmapUtils = new BitmapUtils(context);
		// 设置图片配置
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 设置默认图片
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		// 给ListView设置滑动监听器
		mLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never asked for a row.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		User user = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_fan_item, null);
			viewHolder.mIv = (CircleImageView) convertView.findViewById(R.id.iv_fan);
			viewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_fan_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = user.getPhoto_col();
		// A null or empty photo URL starts no image load and shows the default avatar.
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(viewHolder.mIv, imgUrl);
		} else {
			// Setting the default explicitly stops a recycled row from keeping the previous user's
			// avatar.
			viewHolder.mIv.setImageResource(R.mipmap.shezhi_touxiang);
		}

		viewHolder.mTv_name.setText(user.getNickname_col());

		return convertView;
	}

	/**
	 * ViewHolder类， 设置显示控件
	 */
	class ViewHolder {
		CircleImageView mIv;
		TextView mTv_name;
	}
}
