/*
 * Shows one Dynamic passed in the launching Intent: the author photo, name, time, text, like and
 * comment counts, and a grid of its non-empty pictures. onCreate reads the extra and sets up image
 * loading before initView, because initView reads dynamic and uses bitmapUtils straight away.
 * initEvent then wires the clicks. Tapping a picture opens ImageShowActivity at that position. The
 * like and comment counts open their own list pages, and each is handed the same Dynamic.
 */
package com.brisanor.xygc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.GridViewAdapter1;
import com.brisanor.xygc.model.Dynamic;
import com.brisanor.xygc.views.CircleImageView;
import com.brisanor.xygc.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName： DynamicDetailsActivity
 * @Description: 动态详情
 */

public class DynamicDetailsActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back;
	private CircleImageView mIv_photo;
	private TextView mTv_name, mTv_time, mTv_content, mTv_like, mTv_comment;
	private MyGridView mGv;
	private BitmapUtils bitmapUtils;
	private Dynamic dynamic;
	private List<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, which is why this comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_details);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// initView dereferences this object without a check, so the starting Intent must carry a
		// "dynamic" extra.
		dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory for these
		// pictures.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.weijiazai);
		initView();
		initEvent();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.iv_dd_back);
		mIv_photo = (CircleImageView) findViewById(R.id.iv_dd_photo);
		mTv_name = (TextView) findViewById(R.id.tv_dd_name);
		mTv_time = (TextView) findViewById(R.id.tv_dd_time);
		mTv_content = (TextView) findViewById(R.id.tv_dd_content);
		mGv = (MyGridView) findViewById(R.id.mgv_dd);
		mTv_like = (TextView) findViewById(R.id.tv_dd_like_num);
		mTv_comment = (TextView) findViewById(R.id.tv_dd_comment_num);

		// With no head image URL, a fixed default avatar resource is shown instead of loading
		// anything.
		if (!TextUtils.isEmpty(dynamic.getHeadImg())) {
			bitmapUtils.display(mIv_photo, dynamic.getHeadImg());
		} else {
			mIv_photo.setImageResource(R.mipmap.shezhi_touxiang);
		}
		mTv_name.setText(dynamic.getNickName());
		mTv_time.setText(dynamic.getUploadTime());
		mTv_content.setText(dynamic.getContent());
		mTv_like.setText(dynamic.getCntLikes());
		mTv_comment.setText(dynamic.getCntCommentary());

		//不为空的图片
		imgList = new ArrayList<String>();
		// The four picture slots are compacted, dropping null or empty entries. For example, if
		// only img1 and img3 are set, the grid gets two cells.
		String[] imgs = { dynamic.getImg1(), dynamic.getImg2(), dynamic.getImg3(), dynamic.getImg4() };
		for (String img : imgs) {
			if (!TextUtils.isEmpty(img)) {
				imgList.add(img);
			}
		}
		mGv.setAdapter(new GridViewAdapter1(imgList, this));
	}

	private void initEvent() {
		mIv_back.setOnClickListener(this);
		mTv_like.setOnClickListener(this);
		mTv_comment.setOnClickListener(this);
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the compacted imgList, not the img1 to img4 slots. With img2
				// empty, tapping the second cell sends 1 while that cell shows img3.
				Intent intent = new Intent(DynamicDetailsActivity.this, ImageShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dynamic", dynamic);
				bundle.putInt("curPosition", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dd_back:
			finish();
			break;
		case R.id.tv_dd_like_num:
			Intent intent_like = new Intent(this, LikeListActivity.class);
			intent_like.putExtra("dynamic", dynamic);
			startActivity(intent_like);
			break;
		case R.id.tv_dd_comment_num:
			Intent intent_comment = new Intent(this, CommentActivity.class);
			intent_comment.putExtra("dynamic", dynamic);
			startActivity(intent_comment);
			break;
		default:
			break;
		}
	}
}
