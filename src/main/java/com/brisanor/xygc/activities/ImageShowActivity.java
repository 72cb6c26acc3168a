/*
 * Shows the non-empty images of a Dynamic, passed as the "dynamic" extra, in a ViewPager with an
 * "n/total" counter, starting at "curPosition". A broadcast with action "ImageReceiver_Action" and
 * a true "ir" extra closes the screen. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.ImageShowAdapter;
import com.brisanor.xygc.model.Dynamic;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager img_show_vp;
	private List<String> stringList;
	private Dynamic dynamic;
	private ImageShowAdapter imageShowAdapter;
	private TextView tv_curr_page;
	/**
	 * An index into the filtered image list, not into img1 to img4.
	 */
	private int curPosition;
	private ImageReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_show);
		Bundle bundle = getIntent().getExtras();
		dynamic = (Dynamic) bundle.getSerializable("dynamic");
		curPosition = bundle.getInt("curPosition");
		img_show_vp = (ViewPager)findViewById(R.id.img_show_vp);
		tv_curr_page = (TextView) findViewById(R.id.tv_curr_page);
		
		receiver = new ImageReceiver();
		IntentFilter filter = new IntentFilter("ImageReceiver_Action");
		registerReceiver(receiver, filter);
		initData();
	}

	/**
	 * Empty or null image fields are skipped and the others keep their order. With img1 and img3
	 * set and curPosition 1, the list is [img1, img3], the pager opens on img3 and the counter
	 * reads 2/2.
	 */
	private void initData() {
		//不为空的图片全部存到集合
		stringList = new ArrayList<String>();
		String img1 = dynamic.getImg1();
		String img2 = dynamic.getImg2();
		String img3 = dynamic.getImg3();
		String img4 = dynamic.getImg4();
		if(!TextUtils.isEmpty(img1)){
			stringList.add(img1);
		}
		if(!TextUtils.isEmpty(img2)){
			stringList.add(img2);
		}
		if(!TextUtils.isEmpty(img3)){
			stringList.add(img3);
		}
		if(!TextUtils.isEmpty(img4)){
			stringList.add(img4);
		}
		imageShowAdapter = new ImageShowAdapter(ImageShowActivity.this, stringList);
		img_show_vp.setAdapter(imageShowAdapter);
		img_show_vp.setCurrentItem(curPosition);
		tv_curr_page.setText((curPosition+1)+"/"+stringList.size());
		img_show_vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the first page visible while scrolling, so the counter follows the drag, and
		// onPageSelected is left empty.
		tv_curr_page.setText((position+1)+"/"+stringList .size());
		
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	class ImageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "ir" extra counts as false and leaves the screen open.
			boolean ir = intent.getBooleanExtra("ir", false);
			if(ir){
				ImageShowActivity.this.finish();
			}
		}
		
	}
}
