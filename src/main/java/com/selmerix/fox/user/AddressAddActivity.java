/*
 * Runs a screen that creates or edits a delivery address: it loads a three-level region list
 * (province, city, area) through Api.getPCA, shows it on three linked wheels, checks the form and
 * submits it. Each level's callback parses a list into itemsPro, itemsCity or itemsArea, fills its
 * wheel and requests the next level, so one province load leads to city and then area loads. The
 * callbacks and the scroll listener keep selectPro, selectCity and selectArea in step with the
 * wheels, and the submit reads their ids. An AddressType passed in the intent prefills the form
 * and switches the submit from addAddress to editAddress.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.AreaType;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.wheelview.OnWheelChangedListener;
import com.selmerix.fox.wheelview.OnWheelScrollListener;
import com.selmerix.fox.wheelview.WheelView;
import com.selmerix.fox.wheelview.adapter.ArrayWheelAdapter;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddressAddActivity extends FLActivity implements OnWheelChangedListener {

	EditText editAddress, editName, editTel;
	TextView textAddress;
	Button btnSub, btnDefault;
	LinearLayout llayoutAddress;
	Button btnSure, btnCancal;
	WheelView pro, city, area;
	ScrollView mScrollView;
	ArrayList<AreaType> itemsPro = null;
	ArrayList<AreaType> itemsCity = null;
	ArrayList<AreaType> itemsArea = null;
	/**
	 * Sent with the submission as "1" or "0"; it starts as "1" to match btnDefault, which ensureUi
	 * selects first.
	 */
	String is_default = "1";
	/**
	 * Replaced by the intent's "flag" extra and forced to "add" when no address is passed; it only
	 * picks the success message.
	 */
	String flag = "add";
	String id = "";
	int prefill = 1;
	AddressType addressType;
	/**
	 * The region entries the submit uses: a list callback sets them when its list arrives, and the
	 * scroll listener sets them after the user scrolls.
	 */
	AreaType selectPro, selectCity, selectArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_address_add);
		// Views must be looked up before listeners are bound and before ensureUi fills them from
		// the intent.
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
	}

	@Override
	public void linkUiVar() {
		editAddress = (EditText) findViewById(R.id.editAddress);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		editName = (EditText) findViewById(R.id.editName);
		editTel = (EditText) findViewById(R.id.editTel);
		textAddress = (TextView) findViewById(R.id.textAddress);
		btnSub = (Button) findViewById(R.id.btnSub);
		btnDefault = (Button) findViewById(R.id.btnDefault);
		llayoutAddress = (LinearLayout) findViewById(R.id.llayoutAddress);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnCancal = (Button) findViewById(R.id.btnCancal);
		pro = (WheelView) findViewById(R.id.pro);
		city = (WheelView) findViewById(R.id.city);
		area = (WheelView) findViewById(R.id.area);
		// Wheel changes go to onChanged, which requests the next region level for the new
		// position.
		pro.addChangingListener(this);
		city.addChangingListener(this);
		area.addChangingListener(this);

		// Scroll listener updates the select fields once a scroll ends, because onChanged only
		// starts requests.
		pro.addScrollingListener(scrollListener);
		city.addScrollingListener(scrollListener);
		area.addScrollingListener(scrollListener);
		pro.setVisibleItems(7);
		city.setVisibleItems(7);
		area.setVisibleItems(7);

	}

	@Override
	public void bindListener() {
		btnDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle: selected means default "1", unselected means "0".
				if (!btnDefault.isSelected()) {
					btnDefault.setSelected(true);
					is_default = "1";
				} else {
					btnDefault.setSelected(false);
					is_default = "0";
				}
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutAddress.setVisibility(View.GONE);
				// An empty area name comes from the placeholder used when a city has no areas, so
				// only province and city are joined.
				if(selectArea!=null&&selectArea.name!=null&&selectArea.name.length()>0){
					textAddress.setText(selectPro.name+selectCity.name+selectArea.name);
				}else {
					textAddress.setText(selectPro.name+selectCity.name);
				}
			}
		});

		btnCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutAddress.setVisibility(View.GONE);
			}
		});

		// Tapping the region text hides the keyboard and opens the wheel panel; btnSure and
		// btnCancal close it again.
		textAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(editName);
				llayoutAddress.setVisibility(View.VISIBLE);
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure with its own message, so only
				// one problem is reported per tap.
				String name = editName.getText().toString().trim();
				String tel = editTel.getText().toString().trim();
				String address = editAddress.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showMessage("请输入真实姓名！");
					return;
				}
				if (TextUtils.isEmpty(tel)) {
					showMessage("请输入手机号！");
					return;
				}
				if (!Validate.isMobile(tel)) {
					showMessage("请输入正确的手机号！");
					return;
				}
				Log.e("address", textAddress.getText().toString());
				// Compared with a fixed prompt string; any other text, including a prefilled
				// address, counts as a chosen region.
				if (textAddress.getText().toString().equals("所在的地区")) {
					showMessage("请选择区域！");
					return;
				}
				if (TextUtils.isEmpty(address)) {
					showMessage("请输入详细地址！");
					return;
				}
				// Bounds are inclusive: a 5-character address is rejected, while 6 and 100
				// characters pass.
				if (address.length() < 6 || address.length() > 100) {
					showMessage("详细地址6-100位");
					return;
				}
				hideSoftInput(editName);
				showLoadingLayout("正在提交，请稍后...");
				// Disabled to block a second submit while the request runs; callbackAdd enables it
				// again on success and on failure.
				btnSub.setEnabled(false);
				// A non-null addressType means editing, so its id goes with the request.
				if(addressType!=null){
					new Api(callbackAdd, mApp).editAddress(addressType.id,
							name, tel, selectPro.id, selectCity.id,
							selectArea.id, address, is_default);
				}else {
					new Api(callbackAdd, mApp).addAddress(name, tel, selectPro.id, selectCity.id,
							selectArea.id, address, is_default);
				}
			
			}
		});
	}

	@Override
	public void ensureUi() {
		btnDefault.setSelected(true);
		// The form stays hidden until areaCallback shows it.
		mScrollView.setVisibility(View.GONE);
		flag = getIntent().getStringExtra("flag");
		id = getIntent().getStringExtra("id");
		addressType = (AddressType) getIntent().getSerializableExtra(
				"addressType");
		if (addressType != null) {

			editName.setText(addressType.name);
			editTel.setText(addressType.tel);
			editAddress.setText(addressType.address);
			textAddress.setText(addressType.province + addressType.city
					+ addressType.area);
			if (addressType.is_default.equals("1")) {
				btnDefault.setSelected(true);
				is_default = "1";
			} else {
				btnDefault.setSelected(false);
				is_default = "0";
			}
			setNavbarTitleText("修改收货地址");
		} else {
			setNavbarTitleText("新建收货地址");
			flag = "add";
		}
		showLoadingLayout("努力加载中...");

		// Starts the region cascade; the result arrives in provinceCallback.
		new Api(provinceCallback, mApp).getPCA("0", "2");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A new province fetches its cities, and cityCallback then fetches areas, so one province
		// change reloads both lower wheels.
		if (wheel == pro) {
			int pCurrent = pro.getCurrentItem();
			new Api(cityCallback, mApp).getPCA(itemsPro.get(pCurrent).id, "3");

		}
		else if (wheel == city) {
			int cCurrent = city.getCurrentItem();
			new Api(areaCallback, mApp).getPCA(itemsCity.get(cCurrent).id, "4");

		} else if (wheel == area) {
			prefill = 0;
		}

	}

	// 添加编辑收货地址
	CallBack callbackAdd = new CallBack() {
		@Override
		public void onSuccess(String t) {
			btnSub.setEnabled(true);
			dismissLoadingLayout();
			if (flag.equals("add"))
				showMessage("添加成功");
			else
				showMessage("修改成功");

			// Broadcasts an address-update action before closing the screen.
			sendBroadcast("jycs.fox.city.ADDRESS_UPDATE");
			finish();
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			dismissLoadingLayout();
			// A failure that mentions login clears the stored token, phone and push preferences
			// and opens UserSigninActivity; any other message is shown as it is.
			if (strMsg.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(strMsg);

			}
			btnSub.setEnabled(true);
		}
	};

	// 获取省份
	CallBack provinceCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();

			Type listType = new TypeToken<ArrayList<AreaType>>() {
			}.getType();
			try {
				// A malformed response throws JsonSyntaxException, which is only printed, so no
				// city request follows.
				itemsPro = gson.fromJson(response, listType);
				if (itemsPro != null) {
					// This starts the cascade: provinces request cities for the selected province,
					// and cities request areas for the selected city. Only the area response
					// (a list, or a failure about 地区) reveals the form.
					String[] proStr = new String[itemsPro.size()];
					// Names are copied in list order, so wheel index i always matches itemsPro
					// index i.
					for (int i = 0; i < itemsPro.size(); i++) {
						proStr[i] = itemsPro.get(i).name;
					}
					ArrayWheelAdapter<String> arrayWheelAdapterPro = new ArrayWheelAdapter<String>(
							mContext, proStr);
					pro.setViewAdapter(arrayWheelAdapterPro);

					// prefill stays 1 until the area wheel changes. While it is 1 and an address is
					// being edited, each list that arrives selects the saved province, city or
					// area id instead of the first entry (the first where none matches).
					int current = 0;
					if (addressType != null && prefill == 1) {
						for (int i = 0; i < itemsPro.size(); i++) {
							if (addressType.province_id
									.equals(itemsPro.get(i).id)) {
								current = i;
								break;
							}
						}
					}
					// A wheel that moves asks for the cities in onChanged; one that stays asks here.
					if (pro.getCurrentItem() == current) {
						new Api(cityCallback, mApp).getPCA(itemsPro.get(current).id, "3");
					}
					pro.setCurrentItem(current);
					// Set straight away because the scroll listener fires only on user scrolls,
					// not on setCurrentItem.
					selectPro = itemsPro.get(current);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			dismissLoadingLayout();
			// Retry starts again from the province request and hides the form and the submit
			// button until areas arrive.
			showTipsLayout("连接失败", strMsg, "重试", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					mScrollView.setVisibility(View.GONE);
					btnSub.setVisibility(View.GONE);
					new Api(provinceCallback, mApp).getPCA("0", "2");
				}
			});
		}
	};

	// 获取城市
	CallBack cityCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			Type listType = new TypeToken<ArrayList<AreaType>>() {
			}.getType();
			try {
				itemsCity = gson.fromJson(response, listType);
				if (itemsCity != null) {
					String[] cityStr = new String[itemsCity.size()];
					for (int i = 0; i < itemsCity.size(); i++) {
						cityStr[i] = itemsCity.get(i).name;
					}
					ArrayWheelAdapter<String> arrayWheelAdapterCity = new ArrayWheelAdapter<String>(
							mContext, cityStr);
					city.setViewAdapter(arrayWheelAdapterCity);
					int current = 0;
					if (addressType != null && prefill == 1) {
						for (int i = 0; i < itemsCity.size(); i++) {
							// Ids are compared as strings; appending "" turns city_id into a
							// string whatever its type.
							if (itemsCity.get(i).id.equals(addressType.city_id +"" )) {
								current = i;
								break;
							}
						}
					}
					// Same rule as for provinces: if the wheel does not move, onChanged will not
					// fire, so the area request is made here.
					if (city.getCurrentItem() == current) {
						new Api(areaCallback, mApp).getPCA(itemsCity.get(current).id, "4");
					}
					city.setCurrentItem(current);
					selectCity = itemsCity.get(current);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			dismissLoadingLayout();

			// A city failure also retries from provinces, which reloads all three wheels.
			showTipsLayout("连接失败", strMsg, "重试", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					mScrollView.setVisibility(View.GONE);
					btnSub.setVisibility(View.GONE);
					new Api(provinceCallback, mApp).getPCA("0", "2");
				}
			});
		}
	};

	// 获取区域
	CallBack areaCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			Type listType = new TypeToken<ArrayList<AreaType>>() {
			}.getType();
			try {
				itemsArea = gson.fromJson(response, listType);
				// An empty list is handled like a missing one: the else branch puts in the
				// placeholder.
				if (itemsArea != null && itemsArea.size() > 0) {

					String[] areaStr = new String[itemsArea.size()];
					for (int i = 0; i < itemsArea.size(); i++) {
						areaStr[i] = itemsArea.get(i).name;
					}
					ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
							mContext, areaStr);
					area.setViewAdapter(arrayWheelAdapterArea);
					int current = 0;
					if (addressType != null && prefill == 1) {
						for (int i = 0; i < itemsArea.size(); i++) {
							if (itemsArea.get(i).id.equals(addressType.area_id+"")) {
								current = i;
								break;
							}
						}
					}
					// The area level is the last one, so nothing further is requested here.
					area.setCurrentItem(current);
					selectArea = itemsArea.get(current);

				} else {
					// no districts: use a single empty placeholder entry
					itemsArea = new  ArrayList<AreaType>();
					AreaType area = new AreaType();
					area.id="0";
					area.name="";
					itemsArea.add(area);
					// The placeholder's id "0" is what the submit sends as the area id for a city
					// without areas.
					selectArea = area;
					String[] areaStr = new String[1];
					areaStr[0]="";
					ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
							mContext, areaStr);
					// The local variable named area hides the wheel field, so the wheel is reached
					// through AddressAddActivity.this.
					AddressAddActivity.this.area.setViewAdapter(arrayWheelAdapterArea);
					AddressAddActivity.this.area.setCurrentItem(0);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Runs outside the try, so the form is shown even after a parse error in the area
			// response.
			btnSub.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			dismissLoadingLayout();
			// A failure message containing "地区" is treated as a city with no areas, not a
			// connection error, so no retry prompt is shown and the form is revealed.
			if (strMsg.contains("地区")) {
				// Builds the same single empty placeholder as the empty-list branch of onSuccess.
				itemsArea = new  ArrayList<AreaType>();
				AreaType area = new AreaType();
				area.id="0";
				area.name="";
				itemsArea.add(area);
				selectArea = area;
				String[] areaStr = new String[1];
				areaStr[0]="";
				ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
						mContext, areaStr);
				AddressAddActivity.this.area.setViewAdapter(arrayWheelAdapterArea);
				AddressAddActivity.this.area.setCurrentItem(0);
				btnSub.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.VISIBLE);

			}else {
			// Any other area failure offers a retry that starts again from provinces.
			showTipsLayout("连接失败", strMsg, "重试", new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					mScrollView.setVisibility(View.GONE);
					btnSub.setVisibility(View.GONE);
					new Api(provinceCallback, mApp).getPCA("0", "2");
				}
			});
			}
		}
	};
	/**
	 * Wheel scrolled listener
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Wheel positions index straight into the matching item lists, as each adapter was built
		// from its list in order.
		public void onScrollingFinished(WheelView wheel) {

			if (wheel == pro) {
				int pCurrent = pro.getCurrentItem();
				selectPro= itemsPro.get(pCurrent);
			}

			if (wheel == city) {
				 int cCurrent = city.getCurrentItem();
					selectCity= itemsCity.get(cCurrent);

			}
			if (wheel == area) {
				int aCurrent = area.getCurrentItem();
				// Guards the area lookup against an empty list.
				if(itemsArea.size()>0){
					selectArea= itemsArea.get(aCurrent);
				}
			}

		}
	};

}
