package com.selmerix.fox.user;

import android.os.Bundle;

import com.selmerix.fox.R;
import com.selmerix.fox.widget.FLActivity;

/**
 * Empty screen with blank hooks and title, and swipe-back turned off. No manifest entry names it.
 */
public class ademo extends FLActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 内容布局
		navSetContentView(R.layout.activity_main);

		linkUiVar();
		bindListener();
		ensureUi();

		setSwipeBackEnable(false);
	}

	/**
	 * 变量与控件绑定
	 */
	@Override
	public void linkUiVar() {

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
		setNavbarTitleText("");

	}

	@Override
	protected void onResume() {
		super.onResume(); 
	}
}
