/*
 * Shows a list of cities with an alphabet side bar for jumping and a keyword search box. onCreate
 * measures the display, then finds the views, wires the search button, and builds the CityList
 * from the intent extras, in that order, since each step uses what the one before set up.
 * initViews runs last because the side bar callback calls into mCityList. autoLocation asks the
 * application for a position, saves latitude and longitude as preferences and refreshes the list
 * with them, or with -1 and -1 when locating fails.
 */
package com.selmerix.fox;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.list.CityList;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.SideBar;
import com.selmerix.fox.widget.onReceiveLocationListener;

public class SelectCityActivity extends FLActivity {
	BroadcastReceiver broadcastReceiver = null;
	private TextView dialog;
	SideBar sideBar;
	DisplayMetrics dm;

	private String code;
	private String lat;
	private String lng;
	private String city;
	private String Province;
	private LinearLayout llayoutgps;
	private EditText editSearch;
	private Button btn_search;

	private CityList mCityList;
	private PullToRefreshListView listview;

	// 第一次进入此页面
	private int first;
	int type = 0;
	ImageView btnBack;
    private SharedPreferences sp = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_select_opencity);

		// The metrics must be filled here because ensureUi hands dm to the CityList constructor.
		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// linkUiVar has to run first: bindListener and ensureUi both dereference the views it
		// looks up, and would throw on null fields otherwise.
		linkUiVar();
		bindListener();
		ensureUi();

		initViews();
	}


	private void initViews() {
		sideBar.setTextView(dialog);
		sideBar.setTextsize(20);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = mCityList.getLetterPosition(letter);
				// -1 means no city starts with the touched letter, so the current scroll position
				// is kept.
				if (position != -1) {
					// The pull-to-refresh wrapper is not itself a ListView, so the selection goes
					// to the inner list it returns.
					listview.getRefreshableView().setSelection(position);
				}
			}
		});
	}

	@Override
	public void linkUiVar() {
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar = (SideBar) findViewById(R.id.sidrbar);

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		btn_search = (Button) findViewById(R.id.btn_search);
		editSearch = (EditText) findViewById(R.id.editSearch);
	}

	@Override
	public void bindListener() {
		btn_search.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input = editSearch.getText().toString();
				
				btn_search.getText().toString();
				
				hideSoftInput(editSearch);
				mCityList.byKeyword(input);
				// The box is cleared after every search. An empty input is not checked: it reaches
				// byKeyword as an empty string.
				editSearch.setText("");
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("选择城市");
        // A missing extra gives -1; only the value 1 hides the back button, so any other value,
        // including absence, leaves it shown.
        first = getIntent().getIntExtra("first", -1);
        if (first == 1) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
        // Without the extra, type is 0; both type and first are passed unchanged to the list.
        type = getIntent().getIntExtra("type", 0);
        mCityList = new CityList(listview, mActivity, dm, first, type);
	}

	public void autoLocation() {
		mApp.requestLocation(new onReceiveLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				dismissLoadingLayout();
				Log.e(TAG, "got location:" + location.getLatitude() + " " + location.getLongitude());
				if(mCityList!=null){
					// The coordinates are stored as decimal strings, for example 31.5 becomes
					// "31.5".
					mApp.setPreference("local.jycs.fox.LAT", location.getLatitude()+"");
					mApp.setPreference("local.jycs.fox.LNG",location.getLongitude()+"");
					mCityList.refresh(location.getLatitude(), location.getLongitude());
				}
			}

			@Override
			public void onReceiveError(int error) {
				dismissLoadingLayout();
				// The list is refreshed with -1 and -1 when no position arrives.
				mCityList.refresh(-1, -1);
				Log.e(TAG, "onReceiveError=" + error);
			}
		});
	}

}
