/*
 * Hosts two pages in a ViewPager, a LiveFragment and a StartBoulevardFragment, with a RadioGroup
 * of two tabs kept in step with the page being shown, plus a button that opens PublishedActivity.
 * initView must run first, because initData and initEvent use the views it finds. The static
 * context field makes the live instance reachable from other code.
 */
package com.brisanor.xygc.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brisanor.xygc.R;
import com.brisanor.xygc.adapters.DiscoveryFragmentAdapter;
import com.brisanor.xygc.fragments.LiveFragment;
import com.brisanor.xygc.fragments.StartBoulevardFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity extends FragmentActivity {
    //ViewPager
    private ViewPager find_vp;
    //RadioGroup
    private RadioGroup find_rg;
    //RadioButton
    private RadioButton find_rb_live;
    private RadioButton find_rb_start_boulevard;
    //ImageView
    private ImageView btn_fabu;

    //集合
    private List<Fragment> fragments;
    private DiscoveryFragmentAdapter fragmentAdapter;

    //静态的Context对象
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        context=this;
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Lets go of the destroyed screen; a newer one keeps its own reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
    //事件
    private void initEvent() {
        //监听ViewPage
        find_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps page index to tab: 0 checks find_rb_live and 1 checks
                // find_rb_start_boulevard, the same order as the fragments list built in initData.
                switch (position) {
                    case 0:
                        find_rb_live.setChecked(true);
                        break;
                    case 1:
                        find_rb_start_boulevard.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //监听RadioGroup点击状态，切换ViewPager页面
        find_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The reverse mapping from tab to page; a tab checked from onPageSelected lands
                // here and asks for the page already shown.
                switch (checkedId){
                    case R.id.find_rb_live:
                        find_vp.setCurrentItem(0);
                        break;
                    case R.id.find_rb_start_boulevard:
                        find_vp.setCurrentItem(1);
                        break;
                }
            }
        });

        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the publish screen on top of this one without finishing it, so Back
                // returns here.
                Intent intent = new Intent(DiscoveryActivity.this,PublishedActivity.class);
                startActivity(intent);
            }
        });
    }

    //加载数据
    private void initData() {
        fragments = new ArrayList<>();
        LiveFragment liveFragment = new LiveFragment();
        StartBoulevardFragment startBoulevardFragment = new StartBoulevardFragment();

        // Insertion order fixes the page indexes, 0 for liveFragment and 1 for
        // startBoulevardFragment, which both listeners in initEvent rely on.
        fragments.add(liveFragment);
        fragments.add(startBoulevardFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();

        //创建适配器
        fragmentAdapter=new DiscoveryFragmentAdapter(fragmentManager,fragments);
        //给ViewPager添加适配器
        find_vp.setAdapter(fragmentAdapter);
    }

    //初始化控件
    private void initView() {
        find_vp= (ViewPager) findViewById(R.id.find_vp);
        find_rg= (RadioGroup) findViewById(R.id.fing_rg);
        find_rb_live= (RadioButton) findViewById(R.id.find_rb_live);
        find_rb_start_boulevard= (RadioButton) findViewById(R.id.find_rb_start_boulevard);
        btn_fabu= (ImageView) findViewById(R.id.btn_fabu);
    }
}
