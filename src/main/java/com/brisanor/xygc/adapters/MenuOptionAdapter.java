/*
 * Shows MenuOption entries as rows with an icon and a title; the icon is a mipmap resource looked
 * up by the name in getIcn each time a row is bound.
 */
package com.brisanor.xygc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.model.MenuOption;

import java.util.List;

public class MenuOptionAdapter extends BaseAdapter {

	private List<MenuOption> mList;

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private String packageName;

	public MenuOptionAdapter(List<MenuOption> data, Context context) {
		this.mList = data;
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuOption menuOption = mList.get(position);
		ViewHodler viewHodler ;
		if (convertView == null) {
			// With a null parent the root's layout_ attributes are not applied.
			convertView = mLayoutInflater.inflate(R.layout.layout_menu_item,
					null);
			viewHodler = new ViewHodler();
			viewHodler.iv = (ImageView) convertView.findViewById(R.id.iv_menu);
			viewHodler.tv = (TextView) convertView.findViewById(R.id.tv_menu);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.tv.setText(menuOption.getTitle());
		// getIcn must name a mipmap in this package; getIdentifier returns 0 for an unknown name.
		viewHodler.iv.setImageResource(getResId(menuOption.getIcn()));
		return convertView;
	}

	public int getResId(String resName) {
		// The package name is fetched on the first lookup and cached for later rows.
		if (TextUtils.isEmpty(packageName)) {
			packageName = mContext.getPackageName();
		}
		return mContext.getResources().getIdentifier(resName, "mipmap",
				packageName);
	}

	class ViewHodler {
		ImageView iv;
		TextView tv;
	}

}
