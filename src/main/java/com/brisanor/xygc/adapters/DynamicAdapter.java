/*
 * Binds a list of Dynamic posts to ListView rows, each showing the author's avatar and name, the
 * post time, text, like and comment counts, up to four images in a grid, and follow and like
 * controls. The constructor sets up one shared BitmapUtils loader, pauses image loading while the
 * list scrolls, loads the like animation, and reads the current user from stored preferences.
 * getView reuses row views through ViewHolder but rebinds every value and listener on each call.
 * Tapping the avatar or an image opens another activity. Follow and like taps POST through the
 * shared HttpUtils; on a SUCCESS result_code they change the Dynamic objects in the list and call
 * notifyDataSetChanged so getView redraws the rows from the new flags.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import com.brisanor.xygc.MyApplication;
import com.brisanor.xygc.R;
import com.brisanor.xygc.activities.DynamicDetailsActivity;
import com.brisanor.xygc.activities.OtherActivity;
import com.brisanor.xygc.httputils.HttpCallBack;
import com.brisanor.xygc.httputils.HttpUtils;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.model.NewUser;
import com.brisanor.xygc.model.Ranklist;
import com.brisanor.xygc.utils.Constant;
import com.brisanor.xygc.utils.ViewUtil;
import com.brisanor.xygc.views.CircleImageView;
import com.brisanor.xygc.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter extends BaseAdapter {

    private Context context;
    private List<Dynamic> dynamicList;
    private LayoutInflater mInflater;
    private ListView listView;
    /**
     * One loader serves every row; the constructor sets its RGB_565 config and placeholder image
     * once.
     */
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;
    /**
     * The current user, parsed once in the constructor; its id hides the follow button on the
     * user's own posts and is sent as the follower and liker id.
     */
    private NewUser newUser;
    /**
     * A single Animation instance shared by the like overlay of every row.
     */
    private Animation animation;
    private boolean like = false;


    public DynamicAdapter(List<Dynamic> list, Context context, ListView listView, HttpUtils httpUtils) {
        super();
        this.dynamicList = list;
        this.context = context;
        this.listView = listView;
        this.httpUtils = httpUtils;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
        // The two true flags pause bitmap loading during both scroll and fling; setting this
        // replaces any scroll listener the ListView already had.
        listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        animation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);


        // Read only here, so user info changed after construction is not seen until a new adapter
        // is built.
        String userInfo = MyApplication.userInfo_prefs.getString("userInfo", "");
        newUser = JSON.parseObject(userInfo, NewUser.class);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getItem and getView assume the list is non-null.
        return dynamicList != null ? dynamicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            // With a null parent the inflated root's layout_ attributes are not applied.
            convertView = mInflater.inflate(R.layout.fragment_live_item, null);

            viewHolder = new ViewHolder();

            viewHolder.live_user_photo = (CircleImageView) convertView
                    .findViewById(R.id.live_user_photo);
            viewHolder.live_user_name = (TextView) convertView
                    .findViewById(R.id.live_user_name);
            viewHolder.live_publish_time = (TextView) convertView
                    .findViewById(R.id.live_publish_time);
            viewHolder.live_user_content = (TextView) convertView
                    .findViewById(R.id.live_user_content);

            viewHolder.tv_like_num = (TextView) convertView
                    .findViewById(R.id.tv_like_num);
            viewHolder.tv_comment_num = (TextView) convertView
                    .findViewById(R.id.tv_comment_num);

            viewHolder.live_btn_collect = (Button) convertView
                    .findViewById(R.id.live_btn_collect);

            viewHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
            viewHolder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
            viewHolder.rl_like = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            viewHolder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
            viewHolder.live_mgv = (MyGridView) convertView.findViewById(R.id.live_mgv);
            viewHolder.animation = (TextView) convertView.findViewById(R.id.animation);
            // The holder is stored on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Everything from here runs on every bind, including recycled rows, so each view state
        // must be set explicitly or the previous row's value stays visible.
        final Dynamic dynamic = dynamicList.get(position);

        String imgUrl = dynamic.getHeadImg();
        // An empty URL sets the default avatar, which also clears an avatar left on a recycled
        // row.
        if (!TextUtils.isEmpty(imgUrl)) {
            bitmapUtils.display(viewHolder.live_user_photo, imgUrl);
        } else {
            viewHolder.live_user_photo.setImageResource(R.mipmap.shezhi_touxiang);
        }

        // Built from the post's author and passed as the "ranklist" extra, so OtherActivity opens
        // that author's page.
        final Ranklist ranklist = new Ranklist();
        ranklist.setUserId(dynamic.getUserId());
        ranklist.setHeadImg(dynamic.getHeadImg());
        ranklist.setNickName(dynamic.getNickName());


        viewHolder.live_user_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OtherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ranklist", ranklist);
                intent.putExtras(bundle);
                // Needed because starting an activity from a Context that is not an Activity
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Own posts hide the follow button; this needs newUser and its id to be non-null.
        if (newUser.getId().equals(dynamic.getUserId())) {
            viewHolder.live_btn_collect.setVisibility(View.GONE);
        } else {
            viewHolder.live_btn_collect.setVisibility(View.VISIBLE);
        }

        viewHolder.live_user_name.setText(dynamic.getNickName());
        viewHolder.live_publish_time.setText(dynamic.getUploadTime());


        viewHolder.live_user_content.setText(dynamic.getContent());


        // The counts are strings, as the like handler stores the server's string count with
        // setCntLikes.
        viewHolder.tv_like_num.setText(dynamic.getCntLikes());
        viewHolder.tv_comment_num.setText(dynamic.getCntCommentary());

        // Only non-empty img1 to img4 are kept, in order; for example, if only img1 and img3 are
        // set, the grid gets two cells, img1 then img3.
        List<String> imgList = new ArrayList<>();
        String img1 = dynamic.getImg1();
        if (!TextUtils.isEmpty(img1)) {
            imgList.add(img1);
        }

        String img2 = dynamic.getImg2();
        if (!TextUtils.isEmpty(img2)) {
            imgList.add(img2);
        }

        String img3 = dynamic.getImg3();
        if (!TextUtils.isEmpty(img3)) {
            imgList.add(img3);
        }

        String img4 = dynamic.getImg4();
        if (!TextUtils.isEmpty(img4)) {
            imgList.add(img4);
        }


        if (viewHolder.live_mgv != null) {
            // A new grid adapter is created on every bind, so a recycled row never shows the
            // previous post's images.
            GridViewAdapter1 gridViewAdapter = new GridViewAdapter1(imgList, context);
            viewHolder.live_mgv.setAdapter(gridViewAdapter);
        }

        // Any image tap opens the details of the whole post; the tapped index i is not used.
        viewHolder.live_mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, DynamicDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dynamic",dynamic);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Captured at bind time; the follow handler inverts this value. A value other than 0 or 1
        // matches no case and leaves the recycled row's button style as it was.
        final int isFollowed = dynamic.getIsFollowed();
        switch (isFollowed) {
            case 0:
                viewHolder.live_btn_collect.setBackgroundResource(R.drawable.live_fragment_shape01);
                viewHolder.live_btn_collect.setText("关注");
                viewHolder.live_btn_collect.setTextColor(context.getResources().getColor(R.color.color_1081e1));
                break;
            case 1:
                viewHolder.live_btn_collect.setBackgroundResource(R.drawable.live_fragment_shape02);
                viewHolder.live_btn_collect.setText("已关注");
                viewHolder.live_btn_collect.setTextColor(context.getResources().getColor(R.color.gray));
                break;
        }

        final int isLike = dynamic.getIsLiked();
        switch (isLike) {
            case 0:
                viewHolder.btn_like.setBackgroundResource(R.mipmap.img_like);
                break;
            case 1:
                viewHolder.btn_like.setBackgroundResource(R.mipmap.img_like04);
                break;
        }

        //关注点击事件
        viewHolder.live_btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current user as followId and the post's author as beFollowersId; the
                // UI changes only when result is 0 and result_code is SUCCESS.
                String url = "http://api.server.example:8080/gc/app/user_infos/follow/addFollowRecord";
                RequestParams params = new RequestParams();
                params.put("followId", newUser.getId());
                params.put("beFollowersId", dynamic.getUserId());
                httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, String data)
                    {
                        if (result == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String result_code = jsonObject.getString("result_code");
                                if ("SUCCESS".equals(result_code)) {
                                    final int followed;
                                    if(isFollowed == 0) {
                                        ViewUtil.show("关注成功");
                                        followed = 1;
                                    }else {
                                        followed = 0;
                                        ViewUtil.show("取消关注");
                                    }
                                    // Every post in the list by the same author gets the new flag,
                                    // so all their rows change together; for example, an author
                                    // with three posts has all three go from 0 to 1.
                                    for (int i = 0; i < dynamicList.size(); i++) {
                                        Dynamic item = dynamicList.get(i);
                                        if(dynamic.getUserId().equals(item.getUserId())){
                                            item.setIsFollowed(followed);
                                        }
                                    }
                                    // Redraws the rows, and getView reapplies the button style
                                    // from the updated isFollowed.
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, and the rows keep their old
                                // state.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        //点赞点击事件
        final ViewHolder holder = viewHolder;
        // The whole like area takes the tap, not only the button; it sends the liker id and the
        // article id.
        viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://api.server.example:8080/gc/app/user_articles/likes/doLike";
                RequestParams params = new RequestParams();
                params.put("doLikesUserId", newUser.getId());
                params.put("userArticleInfoId", dynamic.getArticleId());
                httpUtils.serverHttpCallBack(Constant.POST_REQUEST, url, params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, String data)
                    {
                        try {
                            if (result == 0) {
                                JSONObject jsonObject = new JSONObject(data);
                                String result_code = jsonObject.getString("result_code");
                                if ("SUCCESS".equals(result_code)) {
                                    // The server returns the new like count at result.data, and it
                                    // replaces cntLikes on the post.
                                    String likeNum = jsonObject.getJSONObject("result").getString("data");
                                    // Uses the bind-time isLike: 1 becomes unliked; otherwise the
                                    // overlay animation plays and the post becomes liked.
                                    if(isLike == 1){
                                        dynamic.setIsLiked(0);
                                    }else {
                                        holder.animation.setVisibility(View.VISIBLE);
                                        holder.animation.startAnimation(animation);
                                        dynamic.setIsLiked(1);

                                        // The Handler is created on the callback's thread and
                                        // hides the overlay after 1000 ms, once the animation has
                                        // had time to run.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.animation.setVisibility(View.GONE);
                                            }
                                        },1000);
                                    }
                                    dynamic.setCntLikes(likeNum);

                                }
                                // Runs whenever result is 0, even when result_code is not SUCCESS,
                                // so the rows redraw from the current data.
                                notifyDataSetChanged();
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
     * Caches the row's child views; it is created once per inflated row and read back through
     * getTag.
     */
    class ViewHolder {
        // 头像
        public CircleImageView live_user_photo;
        // 名字
        public TextView live_user_name;
        // 发表时间
        public TextView live_publish_time;
        // 动态内容
        public TextView live_user_content;
        // 关注
        public Button live_btn_collect;

        //点赞
        public Button btn_like;
        public Button btn_comment;
        public MyGridView live_mgv;
        public RelativeLayout rl_like;
        public RelativeLayout rl_comment;
        public TextView tv_like_num;
        public TextView tv_comment_num;
        public TextView animation;
    }
}
