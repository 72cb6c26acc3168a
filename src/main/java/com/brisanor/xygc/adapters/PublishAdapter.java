/*
 * Lists Dynamic posts as rows showing the content, the day and month cut out of uploadTime, and up
 * to four images in a grid. getView reuses row views through ViewHolder and rebuilds the grid
 * adapter on every bind.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class PublishAdapter extends BaseAdapter {

    private Context context;
    private List<Dynamic> publishList;
    private LayoutInflater mInflater;


    public PublishAdapter(List<Dynamic> list, Context context) {
        super();
        this.publishList = list;
        this.context = context;

        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list throws here.
        return publishList.size();
    }

    @Override
    public Object getItem(int position) {

        return publishList.get(position);
    }

    @Override
    public long getItemId(int position) {


        return position;
    }

    class ViewHolder {

        // 当前日 "24"
        public TextView tv_publish_day;
        // 当前月 "8月"
        public TextView tv_publish_month;
        // 当前内容
        public TextView tv_publish_content;
        /**
         * The grid that holds the post's images.
         */
        public MyGridView publish__mgv;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (convertView == null) {

            // With a null parent the root's layout_ attributes are not applied.
            convertView = mInflater.inflate(R.layout.publish_lv_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tv_publish_content = (TextView) convertView.findViewById(R.id.tv_publish_content);
            viewHolder.tv_publish_day = (TextView) convertView.findViewById(R.id.tv_publish_day);
            viewHolder.tv_publish_month = (TextView) convertView.findViewById(R.id.tv_publish_month);
            viewHolder.publish__mgv  =(MyGridView) convertView.findViewById(R.id.publish__mgv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Dynamic publish = publishList.get(position);
        viewHolder.tv_publish_content.setText(publish.getContent());

        // uploadTime must be at least ten characters, with the month at index 5 to 6 and the day
        // at index 8 to 9; a shorter string throws StringIndexOutOfBoundsException.
        String uploadTime = publish.getUploadTime();
        // Two-digit month without its leading zero, e.g. "08" -> "8", "12" -> "12"
        String month = uploadTime.substring(5,7);
        if (month.startsWith("0")) {
            month = month.substring(1);
        }
        viewHolder.tv_publish_month.setText(month+"月");
        // Unlike the month, the day keeps its leading zero, so "05" is shown as "05".
        viewHolder.tv_publish_day.setText(uploadTime.substring(8,10));

        // Only non-empty img1 to img4 are kept, in order; with only img2 set, the grid shows one
        // cell.
        List<String> imgList = new ArrayList<>();
        String img1 = publish.getImg1();
        if (!TextUtils.isEmpty(img1)) {
            imgList.add(img1);
        }

        String img2 = publish.getImg2();
        if (!TextUtils.isEmpty(img2)) {
            imgList.add(img2);
        }

        String img3 = publish.getImg3();
        if (!TextUtils.isEmpty(img3)) {
            imgList.add(img3);
        }

        String img4 = publish.getImg4();
        if (!TextUtils.isEmpty(img4)) {
            imgList.add(img4);
        }


        if (viewHolder.publish__mgv != null) {
            // A new grid adapter on every bind keeps a recycled row from showing the previous
            // post's images.
            GridViewAdapter1 gridViewAdapter = new GridViewAdapter1(imgList, context);
            viewHolder.publish__mgv.setAdapter(gridViewAdapter);
        }

        return convertView;
    }
}
