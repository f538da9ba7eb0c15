/*
 * Home tab: shows the current city and a TabHomeList built from the stored select type and city
 * id. ensureUi loads the type, then setType builds the list straight away if a latitude is already
 * known. Otherwise setType shows a loading layout and requests a location, saves it, and asks the
 * Api for the city at those coordinates. callBack saves that city and builds the list. btnRight
 * flips the stored type between "1" and "2" and broadcasts the change. A local receiver,
 * registered in onCreate and removed in onDestroy, reloads on a type change and rebuilds the list
 * on a city change. Back must be pressed twice to exit.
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

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.SelectCityActivity;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.TabHomeList;
import com.selmerix.fox.shop.ShopSearchActivity;
import com.selmerix.fox.type.CityListType;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.onReceiveLocationListener;
import com.mslibs.api.CallBack;

public class TabHomeActivity extends FLActivity {
	/**
	 * Replaced by a new list on every reload; the old object is only dropped from this field.
	 */
	TabHomeList tabHomeList;
	
	PullToRefreshListView listview;
	
	/**
	 * Starts empty so setType's first comparison with the stored type is never against null.
	 */
	String selectType = "";
	
	ImageView imageLogo;
	Button btnRight;
	TextView textName;
	
	LinearLayout llayout,llayoutSearch;
	
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;
	
	/**
	 * 1 until the first back press, then 2; it is never reset, so any later back press exits.
	 */
	int flag = 1;
	
	String cityid,cityname;
	
	/**
	 * Kept only in memory as strings; a non-empty lat marks that a location was received in this
	 * instance. The LAT and LNG preferences are written but never read here.
	 */
	String lon,lat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);
		
		linkUiVar();
		
		bindListener();
		
		ensureUi();
		
		setSwipeBackEnable(false);
		
		// Registered after ensureUi, so the first load comes from setType directly, not from a
		// broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				if(intent.getAction().equals("jycs.fox.city.SELECTTYPE")){
					ensureUi();
				}else if(intent.getAction().equals("jycs.fox.city.SELECTCITY")){
					cityid = mApp.getPreference("local.jycs.fox.CITYID");
					cityname = mApp.getPreference("local.jycs.fox.CITYNAME");
					textName.setText(cityname);
					
					// The list keeps the current selectType and uses the city id just read.
					tabHomeList = new TabHomeList(listview, mActivity, selectType,cityid);
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jycs.fox.city.SELECTTYPE");
		intentFilter.addAction("jycs.fox.city.SELECTCITY");
		
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    broadcastManager.unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void linkUiVar() {
		imageLogo = (ImageView) findViewById(R.id.imageLogo);
		textName = (TextView) findViewById(R.id.textName);
		
		llayout = (LinearLayout) findViewById(R.id.llayout);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		
		btnRight = (Button) findViewById(R.id.btnRight);
		
		llayoutSearch = (LinearLayout) findViewById(R.id.llayoutSearch);
	}

	@Override
	public void bindListener() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "1" becomes "2"; any other value, including an empty one, becomes "1".
				if(selectType.equals("1")){
					mApp.setPreference("local.jycs.fox.SELECTTYPE","2");
				}else{
					mApp.setPreference("local.jycs.fox.SELECTTYPE","1");
				}

				sendBroadcast("jycs.fox.city.SELECTTYPE");
				
				// If selectType still holds the old type, setType takes its first branch and
				// adopts the new one before reloading.
				setType();
			}
		});
		
		llayoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ShopSearchActivity.class);
				startActivity(intent);
			}
		});
		
		llayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SelectCityActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("");
		
		selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
		
		setType();
	}

	public void setType(){
		// Both branches do the same work; the first also copies the stored type into selectType.
		// From ensureUi the two are already equal, so the second branch runs.
		if(!selectType.equals(mApp.getPreference("local.jycs.fox.SELECTTYPE"))){
			selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
			// With a location already known, the city is taken from preferences and no new
			// location is requested.
			if(lat!=null && lat.length()>0){
				cityid = mApp.getPreference("local.jycs.fox.CITYID");
				cityname = mApp.getPreference("local.jycs.fox.CITYNAME");
				textName.setText(cityname);
				
				tabHomeList = new TabHomeList(listview, mActivity, selectType, cityid);	
			}else{
				// Dismissed by onReceiveError, or by callBack once the city is looked up.
				showLoadingLayout("努力加载中...");
				
				// Coordinates are turned into strings, kept in lat and lon and saved, then
				// getGpsCity(lat, lon) answers through callBack.
				mApp.requestLocation(new onReceiveLocationListener(){
					@Override
					public void onReceiveLocation(BDLocation location){
						if (null != location){
							lat = location.getLatitude() + "";
							lon = location.getLongitude() + "";
							
							mApp.setPreference("local.jycs.fox.LAT", location.getLatitude() + "");
							mApp.setPreference("local.jycs.fox.LNG", location.getLongitude() + "");
							
							new Api(callBack, mApp).getGpsCity(lat,lon);
						}
					}
					
					@Override
					public void onReceiveError(int error) {
						showMessage("定位失败");
						dismissLoadingLayout();
					}
				});
			}
		}else{
			if(lat!=null && lat.length()>0){
				cityid = mApp.getPreference("local.jycs.fox.CITYID");
				cityname = mApp.getPreference("local.jycs.fox.CITYNAME");
				textName.setText(cityname);
				
				tabHomeList = new TabHomeList(listview, mActivity, selectType, cityid);	
			}else{
				showLoadingLayout("努力加载中...");
				
				mApp.requestLocation(new onReceiveLocationListener(){
					@Override
					public void onReceiveLocation(BDLocation location){
						if (null != location){
							lat = location.getLatitude() + "";
							lon = location.getLongitude() + "";
							
							mApp.setPreference("local.jycs.fox.LAT", location.getLatitude() + "");
							mApp.setPreference("local.jycs.fox.LNG", location.getLongitude() + "");
							
							new Api(callBack, mApp).getGpsCity(lat,lon);
						}
					}
					
					@Override
					public void onReceiveError(int error) {
						showMessage("定位失败");
						dismissLoadingLayout();
					}
				});
			}
		}
		
		// Runs after either branch, even while a location request is still pending.
		if(selectType.equals("1")){
			btnRight.setText("我的国");
			llayout.setVisibility(View.VISIBLE);
			imageLogo.setVisibility(View.GONE);
		}else{
			btnRight.setText("我的城");
			llayout.setVisibility(View.GONE);
			imageLogo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/**
	 * Handles the getGpsCity reply. A city_id of "0" leaves preferences and the city unchanged,
	 * and the list is built for the city as it was.
	 * Parse failures, or a missing city_id, end in the catch and are only logged.
	 */
	CallBack callBack = new CallBack(){
		@Override
		public void onSuccess(String result){
			Gson gson = new Gson();
			try{
				CityListType cityListType = gson.fromJson(result,CityListType.class);
				
				if(cityListType != null){
					if(cityListType.currentCity!=null){
						if(!cityListType.currentCity.city_id.equals("0")){
							mApp.setPreference("local.jycs.fox.CITYID", cityListType.currentCity.city_id+"");
							mApp.setPreference("local.jycs.fox.CITYNAME", cityListType.currentCity.name+"");
							
							cityid = cityListType.currentCity.city_id;
							
							// The name is read back from the preference just written, not taken
							// from the reply directly.
							cityname = mApp.getPreference("local.jycs.fox.CITYNAME");
							textName.setText(cityname);
						}	
						
						dismissLoadingLayout();
						
						tabHomeList = new TabHomeList(listview, mActivity, selectType,cityid);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String message){
			showMessage(message);
			dismissLoadingLayout();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Stays true for the back key, so the first press is consumed and does not close the
        // activity.
        boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(flag == 1){
				showMessage("再按一次退出享狐");
				flag = 2;
			}else if(flag == 2){
				// FINISH is broadcast before this activity finishes; this class's receiver does
				// not listen for that action.
				sendBroadcast("jycs.fox.city.FINISH");	
				finish();
			}
		}else{
		     return super.onKeyDown(keyCode, event);
	    }
        return handled;
	}
}
