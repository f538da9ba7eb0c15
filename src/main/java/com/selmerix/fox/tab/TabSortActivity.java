/*
 * Shows a two-level category browser. A local broadcast or activity creation triggers ensureUi,
 * which reads the selected-type preference and requests a category list and a banner list. The
 * category JSON fills a column of top-level names and, for the highlighted name, a grid of child
 * tiles three per row. The shared selectType field decides which list endpoint is called,
 * including on retry, and which shop list activity a tile opens. A double press of back is needed
 * to leave.
 */
package com.selmerix.fox.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCityListActivity;
import com.selmerix.fox.shop.ShopCountryListActivity;
import com.selmerix.fox.shop.ShopSearchActivity;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.type.SortType2;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.BannerLayout;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields shared by the two network callbacks, the broadcast receiver and the
 * click listeners, all of which run on the UI thread.
 */
public class TabSortActivity extends FLActivity {
	
	private LayoutInflater mInflater;
	
	/**
	 * llayoutAll wraps the whole content and stays GONE from each ensureUi call until the category
	 * response arrives, while the other two are refilled on every load.
	 */
	LinearLayout llayoutAll,llayoutSort,llayoutCategory;
	
	BannerLayout bannerHome;
	
	TextView textSearch;
	
	/**
	 * selectText is the top-level name currently highlighted, kept so setSelect can return it to
	 * gray when another is chosen.
	 */
	TextView selectText;
	View selectView;
	
	LocalBroadcastManager broadcastManager;  
	BroadcastReceiver broadcastReceiver;
	
	/**
	 * Back-key state: 1 means the next back press only shows a hint, 2 means the next one exits.
	 */
	int flag = 1;
	
	/**
	 * Preference value read in ensureUi; "1" selects categoryList and the city shop list, and any
	 * other value selects mallcategoryList and the country shop list.
	 */
	String selectType = "";
	
	/**
	 * Parses the response as a JSON array of SortType2; a non-empty list is drawn by setSort, and
	 * an empty or null result clears both the name column and the tile grid.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<SortType2>>(){}.getType();
			try {
				
				ArrayList<SortType2> list = gson.fromJson(result, listType);
				if(list != null && list.size() > 0){
					setSort(list);
				}else{
					llayoutSort.removeAllViews();
					llayoutCategory.removeAllViews();
				}
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Placed after the try so that even a JSON syntax error, which is only logged, still
			// reveals the content and removes the loading overlay.
			llayoutAll.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			// Retry repeats only the category request, choosing the endpoint from the current
			// selectType; the banner is not re-requested.
			showTipsLayout("连接失败", error, "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					if(selectType.equals("1")){
						new Api(callback, mApp).categoryList();
					}else{
						new Api(callback, mApp).mallcategoryList();
					}
				}
			});
		}
	};
	
	/**
	 * Parses the category banner list; an empty list leaves the banner untouched, and failures are
	 * only passed to the base handler.
	 */
	CallBack bannerCallback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<HomeBanner>>(){}.getType();
			try {
				
				ArrayList<HomeBanner> list = gson.fromJson(result, listType);
				if(list != null && list.size() > 0){
					bannerHome.refresh(list, 4);
					float density = ((FLActivity) mActivity).getMetricsDensity();
					int width = ((FLActivity) mActivity).getWidth();
					
					// Banner height scales with screen width at a 320:74 ratio with integer
					// division, for example width 720 gives 53280 / 320 = 166 px.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 74 / 320);
					// Density converts 4 dp into pixels for the left, top and right margins, with
					// no bottom margin.
					p.setMargins((int)(4 * density), (int)(4 * density), (int)(4 * density), (int)(0 * density));
					bannerHome.setLayoutParams(p);
				}
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_sort);
		// The inflater is stored for setSort and setCategoryRows, which inflate one view per
		// entry.
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// linkUiVar must run first, because bindListener and ensureUi use the views it looks up.
		linkUiVar();
		bindListener();
		ensureUi();
		
		// 注册一个广播，监听选择类型变化后重新加载
		broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());  
		broadcastReceiver = new BroadcastReceiver() {  
		    @Override  
		    public void onReceive(Context context, Intent intent) {  
		    	if(intent.getAction().equals("jycs.fox.city.SELECTTYPE")){
		    		ensureUi();
		    	}
		    	
		    }
					    
		};  
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("jycs.fox.city.SELECTTYPE");
		// 向广播管理者注册  
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播  
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		llayoutAll = (LinearLayout) findViewById(R.id.llayoutAll);
		llayoutSort = (LinearLayout) findViewById(R.id.llayoutSort);
		llayoutCategory = (LinearLayout) findViewById(R.id.llayoutCategory);
		
		textSearch = (TextView) findViewById(R.id.textSearch);
		bannerHome = (BannerLayout) findViewById(R.id.bannerHome);
		//set mActivity
		
		bannerHome.update(mActivity);
		
		
	}

	
	@Override
	public void bindListener() {
		textSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopSearchActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void ensureUi() {
		// Hides the content behind a loading overlay until the category callback answers; the
		// banner request runs independently and does not affect the overlay.
		showLoadingLayout("努力加载中...");
		llayoutAll.setVisibility(View.GONE);
		
		selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
		if(selectType.equals("1")){
			new Api(callback, mApp).categoryList();
		}else{
			new Api(callback, mApp).mallcategoryList();
		}
		
		// The banner request is sent with the same type value that chose the category endpoint.
		new Api(bannerCallback, mApp).cateAdList(selectType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Rebuilds the top-level name column and shows the first entry's children. Callers must pass a
	 * non-empty list, since the first element is read unconditionally below, and onSuccess only
	 * calls this when the list has entries.
	 */
	protected void setSort(ArrayList<SortType2> list){
		llayoutSort.removeAllViews();
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size();i++){
				SortType2 sort = list.get(i);
				// Each item's listener captures its own index, so a click always reads the
				// children of the entry that was tapped.
				int index = i;
				View item = mInflater.inflate(R.layout.list_item_tab_sort, null);
				final View viewLine = item.findViewById(R.id.viewLine);
				final TextView textName = (TextView) item.findViewById(R.id.textName);
				textName.setText(sort.name);
				textName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(textName, viewLine);
						ArrayList<List<SortType2>> rows = new ArrayList<List<SortType2>>();
						// Splits the children into rows of at most three, for example 7 children
						// give subLists [0,3), [3,6) and then, because 9 > 7, the remainder [6,7).
						for(int i = 0; i < list.get(index).children.size();i += 3){
							if(i + 3 > list.get(index).children.size()){
								List<SortType2> categoryTypes = list.get(index).children.subList(i, list.get(index).children.size());
								rows.add(categoryTypes);
								break;
							}else{
								List<SortType2> categoryTypes = list.get(index).children.subList(i, i+3);
								rows.add(categoryTypes);
								continue;
							}
						}
						setCategoryRows(rows);
					}
				});
				
				llayoutSort.addView(item);
				// The first name is highlighted at build time to match the grid filled below.
				if(i == 0){
					setSelect(textName, viewLine);
				}
			}
		}
		
		// Same chunking as in the click handler, applied to entry 0 so the grid is filled before
		// any tap.
		ArrayList<List<SortType2>> rows = new ArrayList<List<SortType2>>();
		for(int i = 0; i < list.get(0).children.size();i += 3){
			if(i + 3 > list.get(0).children.size()){
				List<SortType2> categoryTypes = list.get(0).children.subList(i, list.get(0).children.size());
				rows.add(categoryTypes);
				break;
			}else{
				List<SortType2> categoryTypes = list.get(0).children.subList(i, i+3);
				rows.add(categoryTypes);
				continue;
			}
		}
		
		setCategoryRows(rows);
		
	}
	
	/**
	 * Inflates one row per chunk, each with three fixed slots, and replaces any earlier grid.
	 */
	protected void setCategoryRows(List<List<SortType2>> rows){
		llayoutCategory.removeAllViews();
		for(int i = 0; i < rows.size();i++){
			final List<SortType2> categoryTypes = rows.get(i);
			View item = mInflater.inflate(R.layout.list_item_sort_category, null);
			ImageView imageIcon1 = (ImageView) item.findViewById(R.id.imageIcon1);
			ImageView imageIcon2 = (ImageView) item.findViewById(R.id.imageIcon2);
			ImageView imageIcon3 = (ImageView) item.findViewById(R.id.imageIcon3);
			TextView textName1 = (TextView) item.findViewById(R.id.textName1);
			TextView textName2 = (TextView) item.findViewById(R.id.textName2);
			TextView textName3 = (TextView) item.findViewById(R.id.textName3);
			LinearLayout llayoutAll1 = (LinearLayout) item.findViewById(R.id.llayoutAll1);
			LinearLayout llayoutAll2 = (LinearLayout) item.findViewById(R.id.llayoutAll2);
			LinearLayout llayoutAll3 = (LinearLayout) item.findViewById(R.id.llayoutAll3);
			
			RelativeLayout rLayout1 = (RelativeLayout) item.findViewById(R.id.rLayout1);
			RelativeLayout rLayout2 = (RelativeLayout) item.findViewById(R.id.rLayout2);
			RelativeLayout rLayout3 = (RelativeLayout) item.findViewById(R.id.rLayout3);
			
			int width = ((FLActivity) mActivity).getWidth();
			float density = ((FLActivity) mActivity).getMetricsDensity();
			// Each tile is a square whose side is a third of the width left after 112 dp, for
			// example width 1080 at density 3 gives (1080 - 336) / 3 = 248 px.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)((width - 112 * density) / 3), (int)((width - 112 * density) / 3));
			rLayout1.setLayoutParams(p);
			rLayout2.setLayoutParams(p);
			rLayout3.setLayoutParams(p);
			
			// A chunk holds one to three entries; unused slots are made INVISIBLE rather than GONE
			// so filled tiles keep the same column positions as in full rows.
			if(categoryTypes.size() == 1){
				textName1.setText(categoryTypes.get(0).name);
				ImageLoaderUtil.setImage(imageIcon1, categoryTypes.get(0).picture, R.mipmap.default_image150);
				llayoutAll1.setVisibility(View.VISIBLE);
				llayoutAll2.setVisibility(View.INVISIBLE);
				llayoutAll3.setVisibility(View.INVISIBLE);
			}else if(categoryTypes.size() == 2){
				textName1.setText(categoryTypes.get(0).name);
				ImageLoaderUtil.setImage(imageIcon1, categoryTypes.get(0).picture, R.mipmap.default_image150);
				
				textName2.setText(categoryTypes.get(1).name);
				ImageLoaderUtil.setImage(imageIcon2, categoryTypes.get(1).picture, R.mipmap.default_image150);
				
				llayoutAll1.setVisibility(View.VISIBLE);
				llayoutAll2.setVisibility(View.VISIBLE);
				llayoutAll3.setVisibility(View.INVISIBLE);
			}else if(categoryTypes.size() == 3){
				textName1.setText(categoryTypes.get(0).name);
				ImageLoaderUtil.setImage(imageIcon1, categoryTypes.get(0).picture, R.mipmap.default_image150);
				
				textName2.setText(categoryTypes.get(1).name);
				ImageLoaderUtil.setImage(imageIcon2, categoryTypes.get(1).picture, R.mipmap.default_image150);
				
				textName3.setText(categoryTypes.get(2).name);
				ImageLoaderUtil.setImage(imageIcon3, categoryTypes.get(2).picture, R.mipmap.default_image150);
				
				llayoutAll1.setVisibility(View.VISIBLE);
				llayoutAll2.setVisibility(View.VISIBLE);
				llayoutAll3.setVisibility(View.VISIBLE);
			}
			
			
			llayoutAll1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectType is read when the tap happens, so the target follows the type of
					// the most recent ensureUi load; the city list also receives the category
					// name, the country list only the id.
					if(selectType.equals("1")){
						Intent intent = new Intent(mContext, ShopCityListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(0).id);
						intent.putExtra("name", categoryTypes.get(0).name);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, ShopCountryListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(0).id);
						startActivity(intent);
					}
				}
			});
			
			llayoutAll2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectType.equals("1")){
						Intent intent = new Intent(mContext, ShopCityListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(1).id);
						intent.putExtra("name", categoryTypes.get(1).name);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, ShopCountryListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(1).id);
						startActivity(intent);
					}
				}
			});
			
			llayoutAll3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectType.equals("1")){
						Intent intent = new Intent(mContext, ShopCityListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(2).id);
						intent.putExtra("name", categoryTypes.get(2).name);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, ShopCountryListActivity.class);
						intent.putExtra("category_id", categoryTypes.get(2).id);
						startActivity(intent);
					}
				}
			});
			
			llayoutCategory.addView(item);
		}
		
	}
	
	/**
	 * Moves the highlight by recoloring the previous name gray and the new one in the button
	 * color, and records the pair as the current selection.
	 */
	public void setSelect(TextView textView, View view){
		if(selectText != null){
			selectText.setTextColor(getResources().getColor(R.color.gray666));
		}
		selectText = textView;
		selectView = view;
		selectText.setTextColor(getResources().getColor(R.color.btn_color));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  // 按键响应，在activity里重写此方法  
        // Returning true consumes the back key so the first press cannot close the activity.
        boolean result = true;  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 捕获返回键  
             // The first back press only shows a hint and arms the exit.
             if (this.flag == 1) {  
            	 showMessage("再按一次退出享狐");
            	 this.flag = 2;
             }else if(this.flag == 2){
            	 // On the second press a finish action is passed to sendBroadcast before this
            	 // activity finishes itself.
            	 sendBroadcast("jycs.fox.city.FINISH");
            	 finish();
            }
        } else {  
            result = super.onKeyDown(keyCode, event);  
        }  
          
        return result;  
   }  
	
}
