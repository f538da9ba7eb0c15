/*
 * Withdrawal history screen: it sets up an empty-state panel showing only a "no records" text and
 * hands the pull-to-refresh list to WithdarList, constructed with this activity. showEmpty and
 * disshowEmpty swap between the empty panel and the list.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.WithdarList;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;

/**
 * 提现记录
 */
public class UserWithdarListActivity extends FLActivity {
	private PullToRefreshListView listview;
	WithdarList withdarList;
	
	//空状态
	LinearLayout includEmpty,llayoutList;
	ImageView imageEmpty;
	TextView textEmpty,textGoadd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 内容布局
		navSetContentView(R.layout.activity_user_withdar_list);

		linkUiVar();
		bindListener();
		ensureUi();

		setSwipeBackEnable(true);
	}

	/**
	 * 变量与控件绑定
	 */
	@Override
	public void linkUiVar() {  
		imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.empty_cart);
		textGoadd = (TextView) findViewById(R.id.textGoadd);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		// The image and the add link are hidden, so the empty panel shows only the text.
		imageEmpty.setVisibility(View.GONE);
		textGoadd.setVisibility(View.GONE);
		textEmpty.setText("暂无记录");
		textEmpty.setVisibility(View.VISIBLE);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
	}

	/**
	 * 控件绑定监听
	 */
	@Override
	public void bindListener() {

	}

	/**
	 * 逻辑事务
	 */
	@Override
	public void ensureUi() {
		setNavbarTitleText("提现记录");
		// listview must already be found by linkUiVar, since it is passed to WithdarList here.
		withdarList = new WithdarList(listview, this);
	}
	
	/**
	 * Each of these two methods leaves exactly one of includEmpty and llayoutList visible.
	 */
	public void showEmpty(){
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	}
	
	public void disshowEmpty(){
		includEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	}
}
