/*
 * Shows the balance history. The balance passed in the "money" extra goes into the header, and the
 * list view is handed to BalnaceList.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.BalnaceList;
import com.selmerix.fox.widget.FLActivity;

public class BalanceListActivity extends FLActivity {
	PullToRefreshListView listview;
	LinearLayout llayoutList,includEmpty;
	BalnaceList balnaceList;
	TextView	textMoney;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_balance_list);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		
	}
	@Override
	public void linkUiVar() {
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		llayoutList=(LinearLayout) findViewById(R.id.llayoutList);
		includEmpty=(LinearLayout) findViewById(R.id.includEmpty);
		textMoney=(TextView) findViewById(R.id.textMoney);
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("余额明细");
		String money=getIntent().getStringExtra("money");
		// A missing or empty extra leaves the layout's own text. BalanceInfoActivity sends null
		// before its data has loaded.
		if(!TextUtils.isEmpty(money))
			textMoney.setText(money);
		// Built once here; onResume does not rebuild it.
		balnaceList=new BalnaceList(listview, mActivity);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
