/*
 * Turns a list of User objects into rows with avatar and nickname, plus a hint icon for users
 * found in the new-message list pmList. UserMessageListActivity builds it from its own lists.
 * After a conversation is read, the activity calls clearNewMessages and then notifyDataSetChanged
 * through initAdapter, so all hints disappear.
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
import com.brisanor.xygc.entities.ProblemMessage;
import com.brisanor.xygc.entities.User;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

public class UserMessageAdapter extends BaseAdapter {
	private List<User> list;
	private List<ProblemMessage> pmList;
	private Context context;
	private ListView mLv;
	private BitmapUtils bitmapUtils;

	/**
	 * pmList may be null, as when the activity gets no "pm" extra, and getView then hides every
	 * hint.
	 */
	public UserMessageAdapter(List<User> list, Context context, ListView mLv, List<ProblemMessage> pmList) {
		this.list = list;
		this.context = context;
		this.mLv = mLv;
		this.pmList = pmList;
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
		// A null list gives zero rows, so getView is never called on it.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		User user = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_usermessge_item, null);
			viewHolder.mIv = (CircleImageView) convertView.findViewById(R.id.iv_um);
			viewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_um_name);
			viewHolder.mIv_hint = (ImageView) convertView.findViewById(R.id.iv_usermessage_come);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A message whose userId equals the row user's id makes the hint visible. Otherwise, and
		// with a null pmList, it is hidden.
		if (pmList != null) {
			// Reset first, because recycled rows may carry the previous user's hint. If messages
			// carry the ids of rows 2 and 5, only those two rows end with the hint shown.
			viewHolder.mIv_hint.setVisibility(View.GONE);
			for (int i = 0; i < pmList.size(); i++) {
				if (pmList.get(i).getUserId().equals(user.getId()))
					viewHolder.mIv_hint.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.mIv_hint.setVisibility(View.GONE);
		}
		String imgUrl = user.getPhoto_col();
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(viewHolder.mIv, imgUrl);
		} else {
			// Without this branch a recycled row would keep the previous user's avatar.
			viewHolder.mIv.setImageResource(R.mipmap.shezhi_touxiang);
		}

		viewHolder.mTv_name.setText(user.getNickname_col());
		
		return convertView;
	}
	
	/**
	 * 清空新消息列表，之后不再显示新消息提示
	 **/
	public void clearNewMessages() {
		if (pmList != null) {
			// Emptying the list also empties the activity's pmList, since both fields point to one
			// object. Nulling the field then sends getView to the hidden branch, and a second call
			// does nothing.
			pmList.clear();
			pmList = null;
		}
	}

	/**
	 * ViewHolder类， 设置显示控件
	 */
	class ViewHolder {
		CircleImageView mIv;
		TextView mTv_name;
		ImageView mIv_hint;
	}
}
