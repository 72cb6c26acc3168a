/*
 * Shows a list of Article entries passed in through the fragment arguments and opens
 * ArticleInfoActivity for whichever row is tapped. onCreateView reuses one inflated view, reloads
 * the list, then calls initView, initAdapter and initEvent in that order, because the adapter and
 * the click listener both need the ListView that initView looks up.
 */
package com.brisanor.xygc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.activities.ArticleInfoActivity;
import com.brisanor.xygc.adapters.ArticleChannelAdapter;
import com.brisanor.xygc.entities.Article;

import java.util.ArrayList;

public class ArticleFragment extends Fragment {

	/**
	 * Inflated once and cached, so later onCreateView calls reuse it instead of inflating again.
	 */
	private View view;
	private ListView mLv;
	private TextView mTv;
	private ArrayList<Article> mList;
	private ArticleChannelAdapter articleChannelAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
            view = inflater.inflate(R.layout.layout_fragment_article, null);
        }
        // 缓存的view需要判断是否已经被加入到parent, 如果有就直接移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Starts empty so initView's size check works without arguments; with arguments it is
        // replaced by the list stored under "article".
        mList = new ArrayList<Article>();
        if (getArguments() != null) {
        	mList = (ArrayList<Article>) getArguments().getSerializable("article");
        }
        initView();
        initAdapter();
        initEvent();
        return view;
	}
	private void initView(){
		mLv = (ListView) view.findViewById(R.id.lv_sa);
		mTv = (TextView) view.findViewById(R.id.tv_nosa);
		// With zero entries the placeholder text becomes VISIBLE; with three it is GONE.
		if(mList.size() == 0){
			mTv.setVisibility(View.VISIBLE);
		} else {
			mTv.setVisibility(View.GONE);
		}
	}
	private void initEvent(){
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is used directly as the index of the matching Article in mList.
				Article article = mList.get(position);
				Intent intent = new Intent(getActivity(), ArticleInfoActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}

	private void initAdapter() {
		// Built once; when the cached view is reused, the existing adapter only refreshes its
		// rows.
		if (articleChannelAdapter == null) {
			articleChannelAdapter = new ArticleChannelAdapter(mLv, getActivity(), mList,"");
			mLv.setAdapter(articleChannelAdapter);
		} else {
			articleChannelAdapter.notifyDataSetChanged();
		}
	}
}
