/*
 * Lists open cities for selection. asyncData sends the coordinates and an optional keyword to
 * getGpsCity, and the callback parses the reply into openCityType. It then puts a "title" header
 * marker into mDataList, followed by the city groups, and maps each group's name to its row
 * position for getLetterPosition. The header row shows the current city and a grid of hot-city
 * buttons, and is hidden during a keyword search. Each group row lists that group's cities.
 * Tapping any city stores its id and name in preferences, broadcasts the selection and finishes
 * the activity.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.SelectCityActivity;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.CityType;
import com.selmerix.fox.type.OpenCityType;
import com.selmerix.fox.type.OpenCitys;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CityList extends MSPullListView {
	
	private final String TAG = "CityList";
	boolean refresh = true;// 是否展示加载对话框
	private View.OnClickListener itemOnClickListener;
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				// openCityType is a field that inGetView reads for the header; if parsing throws,
				// it keeps the value from the last successful parse.
				openCityType = gson.fromJson(response, OpenCityType.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			switch (actionType) {
			case 1:
			case 2:
				// Types 1 and 2 reset the rows, the name-to-row map and the counter, then fall
				// through to 3. The header and the groups are then appended once, when there is a
				// result to draw them from.
				mLVIsList.clear();
				mDataList.clear();
				line = 0;
				map.clear();
			case 3:
				// When there is no parsed result, no header or groups are added.
				if (openCityType != null) {
					mDataList.add("title");
					mDataList.addAll(openCityType.openCity);
					if(openCityType.openCity.size()>0){
						// line starts from the title's row, so each group's value is its index in
						// mDataList: title at 0, first group at 1, second at 2. A repeated group
						// name keeps the later position.
						for (int i = 0; i < openCityType.openCity.size(); i++) {
							line++;
							map.put(openCityType.openCity.get(i).name, line);
						}
					}else{
						// With an empty group list, the header is still added and the user is told
						// that the searched city is not open.
						showMessage("您搜索的城市暂未开通");
					}
				}
				break;
			}
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			Log.e(TAG, "CallBack onFailure");
			((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用",
					"重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((FLActivity) mActivity).dismissLoadingLayout();
							((FLActivity) mActivity).showLoadingLayout("努力加载中...");
							asyncData();
						}
					});
		}
	};
	CallBack callback3 = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");
			Gson gson = new Gson();
		}
	};
	String keyword;
	private MainApplication mainApp;
	private double lat;
	private double lng;
	DisplayMetrics dm;
	int btnwidth;
	float density;
	int widthPixels;
	LinearLayout llayoutHot;
	LinearLayout llayoutCitys;
	LinearLayout llayoutall;
	OpenCityType openCityType;
	int type;
	int first;
	/**
	 * Count of group rows mapped so far; it is reset together with map when the rows are replaced.
	 */
	int line = 0;
	
	/**
	 * Group name to row position in mDataList, read by getLetterPosition.
	 */
	private HashMap<String,Integer> map = new HashMap<String, Integer>();

	public CityList(PullToRefreshListView pullListView, Activity activity,double lat,double lng,DisplayMetrics dm) {
		super(pullListView, 2, activity);
		this.mainApp = ((FLActivity) activity).mApp;
		this.lat = lat;
		this.lng = lng;
		this.dm = dm;
		initStart();
	}
	/**
	 * This constructor leaves lat and lng at 0, which retryLocation treats as no known location.
	 */
	public CityList(PullToRefreshListView pullListView, Activity activity,DisplayMetrics dm,int first,int type) {
		super(pullListView, 2, activity);
		this.mainApp = ((FLActivity) activity).mApp;
		this.dm = dm;
		this.first = first;
		this.type = type;
		initStart();
	}

	/**
	 * Stores new coordinates before refreshStart, so the next asyncData sends them.
	 */
	public void refresh(double lat,double lng) {
		this.lat = lat;
		this.lng = lng;
		refreshStart();
	}
	public void refresh() {
		refreshStart();
	}
	/**
	 * A non-empty keyword is sent with the request and makes inGetView hide the current-city and
	 * hot-city block.
	 */
	public void byKeyword(String keyword) {
		this.keyword =keyword;
		refreshStart();
	}
	@Override
	public void ensureUi() {
		// 初始化UI
		mPerpage = 10;//每页显示数目
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		// The header marker is the string "title"; group rows are OpenCitys objects, and anything
		// else gets null.
		if (obj.equals("title")) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_city_title, itemOnClickListener);
		}else if (obj instanceof OpenCitys) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_opencity, itemOnClickListener);
		}
		return LVItem;
	
	}

	@Override
	public void inGetView(final View convertView,final int position) {
		super.inGetView(convertView, position);
		density = dm.density;
		widthPixels = dm.widthPixels;
		// Hot buttons are a third of the screen width after 40dp is taken off; for example, a
		// width of 1080px at density 3 gives (1080 - 120) / 3 = 320px.
		btnwidth = (widthPixels - (int) (40 * density)) / 3;
		if (mDataList.get(position) instanceof String) {
			TextView textCity = (TextView) convertView.findViewById(R.id.textCity);
			llayoutHot = (LinearLayout) convertView.findViewById(R.id.llayoutHot);
			llayoutall = (LinearLayout) convertView.findViewById(R.id.llayoutall);
			if (keyword != null && keyword.length() > 0) {
				llayoutall.setVisibility(View.GONE);
			}else{
				final OpenCityType.CurrentCity currentCity = openCityType.currentCity;
				// When the current city comes back with the placeholder name checked here, no
				// label is set and retryLocation may ask the activity to locate again.
				if(currentCity.name.equals("无法定位")){
					// This needs mActivity to be a SelectCityActivity when lat and lng are both 0.
					retryLocation();
				}else{
					// A city_id of 0 marks a city that is not open: it is labelled as such and
					// gets no click listener, so it cannot be chosen.
					if(currentCity.city_id==0){
						textCity.setText(currentCity.name+"（暂未开通）");
					}else{
						textCity.setText("当前城市：" + currentCity.name);
						textCity.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The id and name are stored as strings; the broadcast tells
								// listeners a city was chosen, and finishing closes the picker.
								mainApp.setPreference("local.jycs.fox.CITYID", currentCity.city_id+"");
								mainApp.setPreference("local.jycs.fox.CITYNAME",currentCity.name+"");
								((FLActivity) mActivity).sendBroadcast("jycs.fox.city.SELECTCITY");
								mActivity.finish();
							}
						});
					}
				}
				ArrayList<CityType> cityTypes = openCityType.hotCity;
				setHotCities(cityTypes);
				llayoutall.setVisibility(View.VISIBLE);
			}
				
		}else if (mDataList.get(position) instanceof OpenCitys) {
			final OpenCitys openCitys = ((OpenCitys) mDataList.get(position));
			TextView textP = (TextView) convertView.findViewById(R.id.textP);
			// setCity adds into this field, so it must be assigned here before the call.
			llayoutCitys = (LinearLayout) convertView.findViewById(R.id.llayoutCitys);
			textP.setText(""+openCitys.name);
			setCity(openCitys.items);
		}
	}

	private void setCity(final ArrayList<OpenCitys.Items> items){
		// A recycled row may still hold an earlier group's cities, so they are removed before the
		// new ones are added.
		llayoutCitys.removeAllViews();
		for(int i =0;i<items.size();i++){
			// The click listener needs a final copy of the loop index to know which city it
			// belongs to.
			final int index = i;
			TextView textCity = new TextView(mContext);
			final LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (44 * dm.density));
			paramsText.leftMargin = (int) (10 * dm.density);
			textCity.setLayoutParams(paramsText);
			textCity.setBackgroundResource(R.color.white);
			textCity.setGravity(Gravity.CENTER_VERTICAL);
			textCity.setText(items.get(i).name);
			textCity.setTextSize(16);
			textCity.setTextColor(Color.parseColor("#333333"));
			textCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainApp.setPreference("local.jycs.fox.CITYID", items.get(index).id+"");
					mainApp.setPreference("local.jycs.fox.CITYNAME",items.get(index).name+"");
					((FLActivity) mActivity).sendBroadcast("jycs.fox.city.SELECTCITY");
					mActivity.finish();
				}
			});
			View view = new View(mContext);
			// The divider is half a dp tall, cast to whole pixels; at density 3 that is (int) 1.5
			// = 1px.
			LinearLayout.LayoutParams paramsview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dm.density));
			view.setLayoutParams(paramsview);
			view.setBackgroundColor(mContext.getResources().getColor(R.color.split));
			llayoutCitys.addView(textCity);
			llayoutCitys.addView(view);
		}
	}
	
	private void setHotCities(final ArrayList<CityType> cityTypes){
		// The header row is bound again on each layout, so the last binding's hot cities are removed first.
		llayoutHot.removeAllViews();
		LinearLayout llayoutbtn = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llayoutbtn.setLayoutParams(params);
		llayoutbtn.setOrientation(LinearLayout.HORIZONTAL);
		llayoutHot.addView(llayoutbtn);
		for(int i =0;i<cityTypes.size();i++){
			final int index = i;
			TextView textCity = new TextView(mContext);
			final LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
					btnwidth,
					(int) (38 * dm.density));
			paramsText.leftMargin = (int) (10 * dm.density);
			textCity.setLayoutParams(paramsText);
			textCity.setBackgroundResource(R.drawable.btn_white3_selector);
			textCity.setTextColor(mContext.getResources().getColorStateList(
					R.color.gray333));
			textCity.setGravity(Gravity.CENTER);
			textCity.setText(cityTypes.get(i).name);
			textCity.setTextSize(16);
			textCity.setTextColor(Color.parseColor("#333333"));
			textCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainApp.setPreference("local.jycs.fox.CITYID", cityTypes.get(index).id+"");
					mainApp.setPreference("local.jycs.fox.CITYNAME",cityTypes.get(index).name+"");
					((FLActivity) mActivity).sendBroadcast("jycs.fox.city.SELECTCITY");
					mActivity.finish();
				}
			});
			// start a new row of three buttons
			if (i > 2 && i % 3 == 0) {
				llayoutbtn = new LinearLayout(mContext);
				LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsNew.topMargin = (int) (8 * dm.density);
				llayoutbtn.setLayoutParams(paramsNew);
				llayoutbtn.setOrientation(LinearLayout.HORIZONTAL);
				llayoutHot.addView(llayoutbtn);
			}
			llayoutbtn.addView(textCity);
		}
	}
	@Override
	public void asyncData(){
		Log.e(TAG, "asyncData");
		if (refresh) {
			((FLActivity)mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// The coordinates are sent as text, so unset ones go as "0.0"; keyword is null until
		// byKeyword sets it.
		new Api(callback, mainApp).getGpsCity(lat+"",lng+"",keyword);
	}

	public void retryLocation() {
		if(lat==0&&lng==0){
			SelectCityActivity activity = (SelectCityActivity) mActivity;
			activity.autoLocation();
		}
	}
	/**
	 * Returns the row position of the group with this name, or -1 when no group has that name.
	 */
	public int getLetterPosition(String letter){
		if(map.containsKey(letter)){
			return map.get(letter);
		}
		return -1;
	}
}
