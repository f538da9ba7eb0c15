/*
 * Shows the signed-in user's order list, filtered by a type (city or cross-border) and an order
 * status, and rebuilds it when these filters change. onCreate wires the views, listeners and
 * default city filter, then registers a local receiver that reloads the list on order-update or
 * order-delete broadcasts; onDestroy unregisters it. onResume either hides the login overlay and
 * loads the list or shows the overlay. The list object is created lazily by whichever path first
 * needs it and refreshed on later calls. Every click handler writes the shared type and status
 * fields before passing them to the list.
 */
package com.selmerix.fox.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.TabOrderList;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.widget.FLActivity;

/***
 * 订单
 *
 */
public class TabOrderActivity extends FLActivity {
	/**
	 * Pull-to-refresh list handed to TabOrderList, which fills it for the current type and status.
	 */
	PullToRefreshListView listview1;
	//导航
	Button btnCity, btnCountry;
	/**
	 * Currently highlighted status tab and its underline; setBtn uses them to undo the previous
	 * highlight, so only one tab across both filter rows is highlighted at a time.
	 */
	Button btnSelect = null;
	View viewSelect = null;
	//选择
	LinearLayout llayoutAll, llayoutAll2;
	Button btnAll, btnPay, btnLoading, btnReceipt, btnFinish;
	View viewLine1, viewLine2, viewLine3, viewLine4, viewLine5;
	Button btnAll2, btnPay2, btnLoading2, btnReceipt2, btnFinish2;
	View viewLine12, viewLine22, viewLine32, viewLine42, viewLine52;
	LinearLayout llayoutList1;
	LinearLayout includEmpty;
	TextView textEmpty;
	ImageView imageEmpty;
	TextView textGoadd;
	/**
	 * Read by the list, showEmpty and disshowEmpty; the city button sets it to 1 and the
	 * cross-border button to 2.
	 */
	int type = 1; // 1:同城 2:跨国
	/**
	 * Status code sent to the list: the "all" tabs use 0, and the other tabs use the values set in
	 * their click handlers.
	 */
	int status = 0;
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver orderBroadcastReceiver;
	/**
	 * Stays null until the first load; each handler creates it once and refreshes it afterwards.
	 */
	TabOrderList tabOrderList;
	LinearLayout includeLogin; // 登录页面
	Button btnSureLogin;
	/**
	 * Currently selected type button, list layout and filter row, swapped as a set by setSelect.
	 */
	Button selectBtn = null;
	LinearLayout selectLayout = null;
	LinearLayout selectFilterLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_order);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		// The receiver is registered here and removed in onDestroy, so it only lives as long as
		// this activity.
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		orderBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Both actions are handled the same way: the list reloads using the type and
				// status it already holds, because the no-argument refresh is called.
				if (intent.getAction().equals(
						"jycs.fox.city.ORDER_UPDATE")
						|| intent.getAction().equals(
								"jycs.fox.city.ORDER_DEL")) {
					if (tabOrderList != null) {
						tabOrderList.refresh();
					} else {
						tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
								type, status);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.ORDER_UPDATE");
		filter.addAction("jycs.fox.city.ORDER_DEL");
		broadcastManager.registerReceiver(orderBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(orderBroadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		listview1 = (PullToRefreshListView) findViewById(R.id.listview1);
		btnCity = (Button) findViewById(R.id.btnCity);
		btnCountry = (Button) findViewById(R.id.btnCountry);

		llayoutAll = (LinearLayout) findViewById(R.id.llayoutAll);
		llayoutAll2 = (LinearLayout) findViewById(R.id.llayoutAll2);

		llayoutList1 = (LinearLayout) findViewById(R.id.llayoutList1);

		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
		// Sets the empty-state artwork to the empty-order drawable through the image utility.
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.empty_order);
		textGoadd = (TextView) findViewById(R.id.textGoadd);
		imageEmpty.setVisibility(View.VISIBLE);
		textGoadd.setVisibility(View.GONE);
		textEmpty.setText("您还没有任何订单记录，\n快去下单赚取收益吧～\n");
		textEmpty.setVisibility(View.GONE);

		// 获取第一个控件
		btnAll = (Button) findViewById(R.id.btnAll);
		// 获取第二个控件
		btnPay = (Button) findViewById(R.id.btnPay);
		// 获取第三个控件
		btnLoading = (Button) findViewById(R.id.btnLoading);
		// 获取第四个控件
		btnReceipt = (Button) findViewById(R.id.btnReceipt);
		// 获取第五个控件
		btnFinish = (Button) findViewById(R.id.btnFinish);
		viewLine1 = findViewById(R.id.viewLine1);
		viewLine2 = findViewById(R.id.viewLine2);
		viewLine3 = findViewById(R.id.viewLine3);
		viewLine4 = findViewById(R.id.viewLine4);
		viewLine5 = findViewById(R.id.viewLine5);

		// 第二套
		// 获取第一个控件
		btnAll2 = (Button) findViewById(R.id.btnAll2);
		// 获取第二个控件
		btnPay2 = (Button) findViewById(R.id.btnPay2);
		// 获取第三个控件
		btnLoading2 = (Button) findViewById(R.id.btnLoading2);
		// 获取第四个控件
		btnReceipt2 = (Button) findViewById(R.id.btnReceipt2);
		// 获取第五个控件
		btnFinish2 = (Button) findViewById(R.id.btnFinish2);
		viewLine12 = findViewById(R.id.viewLine12);
		viewLine22 = findViewById(R.id.viewLine22);
		viewLine32 = findViewById(R.id.viewLine32);
		viewLine42 = findViewById(R.id.viewLine42);
		viewLine52 = findViewById(R.id.viewLine52);
		// 登录
		includeLogin = (LinearLayout) findViewById(R.id.includeLogin);
		btnSureLogin = (Button) findViewById(R.id.btnSureLogin);
	}

	@Override
	public void bindListener() {
		btnCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				// Showing the city filter row hides the cross-border row, and the status resets to
				// "all" so no status from the other type carries over.
				setSelect(llayoutList1, btnCity, llayoutAll2); //同城的东西
				status = 0;
				setBtn(btnAll2, viewLine12);
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 2;
				// Cross-border uses the first button row, llayoutAll, so the btnAll through
				// btnFinish handlers below apply to type 2.
				setSelect(llayoutList1, btnCountry,llayoutAll); //跨国
				status = 0;
				setBtn(btnAll, viewLine1);
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		//以下是跨国处理方式
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnAll, viewLine1);
				status = 0;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnPay, viewLine2);
				status = 1;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnLoading, viewLine3);
				status = 2;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnReceipt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnReceipt, viewLine4);
				status = 3;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnFinish, viewLine5);
				status = 4;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});

		//同城处理方式
		btnAll2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnAll2, viewLine12);
				status = 0;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnPay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnPay2, viewLine22);
				status = 1;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnLoading2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnLoading2, viewLine32);
				status = 2;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnReceipt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnReceipt2, viewLine42);
				status = 3;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});
		btnFinish2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtn(btnFinish2, viewLine52);
				// The finish tab in this row sends status 5, while the matching tab in the
				// cross-border row sends 4.
				status = 5;
				if (tabOrderList != null) {
					tabOrderList.refresh(type, status);
				} else {
					tabOrderList = new TabOrderList(listview1, TabOrderActivity.this,
							type, status);
				}
			}
		});

		//登录页面 - 拦截点击空白
		includeLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		//登录
		btnSureLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserSigninActivity.class);
				// Starts sign-in with an int extra "type" of 1; onResume shows the list once mApp
				// reports the user as logged in.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	public void ensureUi() {
		// Sets the default selection without loading anything, since the list is first built in
		// onResume after a login check.
		type = 1; //默认同城
		setSelect(llayoutList1, btnCity, llayoutAll2); //同城的东西
		status = 0;
		setBtn(btnAll2, viewLine12);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The type buttons are disabled while logged out, and tabOrderList is only touched after
		// login is confirmed, so no load happens without a session.
		if (mApp.isLogged()) {
			btnCity.setEnabled(true);
			btnCountry.setEnabled(true);
			includeLogin.setVisibility(View.GONE);
			if (tabOrderList != null) {
				// onResume also runs after returning from sign-in or another screen, so this
				// reloads with the filters the user last chose.
				tabOrderList.refresh(type, status);
			} else {
				tabOrderList = new TabOrderList(listview1, TabOrderActivity.this, type,
						status);
			}
		} else {
			btnCity.setEnabled(false);
			btnCountry.setEnabled(false);
			includeLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the empty-state panel and hides the list; the image and message are only prepared for
	 * status 0.
	 */
	public void showEmpty() {
		// Status 0 is the "all" tab, the one case that gets the no-orders message and image; every
		// other status gets blank text and no image.
		if (status == 0) {
			textEmpty.setText("温馨提示，您还没有任何订单记录，\n快去下单赚取收益吧～\n"); // 全部使用这个
			imageEmpty.setVisibility(View.VISIBLE);
			textEmpty.setVisibility(View.GONE);
		} else {
			textEmpty.setText(" "); // 其余的用空白
			textEmpty.setVisibility(View.GONE);
			imageEmpty.setVisibility(View.GONE);
		}

		includEmpty.setVisibility(View.VISIBLE);
		// Both branches hide the same llayoutList1, since one list layout serves both types.
		if (type == 1) {
			llayoutList1.setVisibility(View.GONE);
		} else {
			llayoutList1.setVisibility(View.GONE);
		}
	}

	/**
	 * Undoes showEmpty by hiding the empty panel and showing the list layout again, whatever the
	 * type.
	 */
	public void disshowEmpty() {
		includEmpty.setVisibility(View.GONE);
		if (type == 1) {
			llayoutList1.setVisibility(View.VISIBLE);
		} else {
			llayoutList1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the previous set before showing the new one. Because llayoutList1 is passed on each
	 * call, the list is hidden and then shown again in the same call, so only the filter row
	 * really changes. All three arguments must be non-null.
	 */
	public void setSelect(LinearLayout listLayout, Button button, LinearLayout filterLayout) {
		// On the first call (from ensureUi) nothing is selected yet, so there is nothing to hide.
		if (selectBtn != null) {
			selectBtn.setSelected(false);
			selectLayout.setVisibility(View.GONE);
			selectFilterLayout.setVisibility(View.GONE);
		}
		selectBtn = button;
		selectLayout = listLayout;
		selectFilterLayout = filterLayout;
		selectBtn.setSelected(true);
		selectLayout.setVisibility(View.VISIBLE);
		selectFilterLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns off the previous tab's selected state, gray text colour and underline, then turns them
	 * on for btn and its underline view.
	 */
	public void setBtn(Button btn, View view) {
		if (btnSelect != null) {
			btnSelect.setTextColor(getResources().getColor(R.color.gray666));
			viewSelect.setVisibility(View.GONE);
			btnSelect.setSelected(false);
		}
		LogUtils.e("xxxxxxxxx");
		btnSelect = btn;
		viewSelect = view;
		btnSelect.setSelected(true);
		btnSelect.setTextColor(getResources().getColor(R.color.btn_color));
		viewSelect.setVisibility(View.VISIBLE);
	}

	//按两次退出
	int flag = 1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here and always consumed by returning true; other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only shows a prompt and sets flag to 2. The second press sends
			// the finish broadcast and closes this activity. Nothing in this class sets flag back
			// to 1.
			if (flag == 1) {
				showMessage("再按一次退出享狐");
				flag = 2;
			} else if (flag == 2) {
				sendBroadcast("jycs.fox.city.FINISH");
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
