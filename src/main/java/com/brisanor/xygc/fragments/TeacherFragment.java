/*
 * Lists TeacherInfo entries handed over in the fragment arguments under "teachers" and starts
 * TeacherInfoActivity with the tapped teacher as an extra. Each onCreateView detaches and reuses
 * the cached view, reloads the list, finds the ListView and placeholder text, attaches or
 * refreshes the adapter and finally sets the click listener, which needs both the ListView and
 * mList to be ready.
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
import com.brisanor.xygc.activities.TeacherInfoActivity;
import com.brisanor.xygc.adapters.TeacherMessageAdapter;
import com.brisanor.xygc.entities.TeacherInfo;

import java.util.ArrayList;

public class TeacherFragment extends Fragment {

	private View view;
	private ListView mLv;
	private TextView mTv;
	private ArrayList<TeacherInfo> mList;
	private TeacherMessageAdapter teacherMessageAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
            view = inflater.inflate(R.layout.layout_fragment_teacher, null);
        }
        // 缓存的view需要判断是否已经被加入到parent, 如果有就直接移除
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view returned from onCreateView must not already have a parent, so the cached one is
        // detached first.
        if (parent != null) {
            parent.removeView(view);
        }
        // Defaults to an empty list when no arguments exist, so size() in initView has a list to
        // check.
        mList = new ArrayList<TeacherInfo>();
        if (getArguments() != null) {
        	 mList = (ArrayList<TeacherInfo>) getArguments().getSerializable("teachers");
        }
        initView();
        initAdapter();
        initEvent();
        return view;
	}
	private void initView(){
		mLv = (ListView) view.findViewById(R.id.lv_st);
		mTv = (TextView) view.findViewById(R.id.tv_nost);
		// The "no teachers" text shows only for an empty list, for example zero entries gives
		// VISIBLE.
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
				// The tapped position indexes mList, and that TeacherInfo is passed under the
				// "teacher" key.
				TeacherInfo teacherInfo = mList.get(position);
				Intent intent = new Intent(getActivity(), TeacherInfoActivity.class);
				intent.putExtra("teacher", teacherInfo);
				startActivity(intent);
			}
		});
	}

	private void initAdapter() {
		// Created only on the first call; later calls keep the same adapter and ask it to redraw.
		if (teacherMessageAdapter == null) {
			teacherMessageAdapter = new TeacherMessageAdapter(getActivity(), mList, mLv, null);
			mLv.setAdapter(teacherMessageAdapter);
		} else {
			teacherMessageAdapter.notifyDataSetChanged();
		}
	
	}
	
}
