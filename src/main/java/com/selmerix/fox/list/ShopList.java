/*
 * A pull-to-refresh list that fetches pages of goods through Api and shows them two per row as
 * square tiles, each tile opening a detail screen for its uuid. The constructors store filter
 * values and a selectType flag, and initStart begins loading. asyncData picks one of two goodList
 * calls from that flag. The callback parses the JSON into ShopListType, cuts the items into pairs,
 * stores the pairs as row data and turns the empty view on or off in whichever list activity was
 * supplied. inGetView then binds each pair to its row.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCityListActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryListActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.ShopListType;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;
import java.util.List;

public class ShopList extends MSPullListView {
	
	private final String TAG = "ShopList";
	private MainApplication mainApp;
	/**
	 * Filter values passed unchanged to both goodList variants; the country call takes them in the
	 * order order_type, category_id.
	 */
	int category_id,order_type;
	/**
	 * Coordinates, sent only by the selectType "1" request.
	 */
	String lat,lng;
	int area_id;
	/**
	 * "1" selects the city request and the city detail screen; any other value selects the country
	 * ones. It must be non-null, because equals is called on it.
	 */
	String selectType;
	ShopCityListActivity activity;
	ShopCountryListActivity shopCountryListActivity;
	boolean is_bottom = false;
	private View.OnClickListener itemOnClickListener;
	/**
	 * True until the first asyncData call, so only the first load shows the loading layout;
	 * neither refresh method sets it back.
	 */
	boolean refresh = true;
	int type;
	
	/**
	 * Takes selectType from a stored preference and sets neither list activity, so the callback
	 * makes no empty-state calls. The activity must be an FLActivity for the cast to succeed.
	 */
	public ShopList(PullToRefreshListView pullListView, Activity activity) {
		super(pullListView, 2, activity);
		this.mainApp = ((FLActivity) activity).mApp;
		this.selectType = mainApp.getPreference("local.jycs.fox.SELECTTYPE");
		initStart();
	}

	public ShopList(PullToRefreshListView pullListView,
			ShopCityListActivity activity,int category_id,int order_type,int area_id,String lat,String lng,String selectType) {
		super(pullListView, 2, activity);
		this.mainApp = activity.mApp;
		this.order_type = order_type;
		this.category_id = category_id;
		this.lat = lat;
		this.lng = lng;
		this.area_id = area_id;
		this.selectType = selectType;
		this.activity = activity;
		initStart();
	}
	
	/**
	 * Leaves lat, lng and area_id at null or 0; only the "1" request sends them.
	 */
	public ShopList(PullToRefreshListView pullListView,
			ShopCountryListActivity activity,int category_id,int order_type,String selectType) {
		super(pullListView, 2, activity);
		this.mainApp = activity.mApp;
		this.order_type = order_type;
		this.category_id = category_id;
		this.selectType = selectType;
		this.shopCountryListActivity = activity;
	
		initStart();
	}
	
	/**
	 * Swaps the filters and reloads; area_id and the coordinates keep their earlier values.
	 */
	public void refresh(int category_id, int order_type,String selectType){
		this.order_type = order_type;
		this.category_id=category_id;
		this.selectType=selectType;
		refreshStart();
	}

	public void refresh(){
	    refreshStart();
	}
	
	@Override
	public void ensureUi() {
		// Page size checked by onSuccess: a page of 10 or more items means another page may
		// follow.
		mPerpage=10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int index=(Integer) v.getTag();
			}
		};
	}
	
	@Override
	public void inGetView(View convertView, int pos) {
		super.inGetView(convertView, pos);
		if(mDataList.get(pos) instanceof List){
			final List<ShopListType.ShopType> shops=(List<ShopListType.ShopType>)mDataList.get(pos);
			
			LinearLayout llayoutGood1=(LinearLayout)convertView.findViewById(R.id.llayoutGood1);
			RelativeLayout rLayout1=(RelativeLayout)convertView.findViewById(R.id.rLayout1);
			ImageView imageGood1=(ImageView)convertView.findViewById(R.id.imageGood1);
			TextView textGoodName1=(TextView)convertView.findViewById(R.id.textGoodName1);
			TextView textPrice1=(TextView)convertView.findViewById(R.id.textPrice1);
			
			LinearLayout llayoutGood2=(LinearLayout)convertView.findViewById(R.id.llayoutGood2);
			RelativeLayout rLayout2=(RelativeLayout)convertView.findViewById(R.id.rLayout2);
			ImageView imageGood2=(ImageView)convertView.findViewById(R.id.imageGood2);
			TextView textGoodName2=(TextView)convertView.findViewById(R.id.textGoodName2);
			TextView textPrice2=(TextView)convertView.findViewById(R.id.textPrice2);
			
			TextView textNum1=(TextView)convertView.findViewById(R.id.textNum1);
			TextView textNum2=(TextView)convertView.findViewById(R.id.textNum2);
			
			int width=((FLActivity)mActivity).getWidth();
			float density=((FLActivity)mActivity).getMetricsDensity();
			// The tile side is half the screen width less 8dp. For width 1080 and density 3: (1080
			// - 24) / 2 = 528 px. Adding 2dp margins (6 px) on all sides gives 528*2 + 6*4 = 1080,
			// so two tiles fill the row exactly. Both tiles share this one params object.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)((width-8*density)/2),(int)((width-8*density)/2));
			params.setMargins((int)(2*density), (int)(2*density), (int)(2*density), (int)(2*density));
			rLayout1.setLayoutParams(params);
			rLayout2.setLayoutParams(params);
			
			// The click handlers read selectType when clicked, not when bound, so a later refresh
			// with a new type changes which detail screen opens.
			if(shops.size()==2){
				llayoutGood2.setVisibility(View.VISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
						
					}
				});
				
				ImageLoaderUtil.setImage(imageGood2, shops.get(1).image, R.mipmap.default_image150);
				textGoodName2.setText(shops.get(1).name);
				textPrice2.setText(shops.get(1).good_price);
				textNum2.setText("已售" + shops.get(1).sales_num);
				
				llayoutGood2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						}
						
						
					}
				});
				
			}else if(shops.size()==1){
				llayoutGood2.setVisibility(View.INVISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
						
					}
				});
			}
		}
	}

	@Override
	public MSListViewItem matchListItem(Object itemData, int pos) {
		MSListViewItem LVItem = null;
		if(itemData instanceof List){
			LVItem=new MSListViewItem(pos, mActivity, R.layout.list_item_all_shop, itemOnClickListener);
		}
		return LVItem;
	}
	
	@Override
	public void asyncData() {
		if(refresh){
			((FLActivity)mActivity).showLoadingLayout("努力加载中...");
			refresh=false;
		}
		// page and mPerpage come from the base list, so every request asks for one page of up to
		// 10 items.
		if(selectType.equals("1")){
			new Api(callback,mainApp).goodList(page, mPerpage, category_id, order_type, area_id,lat, lng);
		}else{
			new Api(callback,mainApp).goodList(page, mPerpage, order_type, category_id);
		}
	}
	
	CallBack callback=new CallBack(){
		@Override
		public void onSuccess(String jsonstr) {
			Gson gson = new Gson();
			ArrayList<ShopListType.ShopType> shops=null;
			try {
				ShopListType shopListType = gson.fromJson(jsonstr, ShopListType.class);
				shops = shopListType.items;
				System.out.println(shops.size());
			} catch (JsonSyntaxException  e) {
				e.printStackTrace();
			}

			// Action types 1 and 2 clear both lists and then fall through into case 3's append, so
			// they replace the content while 3 only adds to it.
			switch(actionType){
				case 1:
				case 2:
					mLVIsList.clear();
					mDataList.clear();
				case 3:
					if(shops != null){
						if( shops.size() != 0 ){
							// activity is set only by the city constructor and the country activity
							// only by the country one; the one set receives the empty-state calls.
							if(activity != null){
								activity.disshowEmpty();
							}else if(shopCountryListActivity != null){
								shopCountryListActivity.disshowEmpty();
							}
							// group the shops in pairs, one pair per list row
							ArrayList<List<ShopListType.ShopType>> allShops = new ArrayList<List<ShopListType.ShopType>>();
							// Pairs are taken two at a time, and an odd leftover forms a one-item
							// pair. For 5 shops: [0,2), [2,4), then 6 > 5, so [4,5) is added and
							// the loop breaks. The pairs are subList views of shops.
							for(int i = 0; i< shops.size(); i+=2){
								if(i+2<= shops.size()){
									allShops.add(shops.subList(i, i+2));
								}else{
									if(i+1<= shops.size()){
										allShops.add(shops.subList(i, i+1));
										break;
									}
								}
							}
							mDataList.addAll(allShops);
						}else{
							// The empty view is shown only when the first page comes back empty;
							// an empty later page leaves the existing rows in place.
							if(page == 1){
								if(activity != null){
									activity.showEmpty();
								}else if(shopCountryListActivity != null){
									shopCountryListActivity.showEmpty();
								}
							}
						}
					}
					break;
			}

			if(shops != null){
				// For example, 10 items allow another page and 7 end paging; a null result also
				// ends paging.
				if(shops.size() >= mPerpage){
					setMorePage(true);
					is_bottom = false;
				}else{
					setMorePage(false);
				}
			}else{
				setMorePage(false);
			}
			
			// Finishes the refresh or load-more state before the loading layout is hidden, on both
			// the success and the failure path.
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}
		@Override
		public void onFailure(String strMsg) {
			showMessage(strMsg);
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}
	};
}
