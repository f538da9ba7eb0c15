/*
 * Goods search screen: a search starts from the keyboard's search or Enter action or from the
 * search button. Each search trims the edit box text and, if it is non-empty, hides the keyboard
 * and passes the list view, this activity, the keyword and selectType to a new ShopSearchList.
 * selectType comes from preferences in ensureUi, which onCreate runs after linkUiVar and
 * bindListener. The listeners read it only at click time, so it is already loaded by then.
 * showEmpty builds recommendation rows of up to two shops and shows them in place of the results.
 * Tapping a shop opens a city or country detail screen, chosen by selectType.
 */
package com.selmerix.fox.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.ShopSearchList;
import com.selmerix.fox.type.ShopListType;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for goods. Each search builds a new ShopSearchList on the same list view.
 * showEmpty and disshowEmpty switch between the recommendation panel and the result list.
 */
public class ShopSearchActivity extends FLActivity{
	ShopSearchList shopSearchList;
	/**
	 * Empty until ensureUi loads it; "1" picks the city detail screen, any other value the country
	 * one.
	 */
	String selectType = "";
	
	/**
	 * Set in onCreate from the base context; setShops needs it to inflate each recommendation row.
	 */
	private LayoutInflater mInflater;
	
	ImageButton btnBack;
	EditText editSearch;
	
	LinearLayout llayoutEmpty,llayoutList,llayoutRecommend;
	Button btnSearch;
	
	/**
	 * Overwritten with the trimmed box text on every editor action or button click, even when the
	 * text turns out empty.
	 */
	String keyword;
	
	PullToRefreshListView listview;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_serach);
		
		mInflater = (LayoutInflater) this.mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		linkUiVar();
		
		bindListener();
		
		ensureUi();
		
		setSwipeBackEnable(true);
	}
	
	@Override
	public void linkUiVar(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		editSearch = (EditText) findViewById(R.id.editSearch);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		llayoutEmpty = (LinearLayout) findViewById(R.id.llayoutEmpty);
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		llayoutRecommend = (LinearLayout) findViewById(R.id.llayoutRecommend);
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
	}

	@Override
	public void bindListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Read before the action is checked, so ignored actions still update keyword.
				keyword = editSearch.getText().toString().trim();
				// Both the IME search action and a hardware Enter key count as a search. Any other
				// action returns false so the default handling still applies. The Enter key comes
				// down and up; its up is taken without a second search.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					if(event != null && event.getAction() != KeyEvent.ACTION_DOWN){
						return true;
					}
					if(keyword!=null && !"".equals(keyword)){
						hideSoftInput(editSearch);
						// The field is replaced on every search, and each new list is built on the
						// same listview with the current selectType.
						shopSearchList = new ShopSearchList(listview, ShopSearchActivity.this, keyword, selectType);
					}else{
						Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same check and search as the editor action, so the button and the keyboard
				// behave alike.
				keyword = editSearch.getText().toString().trim();
				if(keyword!=null && !"".equals(keyword)){
					hideSoftInput(editSearch);
					shopSearchList = new ShopSearchList(listview, ShopSearchActivity.this, keyword, selectType);
				}else{
					Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void ensureUi(){
		// Only read here, so a change to the stored type while this screen is open is not seen.
		selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Rows are built before the panel is made visible, and the result list is hidden.
	 */
	public void showEmpty(ArrayList<List<ShopListType.ShopType>> all) {
		setShops(all);
		llayoutEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	}
	
	/**
	 * Each element of all is one row of up to two shops. Sizes [2,1] give two rows, and the second
	 * row shows only the left shop. Any other size still adds a row, with neither slot filled or
	 * clickable.
	 */
	private void setShops(ArrayList<List<ShopListType.ShopType>> all){
		// 添加推荐商店理列表
		llayoutRecommend.removeAllViews();
		for(int i=0; i<all.size();i++){
			View view = mInflater.inflate(R.layout.list_item_all_shop, null);
			
			// Final so the click listeners can capture it; each one reads the uuid only when
			// tapped.
			final List<ShopListType.ShopType> shops= all.get(i);
			
			LinearLayout llayoutGood1 = (LinearLayout) view.findViewById(R.id.llayoutGood1);
			RelativeLayout rLayout1 = (RelativeLayout) view.findViewById(R.id.rLayout1);
			ImageView imageGood1 = (ImageView) view.findViewById(R.id.imageGood1);
			TextView textGoodName1 = (TextView) view.findViewById(R.id.textGoodName1);
			TextView textPrice1 = (TextView) view.findViewById(R.id.textPrice1);
			
			LinearLayout llayoutGood2 = (LinearLayout) view.findViewById(R.id.llayoutGood2);
			RelativeLayout rLayout2 = (RelativeLayout) view.findViewById(R.id.rLayout2);
			ImageView imageGood2 = (ImageView) view.findViewById(R.id.imageGood2);
			TextView textGoodName2 = (TextView) view.findViewById(R.id.textGoodName2);
			TextView textPrice2 = (TextView) view.findViewById(R.id.textPrice2);
			
			if(shops.size() == 2){
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The type is checked at tap time; both targets get the shop's uuid as the
						// "uuid" extra.
						if(selectType.equals("1")){
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
						
					}
				});

				ImageLoaderUtil.setImage(imageGood2, shops.get(1).image, R.mipmap.default_image150);
				textGoodName2.setText(shops.get(1).name);
				textPrice2.setText(shops.get(1).good_price);
				
				llayoutGood2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(selectType.equals("1")){
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			}else if(shops.size() == 1){
				// INVISIBLE rather than GONE keeps the empty right slot's space, so the single
				// shop keeps the width of a left slot.
				llayoutGood2.setVisibility(View.INVISIBLE);
				
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(selectType.equals("1")){
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
						
					}
				});
			}
			
			llayoutRecommend.addView(view);
		}
	}
	
	public void disshowEmpty() {
		// Only visibility changes; the recommendation rows stay in place, hidden.
		llayoutEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	}
}
