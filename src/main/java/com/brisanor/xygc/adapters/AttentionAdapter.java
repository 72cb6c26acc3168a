/*
 * Shows followed users or followers with avatar and nickname, and lets the user act on a row
 * through the follow endpoint. The style string picks the visible control: "attention" shows the
 * button, "other" hides both controls, and anything else shows the mutual-follow icon, whose image
 * follows isFollowed. Each bind re-reads the current user from MyApplication.userInfo_prefs and
 * hides the controls on the user's own row. It also attaches click listeners that post the same
 * followId/beFollowersId pair. A SUCCESS reply either removes the row or flips isFollowed, and
 * then the list is redrawn.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Attentions;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：关注粉丝列表 
 */
public class AttentionAdapter extends BaseAdapter {

	private List<Attentions> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * Expected values are "attention", "other", or any other string, which is the follower view.
	 */
	private String style;
	private ListView mLv;
	private NewUser newUser;

	public AttentionAdapter(Context context, List<Attentions> list, ListView listView, String style) {
		this.context = context;
		this.list = list;
		this.mLv = listView;
		this.style = style;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		httpUtils = HttpUtils.getInstance();
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
		newUser = JSON.parseObject(userInfo, NewUser.class);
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
		final Attentions attentions = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.layout_attention_item, null);
			viewHolder.mIv = (CircleImageView) view.findViewById(R.id.iv_attention);
			viewHolder.mTv_name = (TextView) view.findViewById(R.id.tv_attention_name);
			viewHolder.btn_add_cancel_concern = (Button) view.findViewById(R.id.btn_add_cancel_concern);
			viewHolder.img_add_cancel_concern = (ImageView) view.findViewById(R.id.img_add_cancel_concern);
			viewHolder.tv_like_time =(TextView) view.findViewById(R.id.tv_like_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String imgUrl = attentions.getHeadImg();
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(viewHolder.mIv, imgUrl);
		}else{
			// Without a URL the default avatar is set, replacing whatever a recycled row showed.
			viewHolder.mIv.setImageResource(R.mipmap.shezhi_touxiang);
		}
		viewHolder.mTv_name.setText(attentions.getNickName());
		if("attention".equals(style)){//显示关注
			viewHolder.btn_add_cancel_concern.setVisibility(View.VISIBLE);
			viewHolder.img_add_cancel_concern.setVisibility(View.GONE);
		}else if("other".equals(style)){
			viewHolder.btn_add_cancel_concern.setVisibility(View.GONE);
			viewHolder.img_add_cancel_concern.setVisibility(View.GONE);
		}else{//显示粉丝
			viewHolder.btn_add_cancel_concern.setVisibility(View.GONE);
			viewHolder.img_add_cancel_concern.setVisibility(View.VISIBLE);
			// In follower mode isFollowed is dereferenced, so it must be non-null; "1" shows
			// img_attention01 and any other value shows img_attention02.
			if(attentions.getIsFollowed().equals("1")){
				viewHolder.img_add_cancel_concern.setImageResource(R.mipmap.img_attention01);
			}else{
				viewHolder.img_add_cancel_concern.setImageResource(R.mipmap.img_attention02);
			}
		}
		// The stored user is parsed again on every bind into a local that hides the field, and the
		// own-row check below uses this fresh copy; getId must be non-null.
		String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
		NewUser newUser = JSON.parseObject(userInfo, NewUser.class);
		// This runs after the style branch, so it overrides that visibility: the user's own row
		// never shows a control.
		if(newUser.getId().equals(attentions.getId())){//关注的人是自己，则隐藏删除
			viewHolder.btn_add_cancel_concern.setVisibility(View.GONE);
			viewHolder.img_add_cancel_concern.setVisibility(View.GONE);
		}
		//请求参数
		final RequestParams params = new RequestParams();
		params.put("followId", newUser.getId());
		params.put("beFollowersId",attentions.getId());
		viewHolder.btn_add_cancel_concern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A result of 0 counts as a completed request, and the body is then parsed for
				// result_code. A malformed body or a missing key raises JSONException, which is
				// printed, and the row stays.
				httpUtils.serverHttpCallBack(Constant.POST_REQUEST, "http://www.campus-app.example:8080/gc/app/user_infos/follow/addFollowRecord", params, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int result, String data) {
						if (result == 0) {
							try {
								JSONObject json = new JSONObject(data);
								String result_code = json.getString("result_code");
								if ("SUCCESS".equals(result_code)) {
									// remove(Object) removes the first equal element from the list
									// passed in, so the caller's list shrinks too;
									// notifyDataSetChanged then rebinds the rows.
									list.remove(attentions);
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
		viewHolder.img_add_cancel_concern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same endpoint and params as the button; apart from SUCCESS the reply carries no
				// new state, so the follow flag is toggled locally.
				httpUtils.serverHttpCallBack(Constant.POST_REQUEST, "http://www.campus-app.example:8080/gc/app/user_infos/follow/addFollowRecord", params, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int result, String data) {
						try {
							if (result == 0) {
								JSONObject json = new JSONObject(data);
								String result_code = json.getString("result_code");
								if ("SUCCESS".equals(result_code)) {
									// "0" becomes "1"; any other value, including "1", becomes
									// "0". The redraw then swaps the icon in getView.
									if("0".equals(attentions.getIsFollowed())){//关注这个人
										attentions.setIsFollowed("1");
									}else{//取消关注这个人
										attentions.setIsFollowed("0");
									}
									notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		return view;
	}

	class ViewHolder {
		CircleImageView mIv;
		TextView mTv_name,tv_like_time;
		Button btn_add_cancel_concern;
		ImageView img_add_cancel_concern;//互相关注标识
	}

}
