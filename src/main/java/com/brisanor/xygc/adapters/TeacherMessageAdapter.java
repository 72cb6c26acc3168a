/*
 * Turns a list of TeacherInfo objects into rows with avatar, name, domain and title, plus a hint
 * icon when the teacher has a new message. pmList holds those messages, and getView scans it for
 * each row. clearNewMessages drops pmList so that later rows show no hint. Avatars load through
 * one BitmapUtils, and row views are reused through a holder kept in the tag.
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
import com.brisanor.xygc.entities.TeacherInfo;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

public class TeacherMessageAdapter extends BaseAdapter {
	private Context context;
	private List<TeacherInfo> list;
	private List<ProblemMessage> pmList;
	private BitmapUtils bitmapUtils;
	private ListView mLv;
	
	/**
	 * pmList is kept by reference, not copied, so clearNewMessages also empties the caller's list.
	 */
	public TeacherMessageAdapter(Context context, List<TeacherInfo> list, ListView mLv, List<ProblemMessage> pmList) {
		this.context = context;
		this.list = list;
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
		TeacherInfo teacherInfo = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_teachermessage_item, null);
			viewHolder.mIv = (CircleImageView) convertView.findViewById(R.id.iv_tm);
			viewHolder.mTv_channel = (TextView) convertView.findViewById(R.id.tv_tm_channel);
			viewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_tm_name);
			viewHolder.mTv_title = (TextView) convertView.findViewById(R.id.tv_tm_title);
			viewHolder.mIv_hint = (ImageView) convertView.findViewById(R.id.iv_teachermessage_come);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = teacherInfo.getPhoto_col();
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(viewHolder.mIv, imgUrl);
		} else {
			// The explicit default stops a recycled row from showing another teacher's avatar. An
			// empty URL such as "" starts no load.
			viewHolder.mIv.setImageResource(R.mipmap.shezhi_touxiang);
		}
		// Any message whose teacherId equals this teacher's makes the hint visible; otherwise, and
		// when pmList is null, the hint is hidden.
		if (pmList != null) {
			// Reset first, because a recycled row may still show the previous teacher's hint. The
			// loop does not stop at a match: with messages for teachers "t1" and "t3", the "t3"
			// row turns visible and stays so.
			viewHolder.mIv_hint.setVisibility(View.GONE);
			for (int i = 0; i < pmList.size(); i++) {
				if (pmList.get(i).getTeacherId().equals(teacherInfo.getTeacherId()))
					viewHolder.mIv_hint.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.mIv_hint.setVisibility(View.GONE);
		}
		viewHolder.mTv_name.setText(teacherInfo.getTeacherName_col());
		viewHolder.mTv_channel.setText(teacherInfo.getTeacherDomain_col());
		viewHolder.mTv_title.setText(teacherInfo.getTeacherTitle_col());
		
		return convertView;
	}

	/**
	 * 清空新消息列表，之后不再显示新消息提示
	 **/
	public void clearNewMessages() {
		// clear() empties the shared list, and nulling the field sends getView to the hidden
		// branch. The null check makes a second call do nothing. Rows lose their hints only once
		// the adapter is notified.
		if (pmList != null) {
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
		TextView mTv_channel;
		TextView mTv_title;
		ImageView mIv_hint;
	}
}
