/*
 * Shows the avatars of an Attentions list as RecyclerView items, falling back to a default image
 * when an entry has no head image URL. Avatar taps go to the listener given in
 * setOnItemClickListener, together with the tapped Attentions object.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.model.Attentions;
import com.brisanor.xygc.utils.OnRecyclerViewItemClickListener;
import com.brisanor.xygc.views.CircleImageView;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {

    private static int curPosition;
    private List<Attentions> attentionsList;
    private LayoutInflater inflater;
    private Context context;
    private BitmapUtils bitmapUtils;

    /**
     * Must be set before any avatar is tapped, because onClick calls it without a null check.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //中间操作，连接子控件
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 构造函数
    public MyRecyclerAdapter(List<Attentions> attentionsList, Context context) {
        this.attentionsList = attentionsList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the item root's layout_ attributes are not applied.
        View v = inflater.inflate(R.layout.recycler_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Attentions attentions = attentionsList.get(position);
        String imgUrl = attentions.getHeadImg();
        // The fallback image is set explicitly, so a recycled holder does not keep the previous
        // entry's avatar.
        if (!TextUtils.isEmpty(imgUrl)) {
            bitmapUtils.display(holder.grid_img, attentionsList.get(position).getHeadImg());

        }else {
            holder.grid_img.setImageResource(R.mipmap.shezhi_touxiang);
        }
        //为单个控件绑定事件。
        holder.grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry captured at bind time, not the position, so the listener gets
                // the data object directly.
                mOnItemClickListener.onItemClick(v, attentions);

            }
        });
    }

    @Override
    public int getItemCount() {

        // The list must be non-null; its size is the item count.
        return attentionsList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView grid_img;

        public ViewHolder(View itemView) {
            super(itemView);
            grid_img = (CircleImageView) itemView.findViewById(R.id.grid_img);
        }

    }

}
