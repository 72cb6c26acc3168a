/*
 * Binds a ranking of users to list rows that show rank, nickname, fan count, avatar and a follow
 * icon. The caller hands in its own list, and getView reads that list on every bind, so entries
 * the caller appends appear after notifyDataSetChanged. Avatars load through one BitmapUtils that
 * pauses while the ListView scrolls. Tapping the follow icon posts a follow request, then updates
 * that entry's follow flag and fan count from the reply and redraws the list.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.R;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RanklistAdapter extends BaseAdapter {
    /**
     * Logged-in user. Its id hides the follow icon on the user's own row and is sent as followId
     * in follow requests.
     */
    private NewUser newUser;
    private Context context;
    /**
     * Held by reference as passed in. A caller that appends to or clears this same list only needs
     * notifyDataSetChanged to redraw.
     */
    private List<Ranklist> ranklistList;
    private ListView listView;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;

    public RanklistAdapter(List<Ranklist> ranklistList, Context context,
                           ListView listView, HttpUtils httpUtils, NewUser newUser) {
        this.ranklistList = ranklistList;
        this.context = context;
        this.listView = listView;
        this.httpUtils = httpUtils;
        this.newUser = newUser;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        // RGB_565 uses two bytes per pixel and no alpha, half of ARGB_8888, which keeps the many
        // avatar bitmaps smaller.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
        // Takes over the ListView's scroll listener. The two true flags pause image loading both
        // while the user drags and while the list flings.
        listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return ranklistList != null ? ranklistList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ranklistList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated once and their child views cached in a ViewHolder stored as the
        // tag. Recycled rows reuse that holder and skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.start_fragment_item, null);
            holder = new ViewHolder();
            holder.start_tv_ranking = (TextView) convertView.findViewById(R.id.start_tv_ranking);
            holder.start_tv_name = (TextView) convertView.findViewById(R.id.start_tv_name);
            holder.start_tv_fans_num = (TextView) convertView.findViewById(R.id.start_tv_fans_num);
            holder.start_img_photo = (CircleImageView) convertView.findViewById(R.id.start_img_photo);
            holder.start_img_add_attention = (ImageView) convertView.findViewById(R.id.start_img_add_attention);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Ranklist ranklist = ranklistList.get(position);
        //设置排名，前个三名各有不同操作
        if (position == 0) {
            holder.start_tv_ranking.setBackgroundResource(R.mipmap.img_rank1);
            holder.start_tv_ranking.setText("");
        } else if (position == 1) {
            holder.start_tv_ranking.setBackgroundResource(R.mipmap.img_rank2);
            holder.start_tv_ranking.setText("");
        } else if (position == 2) {
            holder.start_tv_ranking.setBackgroundResource(R.mipmap.img_rank3);
            holder.start_tv_ranking.setText("");
        } else {
            holder.start_tv_ranking.setText(position + 1 + "");
            holder.start_tv_ranking.setBackgroundResource(R.color.transparent);
        }
        //昵称
        holder.start_tv_name.setText(ranklist.getNickName());
        //设置粉丝数
        holder.start_tv_fans_num.setText(ranklist.getFansCnt() + "");
        //头像地址
        String imgUrl = ranklist.getHeadImg();
        //设置关注的图片显示
        String isFollowed = ranklist.getIsFollowed();
        // Only the exact string "1" shows the followed icon. Null or any other value shows the
        // other icon.
        if ("1".equals(isFollowed)) {
            holder.start_img_add_attention.setImageResource(R.mipmap.img_attention01);
        } else {
            holder.start_img_add_attention.setImageResource(R.mipmap.img_attention02);
        }
        //判断是否有头像，有头像则显示，没有则显示默认头像
        if (!TextUtils.isEmpty(imgUrl)) {
            bitmapUtils.display(holder.start_img_photo, imgUrl);
        } else {
            holder.start_img_photo.setImageResource(R.mipmap.shezhi_touxiang);
        }
        //自己没有关注自己
        if (newUser.getId().equals(ranklist.getUserId())) {
            holder.start_img_add_attention.setVisibility(View.GONE);
        } else {
            holder.start_img_add_attention.setVisibility(View.VISIBLE);
        }
        //点击加关注
        holder.start_img_add_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = "http://api.server.example:8080/gc/app/user_infos/follow/addFollowRecord";
                RequestParams params = new RequestParams();
                //我的id
                params.put("followId", newUser.getId());
                //对方的id
                params.put("beFollowersId", ranklist.getUserId());

                httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, String json) {
                        try {
                            // The row changes only when the result is 0 and result_code is
                            // SUCCESS. Any other outcome, or a JSONException, leaves the entry as
                            // it was. The new fan count comes from the first element of
                            // result.data.
                            if (result == 0) {
                                JSONObject jsonObject = new JSONObject(json);
                                String result_code = jsonObject.getString("result_code");
                                if ("SUCCESS".equals(result_code)) {
                                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                                    JSONArray jsonData = jsonResult.getJSONArray("data");
                                    JSONObject jsonDataObject = jsonData.getJSONObject(0);
                                    int fansCnts = jsonDataObject.getInt("fansCnts");

                                    // The same request acts as a toggle. A flag of "0" becomes
                                    // "1", and any other value, including null, becomes "0".
                                    // Example: an entry with "0" and 12 fans becomes "1" with
                                    // whatever fansCnts the server returned.
                                    if ("0".equals(ranklist.getIsFollowed())) {
                                        ranklist.setIsFollowed("1");
                                    } else {
                                        ranklist.setIsFollowed("0");
                                    }
                                    ranklist.setFansCnt(fansCnts);

                                    // Redraws the visible rows so the icon and count show the
                                    // changed entry.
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
        return convertView;
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    class ViewHolder{
        CircleImageView start_img_photo;
        TextView start_tv_name;
        TextView start_tv_fans_num;
        TextView start_tv_ranking;
        ImageView start_img_add_attention;
    }




}
